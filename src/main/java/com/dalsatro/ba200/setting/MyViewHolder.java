/*
 * Holds the question text and resolution text views of a RecyclerView row; the constructor binds
 * them with ButterKnife against the row view, so both are set once construction ends.
 */
package com.dalsatro.ba200.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsatro.ba200.R;

class MyViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.question_des)
    public TextView mQuestionDes;
    @BindView(R.id.question_resolve)
    public TextView mQuestionResolve;
    private View view;

    MyViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        initView();
    }

    private void initView() {
        ButterKnife.bind(this, view);
    }
}
