/*
 * Screen for adding a schedule node next to or under the current node and posting it as JSON to
 * the node-adding endpoint. onCreate reads the launching intent, binds views and listeners, then
 * sets which options show from the outline level and the standard flag. Clicks fill shared fields:
 * the level rows set add_type, the time popup sets start_date, end_date and expect_time, and two
 * child screens return a person in charge and a prerequisite list through onActivityResult.
 * updateSmFileNode checks these fields in a fixed order and builds the request body from them. On
 * errcode "200" it returns RESULT_OK to the caller and finishes.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmFile;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进度计划 ，添加节点 界面
 */
public class AddNoteActivity extends BaseActivity {
    private LinearLayout ll_same_level_top, ll_same_level_bottom, ll_child_level, ll_content;
    private TextView tv_same_level_top, tv_same_level_bottom, tv_child_level, tv_start_date, tv_end_date, tv_expect_time, tv_name, tv_complete,tv_add_people;
    private EditText et_note_name, et_notes,et_days;
    private ImageView iv_add_people;
    private RelativeLayout rl_person_liable, rl_add_note;
    private MyListView lv_before_task;
    /**
     * type, file_id, sm_id and outline_level come from the launching intent in fetchIntent.
     * user_id and user_name are set only by the person-picker result.
     */
    private String type, file_id, sm_id, outline_level,token,user_id,user_name;

