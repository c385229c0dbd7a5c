/*
 * Shows saved charging-test results as history rows: the test time, the tested battery's car type
 * and summary, a status label and the no-load, on-load and ripple voltages. Rows reuse a
 * ViewHolder stored in the view tag, and tapping a row opens HistoryDetailActivity with that
 * result. getStateString turns the numeric status into a string resource, and the same status
 * decides the label's selected state.
 */
package com.dalsatro.ba200.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsatro.ba200.HistoryDetailActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.tools.TimerUtil;
import com.dalsatro.ba200.tools.Utils;

import java.util.List;

public class RechargeDetectHistoryAdapter extends MyBaseAdapter<RechargingTestResultBean> {

    private String[] states = mContext.getResources().getStringArray(R.array.batteryStatus);

    public RechargeDetectHistoryAdapter(List<RechargingTestResultBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A fresh row is inflated and its child views are cached in the tag once; recycled rows
        // read the holder back instead of searching again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.recharge_detect_history_adapter_layout, parent, false);
            vh = new ViewHolder();
            vh.findView(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        RechargingTestResultBean bean = list.get(position);
        vh.timeTV.setText(TimerUtil.getTimeString(bean.getTestTime(), mContext.getString(R.string.date_format_1)));
        BatteryInformationBean battery = bean.getBattery();
        // A result without a linked battery shows placeholder text instead of the car type and
        // summary.
        if (battery != null) {
            vh.nameTV.setText(battery.getCarType());
            String content = "(%s)";
            content = String.format(content, Utils.getBatteryInfoString(mContext, battery));
            vh.contentTV.setText(content);
        } else {
            vh.nameTV.setText("XXX");
            vh.contentTV.setText("(XXX/XXX/XXX)");
        }
        vh.stateTV.setText(getStateString(bean.getStatus()));
        // Statuses 1, 2 and 3 mark the label selected, matching the three non-default labels of
        // getStateString. For example, status 2 shows the low label selected, while 0 or any
        // unknown value shows the ok label unselected.
        switch (bean.getStatus()) {
            case 0x1:
            case 0x2:
            case 0x3:
                vh.stateTV.setSelected(true);
                break;
            default:
                vh.stateTV.setSelected(false);
                break;
        }
        // Values are concatenated as they are with the unit appended: volts for the two voltages,
        // millivolts for the ripple.
        vh.noLoadVolTV.setText(bean.getNoloadVoltage() + "V");
        vh.loadVolTV.setText(bean.getOnloadVoltage() + "V");
        vh.rippleVolTV.setText(bean.getRippleVoltage()+"mV");

        // The listener holds this row's bean via setData, so a recycled row opens the result it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            RechargingTestResultBean bean;

            View.OnClickListener setData(RechargingTestResultBean bean) {
                this.bean = bean;
                return this;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HistoryDetailActivity.class);
                // mContext is cast to Activity to start the screen for a result with request code
                // 1001 and to play the slide transition, so the adapter must be created with an
                // Activity context.
                intent.putExtra("history.data", bean);
                ((Activity) mContext).startActivityForResult(intent, 1001);
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }.setData(bean));
        return convertView;
    }

    /**
     * Returns a string resource id, not text: 1 maps to high, 2 to low, 3 to output, and every
     * other value to the ok label.
     */
    private int getStateString(int state) {
        int stringId;
        switch (state) {
            case 1:
                stringId = R.string.history_start_state_high;
                break;
            case 2:
                stringId = R.string.history_start_state_low;
                break;
            case 3:
                stringId = R.string.history_start_state_output;
                break;
            default:
                stringId = R.string.history_start_state_ok;
                break;
        }
        return stringId;
    }

    class ViewHolder {
        TextView timeTV,
                nameTV,
                contentTV,
                stateTV,
                noLoadVolTV,
                loadVolTV,
                rippleVolTV;

        void findView(View root) {
            timeTV = (TextView) root.findViewById(R.id.time_tv);
            nameTV = (TextView) root.findViewById(R.id.name_tv);
            contentTV = (TextView) root.findViewById(R.id.content_tv);
            stateTV = (TextView) root.findViewById(R.id.state_tv);
            noLoadVolTV = (TextView) root.findViewById(R.id.no_load_vol_tv);
            loadVolTV = (TextView) root.findViewById(R.id.load_vol_tv);
            rippleVolTV = (TextView) root.findViewById(R.id.ripple_vol_tv);
        }
    }
}
