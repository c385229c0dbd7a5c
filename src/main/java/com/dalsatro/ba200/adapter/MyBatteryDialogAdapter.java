/*
 * Binds each saved battery to a row showing its creation time, car type and battery summary, and
 * switches the row between browse and edit modes. In edit mode a delete icon removes the battery
 * from the shown list and the database, and an edit icon opens BatterySettingDialog. Both outcomes
 * are passed on through MyBatteryDialogListener, while the list, inflater and context come from
 * MyBaseAdapter.
 */
package com.dalsatro.ba200.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.battery_detect.BatterySettingDialog;
import com.dalsatro.ba200.battery_detect.MyBatteryDialogListener;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.tools.Utils;

import java.util.List;

public class MyBatteryDialogAdapter extends MyBaseAdapter<BatteryInformationBean> {

    private MyBatteryDialogListener listener;
    /**
     * Read on every getView. Setting it does not redraw rows, so the caller must refresh the
     * adapter afterwards for the icons to change.
     */
    private boolean isEditing;

    public MyBatteryDialogAdapter(List<BatteryInformationBean> list, Context context) {
        super(list, context);
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public void setListener(MyBatteryDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // No view holder is kept, so child views are looked up again on every bind, including for
        // recycled rows.
        if (view == null) {
            view = mInflater.inflate(R.layout.my_battery_dialog_item_layout, parent, false);
        }
        ImageView deleteIv = (ImageView) view.findViewById(R.id.delete_iv);
        TextView timeTV = (TextView) view.findViewById(R.id.time_tv);
        TextView nameTV = (TextView) view.findViewById(R.id.name_tv);
        ImageView moerIV = (ImageView) view.findViewById(R.id.more_iv);
        ImageView editIV = (ImageView) view.findViewById(R.id.edit_iv);
        BatteryInformationBean bean = list.get(position);
        if (isEditing) {
            deleteIv.setVisibility(View.VISIBLE);
        } else {
            deleteIv.setVisibility(View.GONE);
        }
        // A new listener is built on each bind and pinned to this row's bean through setData, so a
        // recycled view never acts on the battery it showed before.
        deleteIv.setOnClickListener(new View.OnClickListener() {
            private BatteryInformationBean bean;

            private View.OnClickListener setData(BatteryInformationBean bean) {
                this.bean = bean;
                return this;
            }

            @Override
            public void onClick(View view) {
                // Removes the first element equal to the bean from the in-memory list, deletes the
                // stored record by id, redraws, and only then reports the deleted bean.
                list.remove(bean);
                BatteryInfoDao.delete(mContext, bean.getId());
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onBatteryDeleted(bean);
                }
            }
        }.setData(bean));

        timeTV.setText(bean.getCreateTime(mContext.getString(R.string.date_format_1)));
        String name = "%s\n(%s)";
        // Yields two lines: the car type, then the battery summary from Utils in parentheses.
        name = String.format(name, bean.getCarType(), Utils.getBatteryInfoString(mContext, bean));
        nameTV.setText(name);
        if (isEditing) {
            moerIV.setVisibility(View.GONE);
            editIV.setVisibility(View.VISIBLE);
        } else {
            moerIV.setVisibility(View.VISIBLE);
            editIV.setVisibility(View.GONE);
        }
        editIV.setOnClickListener(new View.OnClickListener() {
            private BatteryInformationBean bean;

            private View.OnClickListener setData(BatteryInformationBean bean) {
                this.bean = bean;
                return this;
            }

            @Override
            public void onClick(View view) {
                BatterySettingDialog dg = new BatterySettingDialog(mContext, bean);
                // The adapter does not change its own list here; the dialog's chosen battery is
                // only forwarded to the adapter's listener.
                dg.setListener(new BatterySettingDialog.BatterySettingDialogListener() {
                    @Override
                    public void onSelected(BatteryInformationBean bean) {
                        if (listener != null) {
                            listener.onSelected(bean);
                        }
                    }
                });
                dg.show();
            }
        }.setData(bean));

        return view;
    }
}
