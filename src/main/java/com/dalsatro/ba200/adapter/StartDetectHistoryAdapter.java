/*
 * Shows saved start-test results as history rows with the test time, the battery's car type and
 * summary, a status label, the voltage and the start time. Rows cache their views in a ViewHolder
 * kept in the view tag, and tapping a row opens HistoryDetailActivity for that result.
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
import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.tools.TimerUtil;
import com.dalsatro.ba200.tools.Utils;

import java.util.List;

public class StartDetectHistoryAdapter extends MyBaseAdapter<StartTestResultBean> {

    private String[] states = mContext.getResources().getStringArray(R.array.batteryStatus);

    public StartDetectHistoryAdapter(List<StartTestResultBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflates and caches child views only when no recycled row is passed in.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.start_detect_history_adapter_layout, parent, false);
            vh = new ViewHolder();
            vh.findView(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        StartTestResultBean bean = list.get(position);
        vh.timeTV.setText(TimerUtil.getTimeString(bean.getTestTime(), mContext.getString(R.string.date_format_1)));
        BatteryInformationBean battery = bean.getBattery();
        // Without a linked battery, the name and summary fall back to placeholder text.
        if (battery != null) {
            vh.nameTV.setText(battery.getCarType());
            String content = "(%s)";
            content = String.format(content, Utils.getBatteryInfoString(mContext, battery));
            vh.contentTV.setText(content);
        } else {
            vh.nameTV.setText("XXX");
            vh.contentTV.setText("(XXX/XXX/XXX)");
        }
        // getStateString treats only 0 as ok and every other status as low, but only status 1
        // selects the label. Status 3, for example, shows the low text unselected.
        vh.stateTV.setText(getStateString(bean.getStatus()));
        switch (bean.getStatus()) {
            case 1:
                vh.stateTV.setSelected(true);
                break;
            default:
                vh.stateTV.setSelected(false);
                break;
        }
        vh.volTV.setText(bean.getVoltage() + "V");
        // The start time is cast to int before the ms suffix is added, so any fractional part is
        // dropped.
        vh.startTimeTV.setText((int) bean.getStartTimes() + "ms");

        // Each bind installs a listener tied to this row's bean, keeping recycled rows pointed at
        // their current result.
        convertView.setOnClickListener(new View.OnClickListener() {
            StartTestResultBean bean;

            View.OnClickListener setData(StartTestResultBean bean) {
                this.bean = bean;
                return this;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HistoryDetailActivity.class);
                // The result travels under the key history.data. The cast of mContext to Activity
                // requires the adapter to be built with an Activity context, and the result comes
                // back under request code 1001.
                intent.putExtra("history.data", bean);
                ((Activity) mContext).startActivityForResult(intent, 1001);
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }.setData(bean));
        return convertView;
    }

    private int getStateString(int state) {
        return state == 0 ? R.string.history_start_state_ok : R.string.history_start_state_low;
    }

    class ViewHolder {
        TextView timeTV,
                nameTV,
                contentTV,
                stateTV,
                volTV,
                startTimeTV;

        void findView(View root) {
            timeTV = (TextView) root.findViewById(R.id.time_tv);
            nameTV = (TextView) root.findViewById(R.id.name_tv);
            contentTV = (TextView) root.findViewById(R.id.content_tv);
            stateTV = (TextView) root.findViewById(R.id.state_tv);
            volTV = (TextView) root.findViewById(R.id.start_vol_tv);
            startTimeTV = (TextView) root.findViewById(R.id.start_time_tv);
        }
    }
}
