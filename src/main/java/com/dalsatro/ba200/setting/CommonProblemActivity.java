/*
 * Displays the list of common problems. onCreate sets up the title, the back control and a
 * vertical RecyclerView with dividers. initData then parses a JSON list of CommonProblemBean from
 * common_problem.txt and hands it to the adapter. Pressing back finishes the screen with a
 * slide-out animation.
 */
package com.dalsatro.ba200.setting;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsatro.ba200.BaseActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.bean.CommonProblemBean;
import com.dalsatro.ba200.util.Utils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Description: 常见问题列表
 */
public class CommonProblemActivity extends BaseActivity {

    private TextView backBT;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_problem_activity_layout);

        backBT = (TextView) findViewById(R.id.back_tv);
        backBT.setText(getString(R.string.back));
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.setting_fragment_common_problem);

        backBT.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        //创建默认的线性LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setHasFixedSize(true);
        mAdapter = new MyAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置分隔线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter);


        // Runs last, so the adapter is already attached when initData hands the parsed problems to
        // it.
        initData();
    }

    private void initData() {
        Gson gson = new Gson();
        String problem_json = Utils.getJson(this, "common_problem.txt");
        Log.d("appdebug", "initData: " + problem_json);
        // A TypeToken subclass keeps the List<CommonProblemBean> element type at runtime, which a
        // plain List class would lose.
        Type listType = new TypeToken<List<CommonProblemBean>>() {
        }.getType();
        List<CommonProblemBean> problemList = gson.fromJson(problem_json, listType);
        // Gson returns null for empty input, and in that case the adapter is not given any data
        // rather than being passed null.
        if (problemList != null) {
            mAdapter.setData(problemList);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out transition as the finished screen closes.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onClick(View v) {
        // Only the back text is handled here; other clicks are ignored.
        if (v == backBT) {
            onBackPressed();
        }
    }
}