    /**
     * add_type is "1" for child, "2" for same level above and "3" for same level below, as set in
     * onClick. start_date and end_date hold epoch seconds as strings. newTime is the picker's
     * current value. The initial "1" of is_standard is overwritten in fetchIntent before initData
     * reads it.
     */
    private String add_type, start_date, end_date, expect_time,cur_note_name,before_task,is_standard = "1",newTime;
    /**
     * ADD_NOTE and PERSON_LIABLE are request codes for startActivityForResult. START_TIME,
     * END_TIME and EXPECT_TIME only tell the time popup which field its result goes into.
     */
    private final int START_TIME = 1, END_TIME = 2, EXPECT_TIME = 3, ADD_NOTE = 4, PERSON_LIABLE = 5;
    private List<GetSmFile.File> files = new ArrayList<>();
    /**
     * The adapter reads the outer list field directly, so showing new rows means changing list and
     * then notifying or resetting the adapter.
     */
    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_add_note);
        // fetchIntent must run before initData, which parses outline_level and reads is_standard.
        // bindViews must run before bindListener and initData, because both use the view fields.
        fetchIntent();
        bindViews();
        bindListener();
        initData();
    }

    private void initData() {
        setBaseTitle(getString(R.string.add_node));
        lvAdapter = new LvAdapter();
        lv_before_task.setAdapter(lvAdapter);

        // outline_level must be a numeric string, or Integer.parseInt throws
        // NumberFormatException. At level 7 or deeper the child option is hidden but, being
        // INVISIBLE rather than GONE, still takes its space.
        if (Integer.parseInt(outline_level) >= 7) {//对子节点选项进行操作
            ll_child_level.setVisibility(View.INVISIBLE);
        } else {
            ll_child_level.setVisibility(View.VISIBLE);
        }
        // fetchIntent never leaves is_standard null, so in practice only "0" hides the
        // person-in-charge row and label. Any other value shows them.
        if (is_standard==null||is_standard!=null&&is_standard.equals("0")){//非标项目的添加隐藏负责人选项
            rl_person_liable.setVisibility(View.GONE);
            tv_add_people.setVisibility(View.GONE);
        }else {
            rl_person_liable.setVisibility(View.VISIBLE);
            tv_add_people.setVisibility(View.VISIBLE);
        }
    }

    private void bindListener() {
        // The activity is the listener for every view, and onClick dispatches by view id.
        ll_same_level_top.setOnClickListener(this);
        ll_same_level_bottom.setOnClickListener(this);
        ll_child_level.setOnClickListener(this);
        rl_person_liable.setOnClickListener(this);
        tv_start_date.setOnClickListener(this);
        tv_end_date.setOnClickListener(this);
        tv_expect_time.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        rl_add_note.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each level row first clears all three selections through chooseLevel and then selects
        // its own, so only one option looks selected. add_type carries that choice into the
        // request.
        switch (v.getId()) {
            case R.id.ll_same_level_bottom://同级下边
                chooseLevel();
                tv_same_level_bottom.setSelected(true);
                add_type = "3";
                break;
            case R.id.ll_same_level_top://同级上边
                chooseLevel();
                tv_same_level_top.setSelected(true);
                add_type = "2";
                break;
            case R.id.ll_child_level://子级
                chooseLevel();
                tv_child_level.setSelected(true);
                add_type = "1";
                break;
            case R.id.rl_person_liable://添加负责人

                // The chosen person comes back in onActivityResult under PERSON_LIABLE, as the
                // extras user_id and user_name.
                Intent person_intent = new Intent(context, NodeResponsiblePersonActivity.class);
                startActivityForResult(person_intent, PERSON_LIABLE);

                break;
            case R.id.tv_start_date://开始时间
                showTimePicker(START_TIME);
                break;
            case R.id.tv_end_date://结束时间
                showTimePicker(END_TIME);
                break;
            case R.id.tv_expect_time://期望时间
                showTimePicker(EXPECT_TIME);
                break;
            case R.id.rl_add_note://添加前置依赖
                // The dependency screen gets the file id and pager_type "2". Its result comes back
                // under ADD_NOTE as a serializable list in the "before_task" extra.
                Intent intent = new Intent(context, AddDependencyActivity.class);
                intent.putExtra("file_id", file_id);
                intent.putExtra("pager_type", "2");
                startActivityForResult(intent, ADD_NOTE);
                break;
            case R.id.tv_complete://完成
                updateSmFileNode();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves every field as it was. With RESULT_OK, data is expected
        // to be non-null.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_NOTE) {//添加前置依赖
                // The returned list replaces the current prerequisites instead of being merged
                // with them, so picking again drops the earlier choices.
                List<GetSmFile.File> newlist = (List<GetSmFile.File>) data.getSerializableExtra("before_task");
                list.clear();
                list.addAll(newlist);
                lvAdapter.notifyDataSetChanged();
                // The list view is made visible only for a non-empty result. An empty result does
                // not hide it here. The converted updata_before_tasks is cleared because it is
                // rebuilt from list on submit.
                if (list != null && list.size() > 0) {
                    lv_before_task.setVisibility(View.VISIBLE);
                    updata_before_tasks.clear();
                    lvAdapter = new LvAdapter();
                    lv_before_task.setAdapter(lvAdapter);
                }

            } else if (requestCode == PERSON_LIABLE) {//添加负责人
                // A later pick overwrites the name shown and the id sent. The add icon stays
                // hidden once any person has been chosen.
                user_id = data.getStringExtra("user_id");
                user_name = data.getStringExtra("user_name");
                tv_name.setText(user_name);
                iv_add_people.setVisibility(View.GONE);
            }
        }
    }

    //添加点击完成的接口
    private void updateSmFileNode() {
        // Checks run in the order add_type, start date, end date, expected time, name, notes. The
        // first missing value shows its toast and returns before any request is built, so the user
        // sees one message at a time.
        String url = ConstantUtils.addSmFileNode;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        Map<String,Object> map = new HashMap<>();
        map.put("type", type);
        map.put("file_id", file_id);
        if (add_type != null) {
            map.put("add_type", add_type);
        } else {
            ToastUtils.shortgmsg(context, getString(R.string.type_not_null));
            return;
        }
        // A new node is always sent with 0 percent work complete.
        map.put("percentage_work_complete", "0");
        if (start_date != null) {
            map.put("start_date", start_date);
        } else {
            ToastUtils.shortgmsg(context, getString(R.string.start_name_not_null));
            return;
        }
        if (end_date != null) {
            map.put("end_date", end_date);
        } else {
            ToastUtils.shortgmsg(context, getString(R.string.end_time_not_null));
            return;
        }
        if (expect_time!= null) {
            // The expected completion time is sent under the key except_end_time.
            map.put("except_end_time", expect_time);
        } else {
            ToastUtils.shortgmsg(context, getString(R.string.setting_finish_time));
            return;
        }
        if (!StringUtil.isNullOrEmpty(et_note_name.getText().toString())){
            map.put("task_name", et_note_name.getText().toString());
        }else {
            ToastUtils.shortgmsg(context, getString(R.string.node_name_not_null));
            return;
        }
        if (!StringUtil.isNullOrEmpty(et_notes.getText().toString())){
            map.put("notes", et_notes.getText().toString());
        }else {
            ToastUtils.shortgmsg(context, getString(R.string.no_description));
            return;
        }
        map.put("sm_id", sm_id);
        // The person in charge is optional. With no pick, for example when the row is hidden on
        // non-standard projects, charge_user_id is left out of the body.
        if (user_id != null) {
            map.put("charge_user_id", user_id);
        }
        if (list != null && list.size() > 0) {

            // Only entries that carry local_before_node are converted. For example, 3 picked tasks
            // with one lacking it send 2 prerequisites, and a list where none carry it sends an
            // empty before_task array.
            updata_before_tasks.clear();
            for (int i = 0; i < list.size(); i++) {
                BeforeTask beforeTask = new BeforeTask();
                if (list.get(i).local_before_node!=null){
                    beforeTask.seq = list.get(i).local_before_node.seq;
                    beforeTask.day = list.get(i).local_before_node.day;
                    beforeTask.depend_sm_id = list.get(i).local_before_node.depend_sm_id;
                    beforeTask.name = list.get(i).local_before_node.name;
                    beforeTask.task_type = list.get(i).local_before_node.task_type;
                    updata_before_tasks.add(beforeTask);
                }
            }

            // Gson serialises each BeforeTask by reflection, using its private field names as the
            // JSON keys.
            map.put("before_task", updata_before_tasks);
        }

        try {
            // If building the entity throws, the stack trace is printed and the POST is still
            // sent, without a body entity set.
            Gson gson = new Gson();
            String json = gson.toJson(map);
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The progress dialog is dismissed in both onSuccess and onFailure, so it cannot outlive
        // the request.
        Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.i("updateSmFileNode", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when errcode or msg is missing, so a success
                    // response must contain both keys. Only the string "200" counts as success.
                    String errcode = json.getString("errcode");
                    json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, getString(R.string.add_a_success), true);
                        // The caller receives RESULT_OK together with its own launching intent,
                        // with no extras added.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();


                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("updateSmFileNode", s.toString());
                dialog.dismiss();
            }
        });
    }

    /**
     * One prerequisite entry in the request body. Its fields are copied from the local_before_node
     * of a picked task in updateSmFileNode.
     */
    public class BeforeTask implements Serializable {
        private String task_type;
        private String seq;
        private String name;
        private String day;
        private String depend_sm_id;


    }

    //获取到的上一界面的信息
    private void fetchIntent() {
        Intent intent = getIntent();
        // Missing extras leave type, file_id, sm_id and outline_level null. token is read from
        // SpUtils with a null default.
        type = intent.getStringExtra("type");
        file_id = intent.getStringExtra("file_id");
        sm_id = intent.getStringExtra("sm_id");
        cur_note_name = intent.getStringExtra("task_name");
        outline_level = intent.getStringExtra("outline_level");
        token = SpUtils.getInstance(context).get("token",null);
        is_standard = intent.getStringExtra("is_standard");
        // A caller that does not pass is_standard gets the non-standard layout, with the person in
        // charge hidden.
        if (is_standard == null) {
            is_standard = "0";
        }
    }


    /**
     * Clearing all three level labels before selecting one keeps the level choice mutually
     * exclusive.
     */
    private void chooseLevel() {
        tv_same_level_top.setSelected(false);
        tv_same_level_bottom.setSelected(false);
        tv_child_level.setSelected(false);

    }

    /**
     * The casts must match the view types in activity_add_note. The fields stay null until this
     * method runs.
     */
    private void bindViews() {
        ll_same_level_top = (LinearLayout) findViewById(R.id.ll_same_level_top);
        tv_same_level_top = (TextView) findViewById(R.id.tv_same_level_top);
        ll_same_level_bottom = (LinearLayout) findViewById(R.id.ll_same_level_bottom);
        tv_same_level_bottom = (TextView) findViewById(R.id.tv_same_level_bottom);
        ll_child_level = (LinearLayout) findViewById(R.id.ll_child_level);
        tv_child_level = (TextView) findViewById(R.id.tv_child_level);
        et_note_name = (EditText) findViewById(R.id.et_note_name);
        iv_add_people = (ImageView) findViewById(R.id.iv_add_people);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        tv_expect_time = (TextView) findViewById(R.id.tv_expect_time);
        lv_before_task = (MyListView) findViewById(R.id.lv_before_task);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        rl_person_liable = (RelativeLayout) findViewById(R.id.rl_person_liable);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        rl_add_note = (RelativeLayout) findViewById(R.id.rl_add_note);
        et_notes = (EditText) findViewById(R.id.et_notes);
        tv_add_people = (TextView) findViewById(R.id.tv_add_people);
        et_days = (EditText) findViewById(R.id.et_days);
    }

    static class ViewHolder {

        //    条目viewHodler
        public TextView tv_expect_start_time, tv_expect_end_time, tv_task_name, tv_actual_start_time, tv_actual_end_time, tv_sb_progress, tv_rely_on,
                tv_task_status, tv_cycle, tv_type, tv_day, tv_level;
        public SeekBar sb_plan;
        public View v_point;
        public ImageView iv_bottom_line;
        public ImageView iv_center_line;
        public ImageView iv_task_list;
        public ImageView iv_top_line;
        public ImageView iv_pb_task;
        public LinearLayout ll_item_content;
        public ImageView iv_menu;
    }

    /**
     * updata_before_tasks is rebuilt from list on every submit. list holds the prerequisites
     * returned by the dependency screen and backs LvAdapter.
     */
    private List<BeforeTask> updata_before_tasks = new ArrayList<>();
    private List<GetSmFile.File> list = new ArrayList<>();
    //    显示时间的dialog
    private void showTimePicker(final int type) {
        // newTime is reset to midnight today each time the popup opens, so confirming without
        // moving the picker picks today. The null branches below run only if createTime returns
        // null.
        newTime = TimeTools.createTime(TimeTools.getCurTime().substring(0, 11) + " 00:00:00");
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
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
            public void onClick(View v) {

                // The start date is set to 00:00:00 of the chosen day and the end date to
                // 23:59:59. A single day gives 86399 seconds, which divided by 86400 is 0, plus
                // one is 1 day. Monday's start to Wednesday's end gives 259199 seconds, which is
                // 2, plus one is 3 days.
                if (type == START_TIME) {//开始   时间显示  “TV_年_月_日”，上传服务器  “秒表示的时间”
                    if (newTime != null) {
                        tv_start_date.setText(TimeTools.parseTimeYmd(context, newTime));
                        String startDate =  TimeTools.parseNodeYmd(context, newTime)+ " 00:00:00";
                        start_date = TimeTools.createTime(startDate) + "";
                    } else {
                        start_date = TimeTools.createTime(TimeTools.getNewCurTime().substring(0, 11) + " 00:00:00");
                        tv_start_date.setText(TimeTools.getCurTime().substring(0, 11));

                    }
                    if ((end_date != null) && (start_date != null)) {
                        // The day count is recomputed only once both dates are set.
                        // Integer.parseInt limits the timestamps to the int range.
                        int day = (Integer.parseInt(end_date) - Integer.parseInt(start_date)) / 86400 + 1;

                        et_days.setText("" + day);

                    }
                } else if (type == END_TIME) {

                    // The same steps as for the start date, except that the time is pinned to the
                    // last second of the day.
                    if (newTime != null) {
                        tv_end_date.setText(TimeTools.parseTimeYmd(context, newTime));
                        String endDate = TimeTools.parseNodeYmd(context, newTime) + " 23:59:59";
                        end_date = TimeTools.createTime(endDate) + "";
                    } else {
                        end_date = TimeTools.createTime(TimeTools.getNewCurTime().substring(0, 11) + " 23:59:59");
                        tv_end_date.setText(TimeTools.getCurTime().substring(0, 11));

                    }
                    if ((end_date != null) && (start_date != null)) {
                        int day = (Integer.parseInt(end_date) - Integer.parseInt(start_date)) / 86400 + 1;
                        et_days.setText("" + day);
                        Log.i("day", day + "");
                    }
                } else {
                    // The expected time keeps the picker value as it is, without pinning it to a
                    // day boundary. Only the first 10 characters of the formatted date are shown.
                    if (newTime != null) {
                        expect_time = newTime;
                        tv_expect_time.setText(TimeTools.parseTimeYmd(context, newTime).substring(0, 10));
                    } else {
                        expect_time = TimeTools.createTime(TimeTools.getNewCurTime().substring(0, 11) + " 00:00:00");
                        tv_expect_time.setText(TimeTools.getCurTime().substring(0, 11));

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
                //清空开始  结束时间

                if (type == START_TIME || type == END_TIME) {
                    tv_start_date.setText("");
                    tv_end_date.setText("");
                    start_date = null;
                    end_date = null;
                } else {//清空期望完成时间
                    tv_expect_time.setText(getString(R.string.setting_finish_time));
                    expect_time = null;
                }
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed to 0.7 alpha while the popup is open. Every close path goes through
        // dismiss, which fires the listener that restores it to 1.
        Util.setScreenAlpha(AddNoteActivity.this, 0.7f);
        pw_timepicker.setContentView(view);
        // Together with focusable and outside-touchable, a non-null background lets a tap outside
        // the popup, or Back, close it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_content, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddNoteActivity.this, 1f);
            }
        });
    }

    /**
     * Shows the picked prerequisites read-only. Its rows come straight from the outer list field.
     */
    private class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their holder in the view tag, so the findViewById lookups run
            // only when a row is first inflated.
            final NodeDetailActivity.ViewHolder holder;
            if (convertView == null) {
                holder = new NodeDetailActivity.ViewHolder();
                convertView = View.inflate(context, R.layout.item_add_note_apply, null);
                holder.tv_expect_start_time = (TextView) convertView.findViewById(R.id.tv_expect_start_time);
                holder.tv_expect_end_time = (TextView) convertView.findViewById(R.id.tv_expect_end_time);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
                holder.tv_sb_progress = (TextView) convertView.findViewById(R.id.tv_sb_progress);
                holder.iv_pb_task = (ImageView) convertView.findViewById(R.id.iv_pb_task);
                holder.tv_task_status = (TextView) convertView.findViewById(R.id.tv_task_status);
                holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
                holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
                convertView.setTag(holder);
            } else {
                holder = (NodeDetailActivity.ViewHolder) convertView.getTag();
            }

            // The seek bar is looked up on every call and disabled, so it only shows progress. A
            // null percentage shows as 0, while a non-numeric one makes parseInt throw.
            SeekBar sb_plan = (SeekBar) convertView.findViewById(R.id.sb_plan);
            sb_plan.setEnabled(false);
            if (list.get(position).percentage_work_complete != null) {
                sb_plan.setProgress(Integer.parseInt(list.get(position).percentage_work_complete));
            } else {
                sb_plan.setProgress(0);
            }

            // Dates are epoch-second strings formatted as BAR_YMD. A missing date clears the text,
            // so a recycled row does not show an old value.
            if (list.get(position).start_date != null) {
                holder.tv_expect_start_time.setText(TimeTools.parseTime(context, list.get(position).start_date, TimeTools.BAR_YMD));
            } else {
                holder.tv_expect_start_time.setText("");
            }
            if (list.get(position).end_date != null) {
                holder.tv_expect_end_time.setText(TimeTools.parseTime(context, list.get(position).end_date, TimeTools.BAR_YMD));
            } else {
                holder.tv_expect_end_time.setText("");
            }

            holder.tv_task_name.setText(list.get(position).task_name);
            holder.tv_sb_progress.setText(list.get(position).percentage_work_complete + "%");
            // Dependency type and lag days come from local_before_node, which the dependency
            // screen fills. Without it both fields are blanked.
            if (list.get(position).local_before_node != null && list.get(position).local_before_node.task_type != null) {
                holder.tv_type.setText(list.get(position).local_before_node.task_type);
            } else {
                holder.tv_type.setText("");
            }
            if (list.get(position).local_before_node != null && list.get(position).local_before_node.day != null) {
                holder.tv_day.setText(list.get(position).local_before_node.day+getString(R.string.days));
            } else {
                holder.tv_day.setText("");
            }


            holder.tv_level.setText(list.get(position).number);
