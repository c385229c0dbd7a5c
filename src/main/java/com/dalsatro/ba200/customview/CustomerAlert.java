/*
 * A centred dialog without a title, 0.8 of the display width, with a transparent window
 * background. Callers insert their own view into it through setContent.
 */
package com.dalsatro.ba200.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalsatro.ba200.R;

public class CustomerAlert extends Dialog {

    Context context;
    private LinearLayout contentLayout;
    public CustomerAlert(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert);
        // initDialogView runs afterwards and sets this back to true, so a touch outside does
        // cancel the dialog.
        setCanceledOnTouchOutside(false);
        setDialogAttributes();
        initDialogView();
    }

    private void initDialogView() {
        setCanceledOnTouchOutside(true);
    }

    /**
     * Looks up contentLayout in the layout that onCreate sets, so this only works once the dialog
     * has been shown. Each call appends the given view, so calling it twice stacks two children.
     */
    public void setContent(View view) {
        contentLayout=(LinearLayout) findViewById(R.id.contentLayout);
        contentLayout.addView(view);
    }

    public void setDialogAttributes() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);//显示位置
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        lp.gravity = Gravity.CENTER;
        // On a 1080 px wide display the dialog is 864 px wide.
        lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.8); // 宽度设置为屏幕0.8
        dialogWindow.setAttributes(lp);
        // A colour of 0 is fully transparent, leaving only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

}
