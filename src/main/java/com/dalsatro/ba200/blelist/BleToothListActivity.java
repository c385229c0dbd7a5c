/*
 * Activity whose only work of its own is setting the activity_ble_list layout on creation;
 * everything else comes from BaseActivity.
 */
package com.dalsatro.ba200.blelist;

import android.os.Bundle;

import com.dalsatro.ba200.BaseActivity;
import com.dalsatro.ba200.R;

public class BleToothListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
    }
}
