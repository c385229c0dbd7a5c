/*
 * A dialog that shows one month as a Sunday-first grid of day cells, lets the user page between
 * months up to the present one, and reports the tapped day. userCalendar holds the shown month and
 * the selected day, and paging and taps change it in place. currentCalendar is the moment the
 * dialog was constructed; it limits paging and decides which days are enabled. initDateTimeList
 * refills the list that the adapter also holds, so each change rebuilds that list and then calls
 * notifyDataSetChanged. Each cell asks ResultErrDao whether its day has an error record for
 * historyType, and such days are shown in the error text view.
 */
package com.dalsatro.ba200.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.adapter.MyBaseAdapter;
import com.dalsatro.ba200.db.ResultErrDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateTimeDialog extends Dialog implements View.OnClickListener {
    /**
     * Grid cells in display order. The adapter holds this same list, so refilling it here changes
     * what the grid shows.
     */
    private List<DateTimeData> list = new ArrayList<>();
    private ImageView proviousBT;
    private TextView titleTV;
    private ImageView nextBT;
    private GridView contentGV;
    private DateTimeAdapter adapter;
    private DateTimeSelectorListener listener;
    private Calendar userCalendar;
    /**
     * Set once at construction, so "today" stays the same for as long as the dialog exists.
     */
    private Calendar currentCalendar;
    private int historyType = 1;

    public DateTimeDialog(Activity context,int historyType) {
        super(context);
        this.historyType = historyType;
        this.activity = context;
        currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());
    }

    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.datetime_dialog_layout);
        initView();
    }

    public void setOnSelectedListener(DateTimeSelectorListener l) {
        listener = l;
    }

    /**
     * May be called before or after the dialog is shown. The title and button updates skip views
     * that are not yet found, and initView builds the grid from whatever calendar is set by then.
     * A null calendar is stored, but nothing else is updated.
     */
    public void setCalendar(Calendar c) {
        userCalendar = c;
        if (c != null) {
            setTextTitle();
            if (initDateTimeList()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            setNextBtVisibility();
        }
    }

    /**
     * Uses INVISIBLE when the shown month is not earlier than the current one.
     */
    private void setNextBtVisibility() {
        if (nextBT != null) {
            if (hasNextPage()) {
                nextBT.setVisibility(View.VISIBLE);
            } else {
                nextBT.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setTextTitle() {
        if (titleTV != null && userCalendar != null) {
            SimpleDateFormat df = new SimpleDateFormat(getContext().getString(R.string.date_format_3), Locale.getDefault());
            String strDate = df.format(userCalendar.getTime());
            titleTV.setText(strDate);
        }
    }

    @Override
    public void onClick(View v) {
        // Paging uses userCalendar and adapter without a null check, so setCalendar must have
        // supplied a calendar first. After going back, the next arrow is shown without consulting
        // hasNextPage.
        if (v == proviousBT) {
            userCalendar.add(Calendar.MONTH, -1);
            initDateTimeList();
            adapter.notifyDataSetChanged();
            setTextTitle();
            nextBT.setVisibility(View.VISIBLE);
        } else if (v == nextBT) {
            if (hasNextPage()) {
                userCalendar.add(Calendar.MONTH, 1);
                setNextBtVisibility();
                boolean isSameYear = currentCalendar.get(Calendar.YEAR) == userCalendar.get(Calendar.YEAR);
                boolean isSameMonth = isSameYear && currentCalendar.get(Calendar.MONTH) == userCalendar.get(Calendar.MONTH);
                // When paging lands in the current month, a selected day later than today is
                // pulled back to today. For example, day 28 with today the 10th becomes the 10th,
                // so no future day is preselected.
                if (isSameMonth) {
                    if (userCalendar
                            .get(Calendar.DAY_OF_MONTH) > currentCalendar
                            .get(Calendar.DAY_OF_MONTH)) {
                        userCalendar.set(Calendar.DAY_OF_MONTH,
                                currentCalendar.get(Calendar.DAY_OF_MONTH));
                    }
                }
                initDateTimeList();
                adapter.notifyDataSetChanged();
                setTextTitle();
            }
        }
    }

    /**
     * True only when the shown month is earlier than the current one: month 4 shown with current
     * month 5 of the same year, or any month of an earlier year.
     */
    private boolean hasNextPage() {
        boolean result = false;
        if (currentCalendar != null && userCalendar != null) {
            result = currentCalendar.get(Calendar.YEAR) > userCalendar.get(Calendar.YEAR)
                    || (currentCalendar.get(Calendar.YEAR) == userCalendar.get(Calendar.YEAR) && currentCalendar.get(Calendar.MONTH) > userCalendar.get(Calendar.MONTH));
        }
        return result;
    }

    /**
     * Must run after setContentView. The list is filled before the adapter is created, so the
     * first layout already has cells if a calendar was set.
     */
    private void initView() {
        proviousBT = (ImageView) findViewById(R.id.provious_bt);
        titleTV = (TextView) findViewById(R.id.title);
        nextBT = (ImageView) findViewById(R.id.next_bt);
        contentGV = (GridView) findViewById(R.id.datetime_gridview);
        initDateTimeList();
        adapter = new DateTimeAdapter(list, activity);
        contentGV.setAdapter(adapter);
        proviousBT.setOnClickListener(this);
        nextBT.setOnClickListener(this);
        setTextTitle();
        setNextBtVisibility();
    }

    private boolean initDateTimeList() {
        if (userCalendar != null) {
            list.clear();
            // Works on a copy moved to midnight of the 1st, so the shown calendar is untouched and
            // each cell's time is the start of its day.
            Calendar c = Calendar.getInstance();
            c.setTime(userCalendar.getTime());
            int selectedDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // DAY_OF_WEEK is 1 for Sunday, so this counts the leading cells from the previous
            // month: 0 when the month starts on a Sunday, 3 on a Wednesday. Each step back is
            // inserted at the front, so those days end up in ascending order; they are created
            // enabled.
            int dayOfFirst = c.get(Calendar.DAY_OF_WEEK) - 1;
            for (int i = 0; i < dayOfFirst; i++) {
                c.add(Calendar.DAY_OF_MONTH, -1);
                list.add(0, new DateTimeData(
                        c.get(Calendar.DAY_OF_MONTH), false, true, true,
                        false, ResultErrDao.hasErr(getContext(),historyType, c.getTimeInMillis()), c.getTime()));
            }
            // Moves the copy forward again to the 1st of the shown month.
            c.add(Calendar.DAY_OF_MONTH, dayOfFirst);
            boolean enable;
            boolean isSelected;
            int tempMonth = c.get(Calendar.MONTH);
            int count = 0;
            while ((c.get(Calendar.MONTH) == tempMonth)) {
                // A day is enabled when its midnight is not after the construction moment, so
                // today and earlier days are enabled and later days are not.
                enable = currentCalendar.equals(c) || currentCalendar.after(c);
                isSelected = (selectedDayOfMonth == c
                        .get(Calendar.DAY_OF_MONTH));
                list.add(new DateTimeData(c.get(Calendar.DAY_OF_MONTH),
                        isSelected, enable, false, false, ResultErrDao.hasErr(getContext(),historyType, c.getTimeInMillis()), c.getTime()));
                c.add(Calendar.DAY_OF_MONTH, 1);
                count++;
            }
            // Trailing next-month cells fill the last row. A 30-day month starting on a Wednesday
            // has 3 + 30 = 33 cells; 33 % 7 is 5, so 2 are added for 35. The outer % 7 makes an
            // already full row add 0 rather than 7.
            int othersNum = (7 - list.size() % 7) % 7;
            for (int i = 0; i < othersNum; i++) {
                enable = currentCalendar.equals(c) || currentCalendar.after(c);
                list.add(new DateTimeData(c.get(Calendar.DAY_OF_MONTH), false,
                        enable, false, true, ResultErrDao.hasErr(getContext(),historyType, c.getTimeInMillis()), c.getTime()));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The false result leaves the list unchanged when no calendar is set, and setCalendar
            // then skips notifying the adapter.
            return true;
        }
        return false;
    }

    public interface DateTimeSelectorListener {
        void onSelected(Calendar calendar, String str);
    }

    /**
     * One grid cell: the day number, its selection and enabled state, whether it belongs to the
     * previous or next month, whether an error record exists for that day, and the start of that
     * day as a Date.
     */
    private class DateTimeData {
        private int number;
        private boolean isSelected;
        private boolean isEnable;
        private boolean isLastMonth;
        private boolean isNextMonth;
        private boolean hasProblem;
        private Date date;

        private DateTimeData(int number, boolean isSelected, boolean isEnable,
                             boolean isLastMonth, boolean isNextMonth, boolean hasProblem, Date date) {
            super();
            this.number = number;
            this.isSelected = isSelected;
            this.isEnable = isEnable;
            this.isLastMonth = isLastMonth;
            this.isNextMonth = isNextMonth;
            this.hasProblem = hasProblem;
            this.date = date;
        }

    }

    ;

    public class DateTimeAdapter extends
            MyBaseAdapter<DateTimeData> {

        public DateTimeAdapter(List<DateTimeData> list, Context context) {
            super(list, context);
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell view when one is given. Both text views receive the same
            // number and state, so only their visibility differs between normal and error days.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.datetime_gridview_item_layout, null);
            }
            TextView normalTV = (TextView) convertView.findViewById(R.id.text);
            TextView errTV = (TextView) convertView.findViewById(R.id.text_err);
            final DateTimeData bean = list.get(position);
            if (bean == null) {
                normalTV.setText("");
                errTV.setVisibility(View.GONE);
                normalTV.setVisibility(View.VISIBLE);
            } else {
                // Days with an error record show the error text view in place of the normal one.
                if (bean.hasProblem) {
                    errTV.setVisibility(View.VISIBLE);
                    normalTV.setVisibility(View.GONE);
                } else {
                    errTV.setVisibility(View.GONE);
                    normalTV.setVisibility(View.VISIBLE);
                }
                normalTV.setText(String.valueOf(bean.number));
                errTV.setText(String.valueOf(bean.number));
                normalTV.setSelected(bean.isSelected);
                errTV.setSelected(bean.isSelected);
                normalTV.setEnabled(bean.isEnable);
                errTV.setEnabled(bean.isEnable);
                // A tap first moves userCalendar into the previous or next month if the cell
                // belongs to one, then sets the tapped day and rebuilds the grid. It then hands
                // the listener the dialog's own Calendar object with the date formatted, and
                // closes the dialog.
                normalTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing every cell before marking this one keeps a single selection,
                        // although initDateTimeList rebuilds the list from the new date right
                        // after.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).isSelected = false;
                        }
                        bean.isSelected = true;
                        if (bean.isLastMonth) {
                            userCalendar.add(Calendar.MONTH, -1);
                        } else if (bean.isNextMonth) {
                            userCalendar.add(Calendar.MONTH, 1);
                        }
                        userCalendar.set(Calendar.DAY_OF_MONTH, bean.number);
                        setTextTitle();
                        initDateTimeList();
                        notifyDataSetChanged();
                        if (listener != null) {
                            SimpleDateFormat df = new SimpleDateFormat(DateTimeDialog.this.getContext().getString(R.string.date_format_2), Locale.getDefault());
                            String strDate = df.format(userCalendar.getTime());
                            listener.onSelected(userCalendar, strDate);
                        }
                        dismiss();
                    }
                });
                // Same handling as the normal text view, so a day with an error record is picked
                // the same way.
                errTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).isSelected = false;
                        }
                        bean.isSelected = true;
                        if (bean.isLastMonth) {
                            userCalendar.add(Calendar.MONTH, -1);
                        } else if (bean.isNextMonth) {
                            userCalendar.add(Calendar.MONTH, 1);
                        }
                        userCalendar.set(Calendar.DAY_OF_MONTH, bean.number);
                        setTextTitle();
                        initDateTimeList();
                        notifyDataSetChanged();
                        if (listener != null) {
                            SimpleDateFormat df = new SimpleDateFormat(DateTimeDialog.this.getContext().getString(R.string.date_format_2), Locale.getDefault());
                            String strDate = df.format(userCalendar.getTime());
                            listener.onSelected(userCalendar, strDate);
                        }
                        dismiss();
                    }
                });
            }
            return convertView;
        }

    }
}
