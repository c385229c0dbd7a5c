/*
 * Shows the about screen. The back control closes it with a slide-out animation, and the
 * buy-product link opens a fixed product web page through the system app chooser.
 */
package com.dalsatro.ba200.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalsatro.ba200.BaseActivity;
import com.dalsatro.ba200.R;

/**
 * Description: 关于我们
 */
public class AboutActivity extends BaseActivity {

    private TextView backBT;

    @BindView(R.id.buy_product)
    TextView mBuyProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        // Binding must follow setContentView so that mBuyProduct and the @OnClick handler can find
        // their views.
        ButterKnife.bind(this);
        backBT = (TextView) findViewById(R.id.back_tv);
        backBT.setText(getString(R.string.back));
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.setting_fragment_about_us);
        // The activity itself is the listener, so taps on the back text reach onClick.
        backBT.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs right after the activity finishes, so the closing transition slides from left to
        // right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v == backBT) {
            onBackPressed();
        }
    }

    @OnClick(R.id.buy_product)
    public void onViewClicked() {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse("https://www.alibaba.com/product-detail/Bluetooth-4-0-12V-auto-battery_60674696525.html?spm=a2747.manage.list.4.uRkY0D"));
        // The chooser makes the system ask which app opens the link; the null title leaves its
        // default heading.
        it = Intent.createChooser(it, null);
        startActivity(it);
    }
}
