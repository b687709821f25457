/*
 * Collects the details of a new meeting for the current project and posts them to the server. The
 * user enters a title, place and content, picks participants in MeetingSelectPersonActivity (the
 * lists come back through the activity result), and picks a date, start, end and reminder time in
 * a bottom popup that stores each pick as a string in a field. Tapping the right-hand "done"
 * action runs the validation first, which also rewrites the start and end values. Only if every
 * check passes does it build the JSON request. A reply with errcode "200" closes the screen with
 * RESULT_OK.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.MyListView;
import com.bralarel.ejianli.view.TimePickerView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增会议
 */
public class MeetingNewActivity extends BaseActivity {
    private TextView tv_project_group_name;
    private EditText et_title;
    private ImageView iv_add_person;
    private MyListView lv_person;
    private LinearLayout ll_custom_conference_title;
    private LinearLayout ll_custom_conference_content;
    private EditText et_meeting_place;
    private TextView tv_date;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_reminder_time;
    private EditText et_content;
    private ImageView iv_arrow;
    /**
     * Starts true because the custom section is shown at first; each tap on its title row flips
     * it, so the first tap hides the section.
     */
    private boolean isOpenCustomMeet = true;
    /**
     * The time fields hold the strings produced by TimeTools.createTime. Validation compares them
     * with the current time in seconds through Util.parseInt, so they are treated as epoch
     * seconds. Clearing a field in the popup sets it back to null.
     */
    private String dateTime;
    private String startTime;
    private String endTime;
    private String remindTime;
    /**
     * Holds the value the picker currently shows. Every popup writes to this one field, and submit
     * copies it into whichever field the popup was opened for.
     */
    private String currentSelectTime;
    /**
     * Stays null until MeetingSelectPersonActivity first returns RESULT_OK. It is sent back to
     * that screen so earlier picks can be shown again; the ids and names lists are passed and
     * replaced together.
     */
    private List<String> selectUserIdList;
    private List<String> selectUserNameList;

    /**
     * Tells showTimePicker which picker mode to use and which field and label the submit and clear
     * buttons update.
     */
    public enum MeetTimeType {
        MEETING_DATE, MEETING_START_TIME, MEETING_END_TIME, MEETING_REMIND_TIME
    }

    /**
     * Request code checked in onActivityResult to recognise the reply from the participant
     * selection screen.
     */
    private final int TO_SELECT_PEOPLE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be loaded before bindViews looks views up. The listeners need those
        // views, so the call order here matters.
        setViewTitleAndLoad(R.layout.activity_metting_new);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    private void fetchIntent() {

    }

