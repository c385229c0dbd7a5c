/*
 * A centred confirm dialog without a title, showing a message and two buttons. It is sized to 0.8
 * of the display width and a third of its height plus 10 px. Cancel closes it. The confirm button
 * runs the callback given to setClickCallBack and then closes the dialog, and it does nothing when
 * no callback is set.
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
import android.widget.Button;
import android.widget.TextView;

import com.dalsatro.ba200.R;

public class CustomerDialog extends Dialog implements View.OnClickListener {

    public Button sureBtn;
    public Button cancelBtn;
    Context context;
    View.OnClickListener sureOnClickListener;

    public CustomerDialog(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);
        // A touch outside leaves the dialog open.
        setCanceledOnTouchOutside(false);

        setDialogAttributes();
        initDialogView();
    }

    private void initDialogView() {
        sureBtn=(Button) findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(this);
        cancelBtn=(Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
    }

    public void setContent(String str) {
        TextView tip=(TextView) findViewById(R.id.tipTextView);
        tip.setText(str);
    }

    /**
     * sureBtn is only assigned in onCreate, so calling this before the dialog is shown
     * dereferences null.
     */
    public void setSureButtonText(String text) {
        sureBtn.setText(text);
    }

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by comparing view identity.
        if(v==cancelBtn)
        {
            this.dismiss();
        }
        else if(v==sureBtn) {
            // With no callback the tap is ignored and the dialog stays open.
            if(sureOnClickListener!=null)
            {
                sureOnClickListener.onClick(v);
                dismiss();
            }
        }
    }

    /**
     * Only the confirm button uses this listener; the dialog closes right after the listener
     * returns.
     */
    public void setClickCallBack(View.OnClickListener onClickListener) {
        this.sureOnClickListener=onClickListener;
    }

    public void setDialogAttributes() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);//显示位置
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        lp.gravity = Gravity.CENTER;
        // On a 1920 by 1080 display this gives 650 px high and 864 px wide.
        lp.height = wm.getDefaultDisplay().getHeight() / 3 + 10; // 高度设置为屏幕的1/3再加10
        lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.8); // 宽度设置为屏幕0.8
        dialogWindow.setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

}
