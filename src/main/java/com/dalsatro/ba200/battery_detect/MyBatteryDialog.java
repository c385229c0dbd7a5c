/*
 * Dialog listing the batteries stored by BatteryInfoDao, from which the user picks one or, in edit
 * mode, deletes entries. It acts as its adapter's listener and forwards selections and deletions
 * to the listener given to setOnSelectedListener. show reloads the list and slides the root view
 * in from the bottom. dismiss slides it out and closes the window only when that animation ends.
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
import com.dalsatro.ba200.adapter.MyBatteryDialogAdapter;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.db.BatteryInfoDao;

import java.util.ArrayList;
import java.util.List;

public class MyBatteryDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener
        , MyBatteryDialogListener {

    private List<BatteryInformationBean> list = new ArrayList<>();
    private MyBatteryDialogAdapter adapter;
    private ListView myBatteryLV;
    private View  root, headEmptyView, emptyView;
    private TextView editBT;
    /**
     * True from show until dismiss starts the exit animation; while it is false, dismiss does
     * nothing, so a second call cannot restart the animation.
     */
    private boolean isShow;
    private MyBatteryDialogListener listener;

    public MyBatteryDialog(Context context) {
        super(context, R.style.FillScreenDialogStyle);
        setContentView(R.layout.my_battery_dialog_layout);
        root = findViewById(R.id.root);
        headEmptyView = findViewById(R.id.head_empty);
        editBT = (TextView) findViewById(R.id.edit_tv);
        emptyView = findViewById(R.id.empty_view);
        myBatteryLV = (ListView) findViewById(R.id.list_view);

        adapter = new MyBatteryDialogAdapter(list, getContext());

        adapter.setListener(listener);

        myBatteryLV.setAdapter(adapter);
        refreshListData();

        myBatteryLV.setOnItemClickListener(this);

        myBatteryLV.setEmptyView(emptyView);

        headEmptyView.setOnClickListener(this);
        editBT.setOnClickListener(this);
        // The dialog itself becomes the adapter's listener, so adapter callbacks pass through
        // onSelected and onBatteryDeleted here before reaching the outside listener.
        if (adapter != null) {
            adapter.setListener(this);
        }
    }

    /**
     * Refills the same list object the adapter was built with, so a notify is enough to redraw it.
     */
    public void refreshListData() {
        list.clear();
        list.addAll(BatteryInfoDao.getBatterys(getContext()));
        adapter.notifyDataSetChanged();
    }

    public void setOnSelectedListener(MyBatteryDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        if (isShow) {
            isShow = false;
            Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_bottom);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The real dismiss runs only once the exit animation ends, so the window stays
                    // open while it plays.
                    MyBatteryDialog.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            root.startAnimation(an);
            // The outside listener gets onDismiss as soon as the exit animation starts, before the
            // window is actually gone.
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    @Override
    public void show() {
        isShow = true;
        // If the dialog is already showing, only isShow is set: the list is not reloaded and edit
        // mode is kept.
        if (!isShowing()) {
            refreshListData();
            super.show();
            adapter.setEditing(false);
            editBT.setText(R.string.battery_detect_fragment_edit);
            Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_bottom);
            root.startAnimation(an);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Item taps are ignored in edit mode; otherwise the dialog closes even when no listener is
        // set.
        if (!adapter.isEditing()) {
            if (listener != null) {
                listener.onSelected(list.get(i));
            }
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isEditing()) {
            // In edit mode, Back leaves edit mode through the edit button's click path instead of
            // closing the dialog.
            editBT.callOnClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == editBT) {
            adapter.setEditing(!adapter.isEditing());
            if (adapter.isEditing()) {
                editBT.setText(R.string.battery_detect_fragment_cancel);
            } else {
                editBT.setText(R.string.battery_detect_fragment_edit);
            }
            adapter.notifyDataSetChanged();
        } else if (view == headEmptyView) {
            dismiss();
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onSelected(BatteryInformationBean bean) {
        // Unlike onItemClick, a selection reported by the adapter closes the dialog only when an
        // outside listener is set.
        if (listener != null) {
            listener.onSelected(bean);
            dismiss();
        }
    }

    @Override
    public void onBatteryDeleted(BatteryInformationBean bean) {
        if (listener != null) {
            listener.onBatteryDeleted(bean);
        }
        // After forwarding a deletion, the dialog closes when its list holds no batteries.
        if (list == null || list.isEmpty()) {
            dismiss();
        }
    }
}