//            计算周期
            if (list.get(position).end_date != null && list.get(position).start_date != null) {

                int end_date = Integer.parseInt(list.get(position).end_date);
                int start_date = Integer.parseInt(list.get(position).start_date);
                // Integer division drops a partial last day, plus one for the inclusive end, so
                // dates 172800 seconds apart show 3 days.
                holder.tv_cycle.setText(((end_date - start_date) / 86400 + 1) + getString(R.string.days));
            }

            String task_status = "";
            // ahead_or_lag "0" means not started, "1" ahead by befor_day days, "2" on schedule and
            // "3" delayed by befor_day days. Any other value or null leaves the status empty, and
            // only "1" and "3" show an icon.
            if (list.get(position).ahead_or_lag != null && list.get(position).ahead_or_lag.equals("0")) {
                //未开始
                task_status = getString(R.string.no_started);
                holder.iv_pb_task.setVisibility(View.GONE);

            } else if ("1".equals(list.get(position).ahead_or_lag)) {//提前
                task_status = getString(R.string.advance) + list.get(position).befor_day + getString(R.string.days);
                holder.iv_pb_task.setVisibility(View.VISIBLE);
                holder.iv_pb_task.setImageDrawable(getResources().getDrawable(R.drawable.acc_plan_before));

            } else if ("2".equals(list.get(position).ahead_or_lag)) {//按期
                task_status = getString(R.string.normal);
                holder.iv_pb_task.setVisibility(View.GONE);

            } else if ("3".equals(list.get(position).ahead_or_lag)) {//延期
                task_status = getString(R.string.delay) + list.get(position).befor_day + getString(R.string.days);
                holder.iv_pb_task.setVisibility(View.VISIBLE);
                holder.iv_pb_task.setImageDrawable(getResources().getDrawable(R.drawable.acc_plan_behind));

            } else {
                holder.iv_pb_task.setVisibility(View.GONE);

            }

            holder.tv_task_status.setText(task_status);

            return convertView;
        }
    }
}
