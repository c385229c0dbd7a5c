/*
 * A modal "please wait" dialog with no title bar that shows the dialog_still_wait layout, centred
 * and sized from the screen, on a transparent window background. Touches outside the window do not
 * close it.
 */
package com.dalsatro.ba200.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalsatro.ba200.R;

/**
 * 显示"请稍后"的Dialog
 */
@SuppressWarnings("WeakerAccess")
public class StillWaitDialog extends Dialog {
    /**
     * Construct a dialog.
     */
    public StillWaitDialog(@NonNull Context context) {
        // Theme id 0 lets Dialog pick the context's default dialog theme.
        this(context, 0);
    }

    private StillWaitDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * 初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_still_wait);
        setCanceledOnTouchOutside(false);
        setDialogAttributes();
    }

    /**
     * 设置窗口属性
     */
    private void setDialogAttributes() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        lp.gravity = Gravity.CENTER;
        // The window is a third of the screen height plus 10 px by 0.4 of its width; on a 1080 by
        // 1920 screen that gives 650 by 432 px.
        lp.height = wm.getDefaultDisplay().getHeight() / 3 + 10;
        lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.4);//宽度为屏幕宽度的0.4
        dialogWindow.setAttributes(lp);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
