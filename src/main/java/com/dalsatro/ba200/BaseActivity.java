/*
 * Common base for the app's activities. onCreate hides the title bar and records the instance as
 * the static current activity. setContentView wraps every layout in a RelativeLayout that carries
 * a hidden progress overlay on top. The resume and pause hooks report to the Umeng MobclickAgent.
 * The class also tracks one waiting dialog per activity and supplies default title-bar button
 * actions.
 */
package com.dalsatro.ba200;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalsatro.ba200.tools.Utils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected RelativeLayout rootView;
    protected LinearLayout progressLayout;
    public boolean isRefresh = false;
    private static BaseActivity mySelf = null;
    private Dialog waitDialog = null;
    public boolean refresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so subclasses call
        // setContentView only after super.onCreate.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        //隐藏标题栏
        superInit();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        rootView = new RelativeLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        // Inflated against rootView but not attached, so the layout keeps its own layout params.
        // It is added first, so it lies beneath the progress overlay.
        rootView.addView(layoutInflater.inflate(layoutResID, rootView, false));
        progressLayout = (LinearLayout) layoutInflater.inflate(R.layout.common_progress_bar_layout, rootView, false);
        rootView.addView(progressLayout);
        progressLayout.setVisibility(View.GONE);
        // Resolves to the View overload rather than this int overload, so there is no recursion.
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer activity has already replaced it.
        if (mySelf == this) {
            mySelf = null;
        }
    }

    /**
     * 返回自己
     */
    public static BaseActivity getSelf() {
        return mySelf;
    }

    /**
     * 保存自己
     */
    public void superInit() {
        // Holds only the most recent activity to run onCreate; its onDestroy clears it again.
        mySelf = this;
    }

    /**
     * 显示等待对话框
     */
    public void showWaitingDialog(String msg) {
        // Dismisses any earlier dialog so that only the latest one is tracked.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        waitDialog = Utils.showWaitingDialog(this, msg);
    }

    /**
     * 关闭等待对话框
     */
    public void closeWaitingDialog() {
        if (waitDialog != null) {
            Utils.closeWaitDialog(waitDialog);
        }
    }

    /**
     * 标题工具条左侧按键事件
     */
    public void leftButtonEvent() {
        finish();
    }

    /**
     * 标题工具条右侧按键事件
     */
    public void rightButtonEvent() {
    }

    @Override
    public void onClick(View v) {


    }
}