    private void bindViews() {
        tv_project_group_name = findViewById(R.id.tv_project_group_name);
        et_title = findViewById(R.id.et_title);
        iv_add_person = findViewById(R.id.iv_add_person);
        lv_person = findViewById(R.id.lv_person);
        ll_custom_conference_title = findViewById(R.id.ll_custom_conference_title);
        ll_custom_conference_content = findViewById(R.id.ll_custom_conference_content);
        et_meeting_place = findViewById(R.id.et_meeting_place);
        tv_date = findViewById(R.id.tv_date);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_reminder_time = findViewById(R.id.tv_reminder_time);
        et_content = findViewById(R.id.et_content);
        iv_arrow = findViewById(R.id.iv_arrow);
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.new_meeting));
        // The right-hand title text acts as the submit action handled in onRight1Click.
        setRight1Text(getString(R.string.done));
        // 获取当前项目信息
        ProjectGroupResut.Project project = Util.getCurrentProject(context);
        // 显示当前项目信息
        tv_project_group_name.setText(getString(R.string.project_name) + ":" + project.name);
    }

    /**
     * The request is sent only after isLegal passes. isLegal also rewrites startTime and endTime
     * into full timestamps, so it must run first.
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // 判断数据是否合法
        if (isLegal()) {
            // 生成会议
            createMeeting();
        }
    }

    private void bindListeners() {
        // The current selections are passed along so the selection screen can start from them;
        // null lists are passed as null extras.
        iv_add_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MeetingSelectPersonActivity.class);
                intent.putExtra("selectUserIdList", (Serializable) selectUserIdList);
                intent.putExtra("selectUserNameList", (Serializable) selectUserNameList);
                startActivityForResult(intent, TO_SELECT_PEOPLE);
            }
        });
        ll_custom_conference_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image and the section's visibility are set from the new flag value, so
                // the two always stay in step.
                isOpenCustomMeet = !isOpenCustomMeet;
                if (isOpenCustomMeet) {
                    iv_arrow.setImageResource(R.drawable.down_arrow);
                    ll_custom_conference_content.setVisibility(View.VISIBLE);
                } else {
                    iv_arrow.setImageResource(R.drawable.up_arrow);
                    ll_custom_conference_content.setVisibility(View.GONE);
                }
            }
        });
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(MeetTimeType.MEETING_DATE);
            }
        });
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
        tv_reminder_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(MeetTimeType.MEETING_REMIND_TIME);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both lists and the adapter are replaced as a whole, so unselecting a person on the other
        // screen also removes that name here.
        if (requestCode == TO_SELECT_PEOPLE && resultCode == RESULT_OK) {
            selectUserIdList = (List<String>) data.getSerializableExtra("selectUserIdList");
            selectUserNameList = (List<String>) data.getSerializableExtra("selectUserNameList");
            lv_person.setAdapter(new MyAdapter(context, selectUserNameList));
        }
    }

    /**
     * Shows the selected participant names, one text row each, in the list under the add button.
     */
    class MyAdapter extends BaseListAdapter<String> {

        public MyAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view exists and keeps its TextView in a tag, so
            // scrolling reuses views instead of looking them up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_tv, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = convertView.findViewById(R.id.tv_base_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(list.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }

    }

    /**
     * Checks each field in a fixed order and shows a prompt for the first one that fails, so the
     * user fixes one problem at a time. It returns true only when every check passes.
     */
    private boolean isLegal() {
        boolean isLegal = false;
        if (StringUtil.isNullOrEmpty(et_title.getText().toString())) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.conference_title_colon));
        } else if (selectUserIdList == null || selectUserIdList.size() == 0) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.participant_colon));
        } else if (StringUtil.isNullOrEmpty(et_meeting_place.getText().toString())) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.meeting_place_colon));
        } else if (StringUtil.isNullOrEmpty(dateTime)) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.meeting_date_colon));
        } else if (StringUtil.isNullOrEmpty(startTime)) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.start_time));
        } else if (StringUtil.isNullOrEmpty(endTime)) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.end_time));
        } else if (StringUtil.isNullOrEmpty(remindTime)) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.meeting_remind_time));
        } else if (StringUtil.isNullOrEmpty(et_content.getText().toString())) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.meeting_minutes_colon));
        } else if (Util.parseInt(startTime) >= Util.parseInt(endTime)) {
            ToastUtils.shortgmsg(context, getString(R.string.start_time_later_end_time));
        } else if ((System.currentTimeMillis() / 1000) >= Util.parseInt(remindTime)) {
            ToastUtils.shortgmsg(context, getString(R.string.current_time_cannot_later_than_remind_time));
        } else {
            // The date comes from the date pick, and the hour and minute come from each time pick.
            // Indexes 0 to 2 are used from the date array and 3 and 4 from the time arrays, which
            // gives a "yyyy-MM-dd-HH-mm" string for createTime.
            String[] dateArr = TimeTools.getTimeArr(dateTime);
            String[] startTimeArr = TimeTools.getTimeArr(startTime);
            String[] endTimeArr = TimeTools.getTimeArr(endTime);
            // This overwrites the fields even if a later check fails, so after this point
            // startTime and endTime hold the merged values.
            startTime = createTime(dateArr[0] + "-" + dateArr[1] + "-" + dateArr[2] + "-" + startTimeArr[3] + "-" + startTimeArr[4]);
            endTime = createTime(dateArr[0] + "-" + dateArr[1] + "-" + dateArr[2] + "-" + endTimeArr[3] + "-" + endTimeArr[4]);
            // The order must be now, then reminder, then start. For example, now N, reminder N+600
            // and start N+3600 passes; a reminder at N+3600 or later is rejected.
            if ((System.currentTimeMillis() / 1000) >= Util.parseInt(startTime)) {
                ToastUtils.shortgmsg(context, getString(R.string.current_cannot_be_later_than_start_time));
            } else if (Util.parseInt(remindTime) >= Util.parseInt(startTime)) {
                ToastUtils.shortgmsg(context, getString(R.string.remind_time_later_start_time));
            } else {
                isLegal = true;
            }
        }
        return isLegal;
    }

    /**
     * The progress dialog is dismissed in both the failure and the success callback, so it never
     * stays on screen after the request ends.
     */
    private void createMeeting() {
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        String url = ConstantUtils.meetingWithRoom;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // A cache expiry of zero keeps an earlier cached response from being reused.
        httpUtils.configCurrentHttpCacheExpiry(0);
        Util.putRequestParamsHeader(context, params);
        Map<String, Object> map = new HashMap<>();
        map.put("project_group_id", Util.getCurrentProject(context).project_group_id);
        map.put("title", et_title.getText().toString());
        map.put("content", et_content.getText().toString());
        // The selected ids are sent as numbers. Each string is converted with Util.parseInt in the
        // same order as it was selected.
        List<Integer> userIdList = new ArrayList<>();
        for (String userId : selectUserIdList) {
            userIdList.add(Util.parseInt(userId));
        }
        map.put("userids", userIdList);
        map.put("address", et_meeting_place.getText().toString());
        // start_time and end_time are the merged values made during validation, while date and
        // remind_time are the raw picks.
        map.put("start_time", startTime);
        map.put("date", dateTime);
        map.put("end_time", endTime);
        map.put("remind_time", remindTime);
        Gson gson = new Gson();
        try {
            // The body is the map serialised with Gson and sent as UTF-8 JSON. If the encoding
            // fails, the request is sent without that body.
            params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Util.printMap(map);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    // A missing errcode or a body that is not JSON throws JSONException, which is
                    // shown as the network error prompt.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    json.getString("msg");
                    // errcode is compared as a string. Any other value is passed to shortErrorMsg
                    // and the screen stays open so the user can retry.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, getString(R.string.create_success), true);
                        // Gives RESULT_OK to the activity that started this screen before closing.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
            }
        });
    }

    /**
     * Turns a "yyyy-MM-dd-HH-mm" string, read in the device's default time zone, into epoch
     * seconds as a string: the millisecond value divided by 1000, e.g. 1700000000123 gives
     * "1700000000". It returns null when the text does not parse.
     */
    public static String createTime(String time) {
        String newTime = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        Date date;
        try {
            date = formatter.parse(time);
            long ts = date.getTime();
            newTime = String.valueOf(ts / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newTime;
    }

    /**
     * Each call builds a new popup whose picker mode depends on the field: date mode, reminder
     * mode, or a time mode limited to quarter-hour minutes. Submit stores the shown value in the
     * matching field and label, clear sets it back to null, and cancel leaves it as it was.
     */
    private void showTimePicker(final MeetTimeType type) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        final TimePickerView tpv_base = view.findViewById(R.id.tpv_base);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        TextView tv_submit = view.findViewById(R.id.tv_submit);
        TextView tv_clear = view.findViewById(R.id.tv_clear);
        if (type == MeetTimeType.MEETING_DATE) {
            tpv_base.setPickerType(2);
        } else if (type == MeetTimeType.MEETING_REMIND_TIME) {
            tpv_base.setPickerType(3);
        } else {
            // Start and end times can only be chosen at 00, 15, 30 or 45 minutes past the hour.
            List<String> minuteList = new ArrayList<>();
            minuteList.add("00");
            minuteList.add("15");
            minuteList.add("30");
            minuteList.add("45");
            tpv_base.setMinuteData(minuteList);
            tpv_base.setPickerType(1);
        }
        // The field is seeded from the picker's initial time, so submitting without moving the
        // wheels still stores a value.
        currentSelectTime = TimeTools.createTime(tpv_base.getTime());
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                currentSelectTime = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == MeetTimeType.MEETING_DATE) {
                    dateTime = currentSelectTime;
                    tv_date.setText(TimeTools.parseTimeYmd(context, currentSelectTime));
                } else if (type == MeetTimeType.MEETING_REMIND_TIME) {
                    remindTime = currentSelectTime;
                    tv_reminder_time.setText(TimeTools.parseTimeYMDHM(context, currentSelectTime));
                } else {
                    // Start and end labels show only the hour and minute, taken from parts 3 and 4
                    // of the value. The full value is still kept in the field.
                    if (type == MeetTimeType.MEETING_START_TIME) {
                        startTime = currentSelectTime;
                        String[] arr = TimeTools.getTimeArr(currentSelectTime);
                        String showTimeStr = arr[3] + ":" + arr[4];
                        tv_start_time.setText(showTimeStr);
                    } else {
                        endTime = currentSelectTime;
                        String[] arr = TimeTools.getTimeArr(currentSelectTime);
                        String showTimeStr = arr[3] + ":" + arr[4];
                        tv_end_time.setText(showTimeStr);
                    }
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
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the start field also reaches this last branch, because only the date,
                // reminder and end types are checked explicitly.
                if (type == MeetTimeType.MEETING_DATE) {
                    tv_date.setText("");
                    dateTime = null;
                } else if (type == MeetTimeType.MEETING_REMIND_TIME) {
                    tv_reminder_time.setText("");
                    remindTime = null;
                } else if (type == MeetTimeType.MEETING_END_TIME) {
                    tv_end_time.setText("");
                    endTime = null;
                } else {
                    tv_start_time.setText("");
                    startTime = null;
                }
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed while the popup is open. The dismiss listener sets the alpha back
        // to 1 however the popup closes: submit, cancel, clear or a touch outside.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);// 设置view
        // A background drawable is set so that touches outside the popup and the back key can
        // dismiss it on older platform versions.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());// 设置背景
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);// 设置动画
        pw_timepicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MeetingNewActivity.this, 1f);
            }
        });
    }

}
