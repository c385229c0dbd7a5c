/*
 * Base fragment that wraps a subclass layout in a RelativeLayout together with a hidden progress
 * overlay. onCreateView inflates the layout named by getCreateViewId, adds it, and then adds the
 * progress layout 10dp from the top. showProgressBar shows the overlay with a grow animation or
 * hides it with a shrink animation. Empty OnActionButtonListener callbacks let subclasses override
 * only the ones they use.
 */
package com.dalsatro.ba200.customview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.tools.Utils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, OnActionButtonListener {
    protected LayoutInflater mInflater;
    /**
     * Set in onAttach, so it is available before onCreateView runs.
     */
    protected Resources mResources;
    protected RelativeLayout baseRootView;
    protected LinearLayout progressLayout;
    protected View mainView;
    TextView.OnEditorActionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mResources = context.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;

        baseRootView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseRootView.setLayoutParams(baseParams);

        // Inflating with baseRootView as the root but without attaching gives RelativeLayout
        // params; the addView order puts the content first and the progress layout above it.
        mainView = mInflater.inflate(getCreateViewId(), baseRootView, false);
        baseRootView.addView(mainView);

        progressLayout = (LinearLayout) inflater.inflate(R.layout.common_progress_bar_layout, baseRootView, false);
        baseRootView.addView(progressLayout);

        ((RelativeLayout.LayoutParams) progressLayout.getLayoutParams()).setMargins(0, Utils.dip2px(getContext(), 10), 0, 0);

        // Stays hidden until showProgressBar(true) is called.
        progressLayout.setVisibility(View.GONE);

        return baseRootView;
    }

    /**
     * Subclasses return their layout resource here; the -1 default names no layout, so
     * onCreateView's inflate depends on an override.
     */
    protected int getCreateViewId() {
        return -1;
    }

    protected void showProgressBar(boolean isShow) {
        // The null check makes calls made before onCreateView do nothing.
        if (progressLayout != null) {
            if (isShow) {
                progressLayout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_large);
                progressLayout.startAnimation(anim);
            } else {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_small);
                progressLayout.startAnimation(anim);
                // GONE is applied only when the shrink animation ends, so the layout stays visible
                // while it animates out.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * Empty defaults of OnActionButtonListener; subclasses override only the callbacks they
     * handle.
     */
    @Override
    public void setSearchViewListener(SearchView searchView) {

    }

    @Override
    public void onRightImageButtonClick(MenuItem v) {

    }

    @Override
    public void onRightTextViewClick(MenuItem v) {

    }

    @Override
    public void onRightSearchButtonClick(MenuItem item) {

    }
}
