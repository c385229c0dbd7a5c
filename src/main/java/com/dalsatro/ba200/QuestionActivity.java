/*
 * Shows a help page whose title and body text are picked from an int passed in the launching
 * Intent under QUESTION_TYPE_KEY. onCreate reads the type before it binds the views, so initView
 * can choose the strings. Back, by the button or the system key, closes the screen with a
 * left-to-right slide.
 */
package com.dalsatro.ba200;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class QuestionActivity extends BaseActivity{
    private View backBT;
    private TextView titleTV;
    private TextView headContentTV;
    private ImageView questionIV;
    private TextView contentTV;
    /**
     * Intent extra key for the page type that initView branches on.
     */
    public static final String QUESTION_TYPE_KEY = "question.type.key";
    private int questionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_activity_layout);
        initData();
        initView();
    }

    private void initData(){
        // A missing extra falls back to 1, the page that uses the start_detect_question strings.
        questionType = getIntent().getIntExtra(QUESTION_TYPE_KEY,1);
    }

    private void initView(){
        backBT = findViewById(R.id.back_tv);
        titleTV = (TextView) findViewById(R.id.title_tv);
        questionIV = (ImageView) findViewById(R.id.battery_question_icon);
        headContentTV = (TextView) findViewById(R.id.head_content_tv);
        contentTV = (TextView) findViewById(R.id.content_tv);
        // Only type 0 shows the header text and the battery image, while types 1 and 2 hide them.
        // Any other value leaves the views and texts as the layout defines them.
        if(questionType == 0){
            headContentTV.setVisibility(View.VISIBLE);
            questionIV.setVisibility(View.VISIBLE);
            titleTV.setText(R.string.battery_detect_question_title);
            contentTV.setText(R.string.battery_detect_question_content);
        }else if(questionType == 1){
            headContentTV.setVisibility(View.GONE);
            questionIV.setVisibility(View.GONE);
            titleTV.setText(R.string.start_detect_question_title);
            contentTV.setText(R.string.start_detect_question);
        }else if(questionType == 2){
            headContentTV.setVisibility(View.GONE);
            questionIV.setVisibility(View.GONE);
            titleTV.setText(R.string.recharge_detect_question_title);
            contentTV.setText(R.string.recharge_detect_question);
        }
        backBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        if(v == backBT)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation replaces the default exit transition of the
        // finishing activity.
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }
}
