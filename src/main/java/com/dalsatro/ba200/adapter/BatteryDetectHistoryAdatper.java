/*
 * Fills each row of the battery test history list from a BatteryTestResultBean: formatted test
 * time, vehicle name, battery summary and a status label. The status label's selected flag marks
 * two of the statuses. Rows are recycled through a ViewHolder stored in the view's tag, and
 * tapping a row opens HistoryDetailActivity for that record as an activity that returns a result.
 * The labels come from a string array read once in the constructor and indexed by getState.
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
import com.dalsatro.ba200.bean.BatteryStatus;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.tools.TimerUtil;
import com.dalsatro.ba200.tools.Utils;

import java.util.List;

public class BatteryDetectHistoryAdatper extends MyBaseAdapter<BatteryTestResultBean> {

    /**
     * Labels from R.array.batteryStatus. getState reads indices 0 to 4, so the array needs at
     * least five entries.
     */
    private String[] states;

    public BatteryDetectHistoryAdatper(List<BatteryTestResultBean> list, Context context) {
        super(list, context);
        states = mContext.getResources().getStringArray(R.array.batteryStatus);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A new row is inflated and its four text views are found once. A recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.battery_detect_history_adapter_layout, parent, false);
            vh = new ViewHolder();
            vh.findView(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        BatteryTestResultBean bean = list.get(position);
        vh.timeTV.setText(TimerUtil.getTimeString(bean.getTestTime(), mContext.getString(R.string.date_format_1)));
        BatteryInformationBean battery = bean.getBatteryInformationBean();
        // Without battery info, the name and summary get fixed text, so a recycled row never keeps
        // the previous item's values.
        if (battery != null) {
            vh.nameTV.setText(battery.getCarType());
            String content = "(%s)";
            // For example, a summary string A/B/C is shown as (A/B/C).
            content = String.format(content, Utils.getBatteryInfoString(mContext, battery));
            vh.contentTV.setText(content);
        } else {
            vh.nameTV.setText("XXX");
            vh.contentTV.setText("(XXX/XXX/XXX)");
        }
        vh.stateTV.setText(getState(bean.getStatus()));
        // Only BATTERY_REPLACE and BATTERY_BAD_CELL set the selected state. The other statuses
        // clear it explicitly because the row may be recycled.
        switch (bean.getStatus()) {
            case BATTERY_GOOD:
            case BATTERY_RECHARGE:
            case BATTERY_RETEST:
            case BATTERY_NONE:
                vh.stateTV.setSelected(false);
                break;
            case BATTERY_REPLACE:
            case BATTERY_BAD_CELL:
                vh.stateTV.setSelected(true);
                break;
        }
        // A listener is set on every bind because recycled rows change item. setData stores this
        // position's bean, so the click opens the record currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            BatteryTestResultBean bean;
            View.OnClickListener setData(BatteryTestResultBean bean) {
                this.bean = bean;
                return this;
            }
            @Override
            public void onClick(View view) {
                // mContext must be an Activity: it is cast to start the detail screen with request
                // code 1001 and to apply the slide transition.
                Intent intent = new Intent(mContext, HistoryDetailActivity.class);
                intent.putExtra("history.data", bean);
                ((Activity) mContext).startActivityForResult(intent, 1001);
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }.setData(bean));
        return convertView;

    }

    /**
     * GOOD, NONE and any unlisted status map to index 0, REPLACE to 1, RECHARGE to 2, RETEST to 3
     * and BAD_CELL to 4. A null status throws when the switch reads it.
     */
    private String getState(BatteryStatus state) {
        String s = "";
        switch (state) {
            case BATTERY_GOOD:
                s = states[0];
                break;
            case BATTERY_RECHARGE:
                s = states[2];
                break;
            case BATTERY_RETEST:
                s = states[3];
                break;
            case BATTERY_NONE:
                s = states[0];
                break;
            case BATTERY_REPLACE:
                s = states[1];
                break;
            case BATTERY_BAD_CELL:
                s = states[4];
                break;
            default: s = states[0]; break;
        }
        return s;
    }

    /**
     * Caches a row's four text views so binding skips findViewById.
     */
    class  ViewHolder {
        TextView timeTV;
        TextView nameTV;
        TextView contentTV;
        TextView stateTV;

        void findView(View root){
            timeTV = (TextView) root.findViewById(R.id.time_tv);
            nameTV = (TextView) root.findViewById(R.id.name_tv);
            contentTV = (TextView) root.findViewById(R.id.content_tv);
            stateTV = (TextView) root.findViewById(R.id.state_tv);
        }
    }
}
