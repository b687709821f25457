/*
 * Collects meeting search criteria and opens MeetingSearchListActivity with them. The criteria are
 * a meeting type picked from a row of tabs, optional title text, and start and end times picked in
 * a bottom popup. onCreate binds the views before registering listeners and calling initTab,
 * because both use the view fields. The popup's submit and clear buttons are the only places that
 * write startTime and endTime. The search button passes the type, both times and the trimmed title
 * as Intent extras, and only after isLegal accepts the times.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.TimePickerView;

/**
 * 类名：MeetingSearchActivity<br>
 * 类描述：会议查询<br>
 */
public class MeetingSearchActivity extends BaseActivity {
    private TextView tv_start_time;
    private TextView tv_end_time;
    private EditText et;
    private Button bt_search;
    private LinearLayout ll_tab;

    /**
     * Holds the value from meetTypeArr for the selected tab; the list screen reads it as its
     * pageType extra.
     */
    private int currentSelectMeetType;
    private String startTime;
    private String endTime;
    /**
     * Shared between the picker's change callback and its submit button; it holds the time submit
     * will store.
     */
    private String currentSelectTime;
    /**
     * Maps tab position to meeting type: position 0 gives 0 (all), 1 gives 1 and 2 gives 2, the
     * codes the list screen tests as pageType.
     */
    private int[] meetTypeArr = new int[]{0, 1, 2};


    public enum MeetTimeType {
        MEETING_START_TIME, MEETING_END_TIME
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_meeting_search);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    private void fetchIntent() {
    }

    private void bindViews() {
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        et = (EditText) findViewById(R.id.et);
        bt_search = (Button) findViewById(R.id.bt_search);
    }

    private void initDatas() {
        // Selects the first tab at startup, so currentSelectMeetType starts as 0 even if no tab is
        // tapped.
        initTab(0);
        setBaseTitle(getString(R.string.search_conference));
    }

    private void bindListeners() {
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(MeetTimeType.MEETING_START_TIME);
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(MeetTimeType.MEETING_END_TIME);
            }
        });
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Nothing is launched unless both times are set and the start is earlier than the
                // end; otherwise isLegal has already shown a toast.
                if (isLegal()) {
                    Intent intent = new Intent(context, MeetingSearchListActivity.class);
                    intent.putExtra("pageType", currentSelectMeetType);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    intent.putExtra("title", et.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });
        // Each tab child gets its own position captured in index, so a tap re-highlights that tab
        // and sets the meeting type from meetTypeArr.
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            final TextView textView = (TextView) ll_tab.getChildAt(i);
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initTab(index);
                }
            });
        }
    }

    // 展示时间选择器
    private void showTimePicker(final MeetTimeType type) {
        // A new popup and picker are built on every tap, so no picker state carries over between
        // openings.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        final TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // Seeds the pending time from the picker's starting value, so submitting without scrolling
        // still stores a time.
        currentSelectTime = TimeTools.createTime(tpv_base.getTime());
        tpv_base.setPickerType(2);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

            @Override
            public void getTime(String time) {
                currentSelectTime = TimeTools.createTime(time);
            }
        });

        // 提交
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type captured when the popup opened decides whether submit writes the start
                // field or the end field.
                if (type == MeetTimeType.MEETING_START_TIME) {
                    startTime = currentSelectTime;
                    tv_start_time.setText(TimeTools.parseTimeYmd(context, currentSelectTime));
                } else {
                    endTime = currentSelectTime;
                    tv_end_time.setText(TimeTools.parseTimeYmd(context, currentSelectTime));
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // Clearing sets the stored time to null, so a later search fails isLegal with the
        // empty-field prompt for that time.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == MeetTimeType.MEETING_START_TIME) {
                    tv_start_time.setText("");
                    startTime = null;
                } else {
                    tv_end_time.setText("");
                    endTime = null;
                }
                pw_timepicker.dismiss();
            }
        });
        // Dims the screen to alpha 0.7 while the popup is open; the dismiss listener below
        // restores it to 1, whichever button closes the popup.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable is set together with setOutsideTouchable, so a touch outside the
        // popup dismisses it and fires the dismiss listener.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);

        // 屏幕底部
        pw_timepicker.showAtLocation(getWindow().getDecorView(),
                android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);

        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MeetingSearchActivity.this, 1f);
            }
        });
    }

    // 判断起始时间，结束时间都不为空者，起始时间必须小于结束时间
    private boolean isLegal() {
        boolean isLegal = false;
        // The checks run in order: a missing start is reported first, then a missing end, and only
        // when both exist are they compared as numbers.
        if (StringUtil.isNullOrEmpty(startTime)) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.start_time));
        } else if (StringUtil.isNullOrEmpty(endTime)) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.end_time));
        } else if (TextUtils.isEmpty(startTime) ||TextUtils.isEmpty(endTime) || Util.parseInt(startTime) < Util.parseInt(endTime)) {
            isLegal = true;
        } else {
            ToastUtils.shortgmsg(context, getString(R.string.start_time_later_end_time));
        }
        return isLegal;
    }

    // 初始化tab标签
    private void initTab(int position) {
        // The caller must pass a position within meetTypeArr, which has three entries.
        currentSelectMeetType = meetTypeArr[position];
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            TextView textView = (TextView) ll_tab.getChildAt(i);
            // The chosen tab gets the title color and a bordered background; every other tab goes
            // back to black text with no background.
            if (position == i) {
                textView.setTextColor(getResources().getColor(R.color.base_title_bg));
                textView.setBackgroundResource(R.drawable.base_shape5_title_bian);
            } else {
                textView.setTextColor(getResources().getColor(R.color.font_black));
                textView.setBackgroundResource(0);
            }
        }
    }
}
