/*
 * Presents a full-screen list dialog that slides in from the bottom, from which the user picks one
 * battery attribute; the constructor's type selects the title and choices. A tap on an item
 * reports the string and its position to BatteryAttributeSelectorDialogListener and closes the
 * dialog, as does a tap on the empty header area. show and dismiss run slide-in and slide-out
 * animations on the root view, and the window is only removed once the slide-out ends.
 */
package com.dalsatro.ba200.battery_detect;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.adapter.BatteryAttributeSeletorAdapter;
import com.dalsatro.ba200.bean.JIS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 电池属性选择dialog
 */

public class BatteryAttributeSelectorDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    private BatteryAttributeSelectorDialogListener listener;
    /**
     * onItemClick reads rows back from this list by position, so it holds the choices in the order
     * the adapter shows them.
     */
    private List<String> list = new ArrayList<>();
    private TextView titleTV;
    private ListView listView;
    private BatteryAttributeSeletorAdapter adapter;
    private View root, headEmptyView;
    /**
     * Tracks whether the dialog counts as open. The window is still showing while the exit
     * animation runs, so isShowing() alone cannot stop a second dismiss.
     */
    private boolean isShow;


    public BatteryAttributeSelectorDialog(Context context, int type) {
        super(context, R.style.FillScreenDialogStyle);
        setContentView(R.layout.battery_attribute_selector_dialog_layout);

        root = findViewById(R.id.root);
        headEmptyView = findViewById(R.id.head_empty);
        titleTV = (TextView) findViewById(R.id.title_tv);
        listView = (ListView) findViewById(R.id.list_view);

        // Type 1 offers inside or outside battery, 2 the batteryType array, 3 the batterySys array
        // and 4 the JIS names. Any other type leaves the list empty.
        switch (type) {
            case 1:
                titleTV.setText(R.string.battery_detect_fragment_battery_state);
                list.clear();
                list.add(getContext().getString(R.string.battery_detect_fragment_inside_battery));
                list.add(getContext().getString(R.string.battery_detect_fragment_outside_battery));
                break;
            case 2:
                titleTV.setText(R.string.battery_detect_fragment_battery_type);
                list.clear();
                Collections.addAll(list, getContext().getResources().getStringArray(R.array.batteryType));
                break;
            case 3:
                titleTV.setText(R.string.battery_detect_fragment_battery_standard);
                list.clear();
                Collections.addAll(list, getContext().getResources().getStringArray(R.array.batterySys));
                break;
            case 4:
                titleTV.setText(R.string.jis_title);
                list.clear();
                list.addAll(JIS.getNameList());
                break;
        }
        adapter = new BatteryAttributeSeletorAdapter(list, getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        headEmptyView.setOnClickListener(this);
    }

    public void setListener(BatteryAttributeSelectorDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (listener != null) {
            listener.onSelected(list.get(position), position);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // Repeated calls while the exit animation runs do nothing, so the animation starts once
        // and super.dismiss runs once.
        if (isShow) {
            isShow = false;
            Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_bottom);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    BatteryAttributeSelectorDialog.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            root.startAnimation(an);
            // onDismiss fires as soon as the exit animation starts, before the window is actually
            // removed.
            if (listener != null) {
                listener.onDismiss();
            }
        }

    }

    @Override
    public void show() {
        isShow = true;
        // Calling show on a dialog that is already showing only restores the open flag, without
        // replaying the entry animation.
        if (!isShowing()) {
            super.show();
            root.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_from_bottom));
        }

    }

    @Override
    public void onClick(View view) {
        if (view == headEmptyView) {
            if (listener != null) {
                listener.onDismiss();
            }
            dismiss();
        }
    }

    /**
     * onSelected receives the chosen text and its index in the list; onDismiss is told each time
     * the dialog begins closing.
     */
    public interface BatteryAttributeSelectorDialogListener {
        void onSelected(String item, int position);

        void onDismiss();
    }
}
