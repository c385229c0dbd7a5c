/*
 * setData swaps in the caller's list and redraws every row; each row is inflated from
 * common_problem_item_layout and bound with the bean's question and answer texts.
 */
package com.dalsatro.ba200.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.bean.CommonProblemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonProblemActivity's list: one question and its answer per row.
 */
class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Starts empty so the list shows no rows before setData is called.
     */
    private List<CommonProblemBean> mData = new ArrayList<>();

    MyAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<CommonProblemBean> data) {
        // The list itself is kept, not copied, and must not be null since getItemCount calls size
        // on it.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.common_problem_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CommonProblemBean bean = mData.get(position);
        holder.mQuestionDes.setText(bean.question);
        holder.mQuestionResolve.setText(bean.answer);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
