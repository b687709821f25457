/*
 * Collects search criteria for schedule tasks and opens `SearchScheduleTaskListActivity` with them
 * as intent extras. The criteria are a date range set through a bottom popup picker, a plan name
 * and a task name. The date range is forwarded only when both ends are set. The picker's clear
 * button resets both dates at once. The `rang` value received in the intent is passed through
 * unchanged.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.TimePickerView;

public class SearchScheduleTaskActivity extends BaseActivity {

    private LinearLayout ll_search_task;//设置时间弹窗的根布局
    private TextView tv_start_time;//开始时间
    private TextView tv_end_time;//结束时间
    private EditText edt_plan_name;//计划名
    private ImageView iv_delete_person;//删除计划名称
    private EditText edt_note_name;//任务名称
    private ImageView iv_delete_task_name;//删除任务名
    private RelativeLayout rl_start_search;//开始搜索
    private String newTime;
    /**
     * Passed to `showTimePicker` to select which date the confirm button fills; `END_TIME` is the
     * other value.
     */
    private int START_TIME=1;
    private int END_TIME=2;
/**
 * Null until picked, and set back to null by the picker's clear button. `end_time` behaves the
 * same way.
 */
private String start_time;//任务开始日期
private String end_time;//任务结束日期
private String project_group_id;//项目组id
private String file_name;//计划名称
private String sm_name;//任务名称
/**
 * Read from the incoming intent with a default of 0 and always forwarded to the result list.
 */
private int rang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_search_schedule_task);
        setBaseTitle("搜索任务");
        // Reads `rang` before any click can use it; the views are bound next so the listeners have
        // targets.
        fetchIntent();
        bindViews();
        bindListener();

    }

    private void bindListener() {
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //开始时间
                showTimePicker(START_TIME);
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //结束时间
                showTimePicker(END_TIME);
            }
        });
        rl_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入搜索列表
                Intent intent=new Intent(context,SearchScheduleTaskListActivity.class);
                // Both ends are required: if only one date was picked, neither is sent and the
                // list gets no date filter.
                if (start_time!=null&&end_time!=null) {
                    intent.putExtra("start_time", start_time);
                    intent.putExtra("end_time", end_time);
                }
                // Names are forwarded exactly as typed, without trimming.
                if (!StringUtil.isNullOrEmpty(edt_plan_name.getText().toString())) {
                    intent.putExtra("file_name", edt_plan_name.getText().toString());
                }
                if (!StringUtil.isNullOrEmpty(edt_note_name.getText().toString())) {
                    intent.putExtra("sm_name", edt_note_name.getText().toString());
                }
                // Always sent, so the list screen receives 0 when this screen got no "rang" extra.
                intent.putExtra("rang",rang);
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        ll_search_task = (LinearLayout) findViewById(R.id.ll_search_task);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        edt_plan_name = (EditText) findViewById(R.id.edt_plan_name);
        iv_delete_person = (ImageView) findViewById(R.id.iv_delete_person);
        edt_note_name = (EditText) findViewById(R.id.edt_note_name);
        iv_delete_task_name = (ImageView) findViewById(R.id.iv_delete_task_name);
        rl_start_search = (RelativeLayout) findViewById(R.id.rl_start_search);
    }

    private void fetchIntent() {
        // Missing extra yields 0.
        rang=getIntent().getIntExtra("rang",0);
    }
    private void showTimePicker(final int type) {
        // Cleared so a confirm with no wheel movement falls back to the current time below.
        newTime = null;
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        final TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

            @Override
            public void getTime(String time) {
                newTime = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the start branch: a picked value is stored as-is, otherwise the
                // current time is stored via `createTime` and its first 11 characters are shown.
                if (type==START_TIME){
                    if (newTime!=null){
                        tv_start_time.setText(TimeTools.parseTime(context, newTime));
                        start_time=newTime;
                    }else {
                        start_time=TimeTools.createTime(TimeTools.getCurTime());
                        tv_start_time.setText(TimeTools.getCurTime().substring(0,11));
                    }

                }else if (type==END_TIME){
                    if (newTime!=null) {
                        tv_end_time.setText(TimeTools.parseTime(context, newTime));
                        end_time=newTime;
                    }else {
                        end_time=TimeTools.createTime(TimeTools.getCurTime());
                        tv_end_time.setText(TimeTools.getCurTime().substring(0,11));
                    }

                }

                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw_timepicker.dismiss();
            }
        });
        // Clears both dates and both labels whichever field opened the picker, which removes the
        // date filter from the search entirely.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_start_time.setText("");
                tv_end_time.setText("");
                start_time=null;
                end_time=null;
                pw_timepicker.dismiss();
            }
        });
        // Dims the screen while the popup is open; the dismiss listener below restores full
        // brightness on any close.
        Util.setScreenAlpha(SearchScheduleTaskActivity.this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // The popup is anchored to the root `ll_search_task`, at the bottom and full width.
        pw_timepicker.showAtLocation(ll_search_task, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(SearchScheduleTaskActivity.this, 1F);
            }
        });
    }

}
