/*
 * Collects search criteria for historical data (file, node and task names plus an optional start
 * and end date) and returns them to the calling activity as result extras, then closes. The two
 * dates live in the times list: index 0 is the start, index 1 is the end, and "0" means unset.
 * Each tap on a date label opens a bottom popup, and scrolling it updates newTime. Submit passes
 * that value to setTime, which checks the order before storing it, and the dismiss listener clears
 * newTime. getData reads the text fields and times when the search button is pressed.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.TimePickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoricalDataSearchActivity extends BaseActivity {

    private LinearLayout ll_data_search;
    private EditText et_node_name;
    private EditText et_file_name;
    private EditText et_task_name;
    private Button btn_search;
    private TextView tv_start_time;
    private TextView tv_end_time;
    /**
     * Pending picker value as a numeric time string. It is null when the picker has not been
     * scrolled since it opened, and setTime then falls back to the current date.
     */
    private String newTime;
    /**
     * Gets its two entries in initData: index 0 is the start and index 1 the end, each a numeric
     * time string or "0" when unset. The slot numbers match the setTime argument passed by the two
     * label click listeners.
     */
    private ArrayList<String> times = new ArrayList<String>();
    /**
     * Result code given to setResult, so the caller has to compare against 200 rather than
     * RESULT_OK.
     */
    private static final int RESULT_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_data_search);
        fetchIntent();
        // bindView must run before initData and bindListener, because both use the views it looks
        // up. initData also adds the two "0" slots that every click handler reads.
        bindView();
        initData();
        bindListener();
    }

    private void bindListener() {
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(tv_start_time, 0);
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(tv_end_time, 1);
            }
        });
    }

    private void getData() {
        String file_name = et_file_name.getText().toString();
        String node_name = et_node_name.getText().toString();
        String task_name = et_task_name.getText().toString();
        // "0" marks a time that has not been chosen
        if (StringUtil.isNullOrEmpty(file_name) && StringUtil.isNullOrEmpty(node_name) && StringUtil.isNullOrEmpty(task_name) && times.get(0).equals("0") && times.get(1).equals("0"))
            ToastUtils.shortgmsg(context, context.getString(R.string.cannot_be_empty));
        else {
            UtilLog.e("TAG", "start_time=" + times.get(0) + " end_time=" + times.get(1) + " file_name=" + file_name + " node_name=" + node_name + " task_name=" + task_name);
            // Extras are added only for criteria that were supplied, so the caller can treat a
            // missing key as no filter. The Intent only carries these extras back through
            // setResult.
            Intent intent = new Intent(context, HistoricalDataSearchActivity.class);
            if (!StringUtil.isNullOrEmpty(file_name))
                intent.putExtra("file_name", file_name);
            if (!StringUtil.isNullOrEmpty(node_name))
                intent.putExtra("node_name", node_name);
            if (!StringUtil.isNullOrEmpty(task_name))
                intent.putExtra("task_name", task_name);
            if (!times.get(0).equals("0")) {
                intent.putExtra("start_time", times.get(0));
            }
            if (!times.get(1).equals("0")) {
                intent.putExtra("end_time", times.get(1));
            }
            setResult(RESULT_CODE, intent);
            finish();

        }

    }

    private void initData() {
        setBaseTitle(context.getString(R.string.search));
        setLeftVisible(View.VISIBLE);
        // Both slots start unset. getData and setTime index 0 and 1 directly, so both adds are
        // required before any handler runs.
        times.add("0");
        times.add("0");
    }

    private void bindView() {
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        ll_data_search = (LinearLayout) findViewById(R.id.ll_data_search);
        btn_search = (Button) findViewById(R.id.btn_search);
        et_node_name = (EditText) findViewById(R.id.et_node_name);
        et_file_name = (EditText) findViewById(R.id.et_file_name);
        et_task_name = (EditText) findViewById(R.id.et_task_name);
    }

    private void fetchIntent() {
    }

    /**
     * Stores newTime into slot setTime (0 is start, 1 is end) and shows it as a year-month-day
     * label. If the other slot is unset, the value is accepted without a check. Otherwise it is
     * written tentatively and kept only if start is strictly less than end; if not, the old value
     * is restored and a toast is shown. Example: start is 1000 and end is chosen as 500, so 1000 <
     * 500 fails and end reverts. Equal values are rejected too.
     */
    private void setTime(TextView textView, int setTime) {
        if (newTime != null) {
            if ((setTime == 0 && times.get(1).equals("0")) || (setTime == 1 && times.get(0).equals("0"))) {
                // Filling a one-element sublist writes only slot setTime, the same as times.set.
                Collections.fill(times.subList(setTime, setTime + 1), newTime);
                textView.setText(TimeUtil.parseTime(context, times.get(setTime), TimeUtil.BAR_YMD));
            } else {
                String oldTime = times.get(setTime);
                Collections.fill(times.subList(setTime, setTime + 1), newTime);
                if (Long.valueOf(times.get(0)) < Long.valueOf(times.get(1))) {
                    textView.setText(TimeUtil.parseTime(context, times.get(setTime), TimeUtil.BAR_YMD));
                } else {
                    ToastUtils.shortgmsg(context, context.getString(R.string.the_end_time_must_be_greater_than_the_start_time));
                    // Restores the previous value. The label was not touched on this path, so it
                    // still shows the earlier choice.
                    times.set(setTime, oldTime);
                }
            }
        } else {
            // Submit without scrolling: the current date is used, converted to the same numeric
            // form so that Long.valueOf and the comparison below work.
            newTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD), TimeUtil.BAR_YMD);
            if ((setTime == 0 && times.get(1).equals("0")) || (setTime == 1 && times.get(0).equals("0"))) {
                Collections.fill(times.subList(setTime, setTime + 1), newTime);
                textView.setText(TimeUtil.parseTime(context, times.get(setTime), TimeUtil.BAR_YMD));
            } else {
                String oldTime = times.get(setTime);
                Collections.fill(times.subList(setTime, setTime + 1), newTime);
                if (Long.valueOf(times.get(0)) < Long.valueOf(times.get(1))) {
                    textView.setText(TimeUtil.parseTime(context, times.get(setTime), TimeUtil.BAR_YMD));
                } else {
                    ToastUtils.shortgmsg(context, context.getString(R.string.the_end_time_must_be_greater_than_the_start_time));
                    times.set(setTime, oldTime);
                }
            }
        }
    }

    /**
     * 选择时间
     */
    private void showTimePicker(final TextView textView, final int setTime) {
        // Each call builds a fresh popup, so its listeners capture the label and slot index for
        // this opening only.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker_data, null);
        final TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Runs on every scroll of the picker. The value is committed only when submit
                // calls setTime.
                newTime = TimeUtil.createTime(time, TimeUtil.BAR_YMD_HMS);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(textView, setTime);
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear skips the order check and marks the slot unset again, so getData leaves
                // out that extra.
                times.set(setTime, "0");
                textView.setText("请选择时间");
                pw_timepicker.dismiss();
            }
        });
        // Dims the activity behind the popup. The dismiss listener restores full alpha however the
        // popup closes: submit, cancel, clear or an outside touch.
        Util.setScreenAlpha(this, 0.7F);
        pw_timepicker.setContentView(view);
        // A background drawable together with focusable and outside-touchable lets taps outside
        // the popup and the back key dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_data_search, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // newTime is shared by both pickers, so it is cleared however the picker closes:
                // after a submit, and an unsubmitted scroll is not carried to the next one.
                newTime = null;
                Util.setScreenAlpha(HistoricalDataSearchActivity.this, 1);
            }
        });
    }

}
