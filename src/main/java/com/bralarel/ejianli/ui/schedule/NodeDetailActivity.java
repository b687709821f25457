/*
 * Shows one schedule node, loaded by the sm_id passed in the intent, and lets its creator edit it
 * and save it back. onCreate reads the intent and preferences, binds views and listeners, locks
 * the inputs, then getData fetches the node and parseData fills the screen. Editing is unlocked
 * through onRight1Click. Dates are set in a bottom popup, dependencies and the responsible person
 * come back through onActivityResult, and tv_complete posts everything as JSON. The fields
 * start_date, end_date, except_end_time, charge_user_id and beforeTasks carry the edited state
 * between these steps.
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
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmFile;
import com.bralarel.ejianli.bean.GetSmFileNode;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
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
 * The screen is read-only until the title's right button calls onRight1Click. That button gets an
 * icon only when the loaded node's user_id equals the user_id stored in SpUtils.
 */
public class NodeDetailActivity extends BaseActivity {
    private LinearLayout ll_content;
    private EditText et_note_name;
    private LinearLayout ll_person_liable;
    private ImageView iv_add_people;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private TextView tv_expect_time;
    private EditText et_notes;
    private MyListView lv_before_task;
    private LinearLayout ll_add_reply_on;
    private ImageView iv_add_note;
    private TextView tv_person_liable;
    private TextView tv_complete;
    private TextView tv_create_user_name;
    private TextView tv_person_liable_desc;
    private ScrollView sv_node_detail;
    private String sm_id;
    private String is_standard;
    private String token;
    private String localuserid;
    private GetSmFileNode getSmFileNode;
    /**
     * START_TIME, END_TIME and EXPECT_TIME tell showTimePicker which value to write. ADD_NOTE and
     * PERSON_LIABLE are request codes, matched again in onActivityResult.
     */
    private final int START_TIME = 1;
    private final int END_TIME = 2;
    private final int EXPECT_TIME = 3;
    private final int ADD_NOTE = 4;
    private final int PERSON_LIABLE = 5; //负责人
    /**
     * The date fields hold timestamp strings. The day arithmetic here divides their difference by
     * 86400, so they are treated as seconds. A null value means unset and is left out of the save
     * request.
     */
    private String start_date, end_date, except_end_time, notes, task_name;
    private String actual_start;
    private String actual_end;
    private String before_task;
    private LvAdapter lvAdapter;
    private String charge_user_id;
    private String charge_user_name;
    /**
     * Rows shown by LvAdapter. The list is replaced by the server list in parseData or rebuilt
     * from the picker result in onActivityResult, and converted to request objects on save.
     */
    private List<GetSmFileNode.BeforeTask> beforeTasks = new ArrayList<>();
    /**
     * Request-shaped copy of beforeTasks. It is rebuilt in compileSmFileNode just before
     * serialization.
     */
    private List<BeforeTask> updata_before_tasks = new ArrayList<>();// 更新需要接的数据
    private TextView tv_limit_time;
    private String newTime;//转换并且添加生的时分秒的时间戳

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: fetchIntent must supply sm_id and token before getData, and bindViews
        // must run before bindListener and initData touch the views.
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_node_detail);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    private void bindListener() {
        tv_complete.setOnClickListener(this);
        tv_start_date.setOnClickListener(this);
        tv_end_date.setOnClickListener(this);
        tv_expect_time.setOnClickListener(this);
        iv_add_note.setOnClickListener(this);
        ll_person_liable.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without RESULT_OK, such as a back press in the child screen, leave the current
        // state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_NOTE) {
                // AddDependencyActivity returns the chosen files as a serializable list. This cast
                // assumes that list type.
                List<GetSmFile.File> result = (List<GetSmFile.File>) data.getSerializableExtra("before_task");
                if (result != null) {
                    // An empty or missing result keeps the previous dependency list. Only a
                    // non-empty pick replaces it.
                    if (result.size() > 0) {
                        lv_before_task.setVisibility(View.VISIBLE);
                        // Both lists are cleared so the new selection replaces the old one rather
                        // than appending to it.
                        beforeTasks.clear();
                        updata_before_tasks.clear();
                        for (int i = 0; i < result.size(); i++) {
                            // Creating this inner-class instance needs the loaded getSmFileNode.
                            // The add button that leads here also reads its file_id.
                            GetSmFileNode.BeforeTask beforeTask = getSmFileNode.new BeforeTask();
                            beforeTask.file_id = result.get(i).file_id;
                            beforeTask.sm_id = result.get(i).sm_id;
                            beforeTask.percentage_work_complete = result.get(i).percentage_work_complete;
                            beforeTask.start_date = result.get(i).start_date;
                            beforeTask.end_date = result.get(i).end_date;
                            beforeTask.task_name = result.get(i).task_name;
                            beforeTask.actual_end = result.get(i).actual_end;
                            beforeTask.number = result.get(i).number;
                            beforeTask.ahead_or_lag = result.get(i).ahead_or_lag;
                            beforeTask.befor_day = result.get(i).befor_day;
                            beforeTask.seq = result.get(i).seq;
                            // task_type and day come from the nested local_before_node and default
                            // to "". A picked row therefore never shows null, and never sends null
                            // for these two values.
                            if (result.get(i).local_before_node != null && result.get(i).local_before_node.task_type != null) {
                                beforeTask.task_type = result.get(i).local_before_node.task_type;
                            } else {
                                beforeTask.task_type = "";
                            }
                            if (result.get(i).local_before_node != null && result.get(i).local_before_node.day != null) {
                                beforeTask.day = result.get(i).local_before_node.day;
                            } else {
                                beforeTask.day = "";
                            }
                            beforeTasks.add(beforeTask);
                        }
                        // A new adapter is set instead of notifying the old one, because parseData
                        // may have pointed beforeTasks at the server's list object.
                        lvAdapter = new LvAdapter();
                        lv_before_task.setAdapter(lvAdapter);
                    }
                }
            } else if (requestCode == PERSON_LIABLE) {
                // The returned id is kept as a string here and converted to an integer only when
                // saved.
                charge_user_id = data.getStringExtra("user_id");
                charge_user_name = data.getStringExtra("user_name");
                tv_person_liable.setText(charge_user_name);
                // The add-person icon and the name text share one slot, so showing the name hides
                // the icon.
                iv_add_people.setVisibility(View.GONE);
                tv_person_liable.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_start_date:
                //开始时间
                showTimePicker(START_TIME);
                break;
            case R.id.tv_end_date:
                //结束时间
                showTimePicker(END_TIME);
                break;
            case R.id.tv_expect_time:
                Log.i("tv_expect_time", "tv_expect_time");
                //预计完成时间
                showTimePicker(EXPECT_TIME);
                break;
            case R.id.tv_complete:
                //完成
                //如果结束时间不晚于开始时间就弹吐司
                if (end_date != null && start_date != null
                        && Long.parseLong(end_date) <= Long.parseLong(start_date)) {
                    ToastUtils.shortgmsg(this, getString(R.string.end_time_not_small_start_time));
                    return;
                }
                compileSmFileNode();
                break;
            case R.id.ll_person_liable:
                //负责人
                Intent person_intent = new Intent(context, NodeResponsiblePersonActivity.class);
                startActivityForResult(person_intent, PERSON_LIABLE);
                break;
            case R.id.iv_add_note:
                //添加前置任务
                Intent intent = new Intent(context, AddDependencyActivity.class);
                // The node's file_id lets the dependency picker list tasks from the same file. The
                // literal pager_type is passed through as given.
                intent.putExtra("file_id", getSmFileNode.file_id);
                intent.putExtra("pager_type", "2");
                startActivityForResult(intent, ADD_NOTE);
                break;
        }
    }

    /**
     * 完成编辑。
     */
    private void compileSmFileNode() {
        String url = ConstantUtils.compileSmFileNode;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        Map<String, Object> map = new HashMap<>();
        // sm_id is sent as a number, so a non-numeric sm_id throws NumberFormatException before
        // any request is made.
        map.put("sm_id", Integer.parseInt(sm_id));
        // A blank name is left out of the request, so it cannot clear the task name on the server.
        if (!StringUtil.isNullOrEmpty(et_note_name.getText().toString())) {
            map.put("task_name", et_note_name.getText().toString());
        }
        // notes is always sent, as "" when blank, so clearing the notes box does reach the server.
        if (!StringUtil.isNullOrEmpty(et_notes.getText().toString())) {
            map.put("notes", et_notes.getText().toString());
        } else {
            map.put("notes", "");
        }
        // An empty list sends no before_task key at all. Removing every dependency is therefore
        // not expressible from this screen.
        if (beforeTasks != null && beforeTasks.size() > 0) {
            updata_before_tasks.clear();
            for (int i = 0; i < beforeTasks.size(); i++) {
                BeforeTask beforeTask = new BeforeTask();
                beforeTask.seq = beforeTasks.get(i).seq;
                beforeTask.day = beforeTasks.get(i).day;
                // The dependency's own sm_id becomes depend_sm_id in the request.
                beforeTask.depend_sm_id = beforeTasks.get(i).sm_id;
                beforeTask.name = beforeTasks.get(i).task_name;
                beforeTask.task_type = beforeTasks.get(i).task_type;
                updata_before_tasks.add(beforeTask);
            }
            map.put("before_task", updata_before_tasks);
        }
        // Dates cleared in the picker are null and are left out here, not sent as empty values.
        if (start_date != null) {
            map.put("start_date", start_date);
        }
        if (end_date != null) {
            map.put("end_date", end_date);
        }
        if (except_end_time != null) {
            map.put("except_end_time", except_end_time);
        }
        if (charge_user_id != null) {
            map.put("charge_user_id", Integer.parseInt(charge_user_id));
        }
        try {
            // Gson writes BeforeTask's private fields by reflection, so the JSON keys are exactly
            // name, seq, day, depend_sm_id and task_type.
            Gson gson = new Gson();
            String json = gson.toJson(map);
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // errcode "200" means success. The activity returns RESULT_OK with its
                    // original intent so the caller can refresh, then closes.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, getString(R.string.save_success), true);
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        NodeDetailActivity.this.finish();
                    } else {
                        // Any other errcode is passed to shortErrorMsg, which picks the message to
                        // show.
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        });
    }

    private void initData() {
        // Every input starts disabled or non-clickable, and the add-dependency row and the save
        // button start hidden. onRight1Click reverses all of this.
        setBaseTitle(getString(R.string.node_details));
        et_note_name.setEnabled(false);
        tv_start_date.setClickable(false);
        tv_end_date.setClickable(false);
        tv_expect_time.setClickable(false);
        et_notes.setEnabled(false);
        ll_person_liable.setEnabled(false);
        ll_add_reply_on.setVisibility(View.GONE);
        tv_complete.setVisibility(View.GONE);
        // The responsible-person row exists only for nodes opened with is_standard "1". parseData
        // and onRight1Click apply the same rule again.
        if (!"1".equals(is_standard)) {
            ll_person_liable.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Re-enables everything initData locked. Nodes owned by someone else had their click
        // handling turned off in parseData.
        tv_start_date.setClickable(true);
        tv_end_date.setClickable(true);
        tv_expect_time.setClickable(true);
        et_note_name.setEnabled(true);
        et_notes.setEnabled(true);
        ll_person_liable.setEnabled(true);
        ll_add_reply_on.setVisibility(View.VISIBLE);
        tv_complete.setVisibility(View.VISIBLE);
        // Shows the add-person icon even when a person is already set, so a new one can be picked.
        iv_add_people.setVisibility(View.VISIBLE);
        // parseData hides tv_expect_time when the node has no expected date. It must be visible
        // here so that a date can be chosen.
        tv_expect_time.setVisibility(View.VISIBLE);
        if (is_standard != null && is_standard.equals("1")) {
            ll_person_liable.setVisibility(View.VISIBLE);
            tv_person_liable_desc.setVisibility(View.VISIBLE);
        } else {
            ll_person_liable.setVisibility(View.GONE);
            tv_person_liable_desc.setVisibility(View.GONE);
        }

    }

    private void getData() {
        String getSmFileNodeUrl = ConstantUtils.getSmFileNode;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Authorization uses the token read from SpUtils in fetchIntent.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("sm_id", sm_id);
        // loadStart, loadSuccess, loadNoData and loadNonet switch the BaseActivity page between
        // loading, content, empty and network-error states.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, getSmFileNodeUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getSmFileNode", responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // Here msg is itself a JSON string, which is parsed into GetSmFileNode. Any
                    // other errcode shows the empty state.
                    if (errcode.equals("200")) {
                        getSmFileNode = JsonUtils.ToGson(msg, GetSmFileNode.class);
                        parseData();
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }

    private void parseData() {
        et_note_name.setText(getSmFileNode.task_name);
        if (getSmFileNode.start_date != null) {
            // The server dates are copied into the edit fields, so saving without touching the
            // pickers resends the same dates.
            start_date = getSmFileNode.start_date;
            tv_start_date.setText(TimeTools.parseTime(context, getSmFileNode.start_date, TimeTools.BAR_YMD));
        }
        if (getSmFileNode.end_date != null) {
            end_date = getSmFileNode.end_date;
            tv_end_date.setText(TimeTools.parseTime(context, getSmFileNode.end_date, TimeTools.BAR_YMD));
        }
        if (getSmFileNode.end_date != null && getSmFileNode.start_date != null) {
            // The duration is rounded to whole days. For example, start 0 and end 172799 gives
            // 172799/86400.0 ≈ 1.99998, which rounds to 2. These values go through
            // Integer.parseInt, unlike the Long check in onClick.
            int start_data = Integer.parseInt(getSmFileNode.start_date);
            int end_data = Integer.parseInt(getSmFileNode.end_date);
            tv_limit_time.setText((Math.round((end_data - start_data) / (24 * 60 * 60.00))) + getString(R.string.days));
        }
        if (getSmFileNode.except_end_time != null) {
            tv_expect_time.setText(TimeTools.parseTime(context, getSmFileNode.except_end_time, TimeTools.ZI_YMD));
        } else {
            // With no expected date, the view keeps its layout space but is invisible.
            // onRight1Click shows it again.
            tv_expect_time.setVisibility(View.INVISIBLE);
        }
        tv_person_liable.setText(getSmFileNode.charge_user_name);
        // The adapter is created only when the server list is non-empty. Otherwise the list view
        // has no adapter.
        if (getSmFileNode.beforeTasks != null && getSmFileNode.beforeTasks.size() > 0) {
            beforeTasks = getSmFileNode.beforeTasks;
            lvAdapter = new LvAdapter();
            lv_before_task.setAdapter(lvAdapter);
        }
        // This condition reduces to user_id being non-null and equal to localuserid. A null stored
        // user id therefore also takes the read-only branch.
        if (getSmFileNode.user_id != null && (getSmFileNode.user_id == null || getSmFileNode.user_id.equals(localuserid))) {
            if (getSmFileNode.user_id != null && getSmFileNode.user_id.equals(localuserid)) {
                setRight1ResouceId(R.drawable.edit_node_detail);
            }
        } else {
            // For nodes the user does not own, the controls stop responding to clicks and the
            // title's right icon is cleared with resource 0.
            tv_complete.setClickable(false);
            tv_start_date.setClickable(false);
            tv_end_date.setClickable(false);
            tv_expect_time.setClickable(false);
            iv_add_note.setClickable(false);
            tv_person_liable.setClickable(false);
            ll_person_liable.setClickable(false);
            setRight1ResouceId(0);
        }
        tv_create_user_name.setText(getSmFileNode.create_user_name);
        // A known responsible person replaces the add icon with the name, the same way
        // onActivityResult does.
        if (getSmFileNode.charge_user_name != null) {
            tv_person_liable.setText(getSmFileNode.charge_user_name);
            iv_add_people.setVisibility(View.GONE);
            tv_person_liable.setVisibility(View.VISIBLE);
        }
        if (is_standard != null && is_standard.equals("1")) {
            ll_person_liable.setVisibility(View.VISIBLE);
            tv_person_liable_desc.setVisibility(View.VISIBLE);
        } else {
            ll_person_liable.setVisibility(View.GONE);
            tv_person_liable_desc.setVisibility(View.GONE);
        }
        if (getSmFileNode.notes != null) {
            et_notes.setText(getSmFileNode.notes);
        }
    }

    private void bindViews() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        et_note_name = (EditText) findViewById(R.id.et_note_name);
        ll_person_liable = (LinearLayout) findViewById(R.id.ll_person_liable);
        iv_add_people = (ImageView) findViewById(R.id.iv_add_people);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        tv_expect_time = (TextView) findViewById(R.id.tv_expect_time);
        et_notes = (EditText) findViewById(R.id.et_notes);
        lv_before_task = (MyListView) findViewById(R.id.lv_before_task);
        ll_add_reply_on = (LinearLayout) findViewById(R.id.ll_add_reply_on);
        iv_add_note = (ImageView) findViewById(R.id.iv_add_note);
        tv_person_liable = (TextView) findViewById(R.id.tv_person_liable);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_create_user_name = (TextView) findViewById(R.id.tv_create_user_name);
        tv_person_liable_desc = (TextView) findViewById(R.id.tv_person_liable_desc);
        sv_node_detail = (ScrollView) findViewById(R.id.sv_node_detail);
        tv_limit_time = (TextView) findViewById(R.id.tv_limit_time);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        sm_id = intent.getStringExtra("sm_id");
        Log.i("sm_id", sm_id);
        is_standard = intent.getStringExtra("is_standard");
        token = SpUtils.getInstance(context).get("token", null);
        localuserid = SpUtils.getInstance(context).get("user_id", null);
    }

    /**
     * 用户前置任务的列表adapter
     */
    private class LvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the activity's beforeTasks field directly. Replacing that field without
            // setting a new adapter would leave this adapter reading the new list without being
            // notified.
            return beforeTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return beforeTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Child views are looked up once per inflated row and kept in the tag. Recycled rows
            // reuse them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_add_note_apply, null);
                holder.tv_expect_start_time = (TextView) convertView.findViewById(R.id.tv_expect_start_time);
                holder.tv_expect_end_time = (TextView) convertView.findViewById(R.id.tv_expect_end_time);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
                holder.tv_sb_progress = (TextView) convertView.findViewById(R.id.tv_sb_progress);
                holder.iv_pb_task = (ImageView) convertView.findViewById(R.id.iv_pb_task);
                holder.tv_task_status = (TextView) convertView.findViewById(R.id.tv_task_status);
                holder.rl_item_content = (RelativeLayout) convertView.findViewById(R.id.rl_item_content);
                holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
                holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The SeekBar is looked up on every bind and disabled, so it only displays progress.
            // percentage_work_complete must be an integer string.
            SeekBar sb_plan = (SeekBar) convertView.findViewById(R.id.sb_plan);
            sb_plan.setEnabled(false);
            if (beforeTasks.get(position).percentage_work_complete != null) {
                sb_plan.setProgress(Integer.parseInt(beforeTasks.get(position).percentage_work_complete));
            } else {
                sb_plan.setProgress(0);
            }
            // Every branch sets a text, including "", so a recycled row never shows data left from
            // a previous position.
            if (beforeTasks.get(position).start_date != null) {
                holder.tv_expect_start_time.setText(TimeTools.parseTime(context, beforeTasks.get(position).start_date, TimeTools.BAR_YMD));
            } else {
                holder.tv_expect_start_time.setText("");
            }
            if (beforeTasks.get(position).end_date != null) {
                holder.tv_expect_end_time.setText(TimeTools.parseTime(context, beforeTasks.get(position).end_date, TimeTools.BAR_YMD));
            } else {
                holder.tv_expect_end_time.setText("");
            }
            holder.tv_task_name.setText(beforeTasks.get(position).task_name);
            if (beforeTasks.get(position).percentage_work_complete != null) {
                holder.tv_sb_progress.setText(beforeTasks.get(position).percentage_work_complete + "%");
            } else {
                holder.tv_sb_progress.setText("");
            }
            if (beforeTasks.get(position).task_type != null) {
                holder.tv_type.setText(beforeTasks.get(position).task_type);
            } else {
                holder.tv_type.setText("");
            }
            if (beforeTasks.get(position).day != null) {
                holder.tv_day.setText(beforeTasks.get(position).day + getString(R.string.days));
            } else {
                holder.tv_day.setText("");
            }
            holder.tv_level.setText(beforeTasks.get(position).number);
            // The cycle length uses the same rounding as parseData. For example, 86399 seconds
            // gives round(0.99998) = 1 day.
            if (beforeTasks.get(position).end_date != null && beforeTasks.get(position).start_date != null) {
                int end_date = Integer.parseInt(beforeTasks.get(position).end_date);
                int start_date = Integer.parseInt(beforeTasks.get(position).start_date);
                holder.tv_cycle.setText(Math.round((end_date - start_date) / (24 * 60 * 60.00)) + getString(R.string.days));
            } else {
                holder.tv_cycle.setText("");
            }
            String task_status;
            // ahead_or_lag codes: "0", "1", "2" and "3". Only "1" and "3" show an icon and append
            // befor_day days. Null or unknown codes blank the status and hide the icon, which
            // resets recycled rows.
            if (beforeTasks.get(position).ahead_or_lag != null && beforeTasks.get(position).ahead_or_lag.equals("0")) {
                //未开始
                task_status = getString(R.string.no_started);
                holder.iv_pb_task.setVisibility(View.GONE);
            } else if ("1".equals(beforeTasks.get(position).ahead_or_lag)) {
                //提前
                task_status = getString(R.string.advance) + beforeTasks.get(position).befor_day + getString(R.string.days);
                holder.iv_pb_task.setVisibility(View.VISIBLE);
                holder.iv_pb_task.setImageDrawable(getResources().getDrawable(R.drawable.acc_plan_before));
            } else if ("2".equals(beforeTasks.get(position).ahead_or_lag)) {
                //正常
                task_status = getString(R.string.normal);
                holder.iv_pb_task.setVisibility(View.GONE);
            } else if ("3".equals(beforeTasks.get(position).ahead_or_lag)) {
                //延迟
                task_status = getString(R.string.delay) + beforeTasks.get(position).befor_day + getString(R.string.days);
                holder.iv_pb_task.setVisibility(View.VISIBLE);
                holder.iv_pb_task.setImageDrawable(getResources().getDrawable(R.drawable.acc_plan_behind));
            } else {
                task_status = "";
                holder.iv_pb_task.setVisibility(View.GONE);
            }
            holder.tv_task_status.setText(task_status);

            return convertView;
        }
    }

    /**
     * Holds a row's child views. It is stored as the row's tag and reused when the list recycles
     * that row.
     */
    static class ViewHolder {
        public TextView tv_task_name;
        public SeekBar sb_plan;
        public View v_point;
        public TextView tv_expect_start_time;
        public TextView tv_expect_end_time;
        public TextView tv_type;
        public ImageView iv_pb_task;
        public TextView tv_day;
        public TextView tv_level;
        public ImageView iv_task_list;
        public ImageView iv_menu;
        public TextView tv_sb_progress;
        public TextView tv_task_status;
        public RelativeLayout rl_item_content;
        public TextView tv_cycle;
    }

    /**
     * 显示选择期娶时间
     */
    private void showTimePicker(final int type) {
        // A new popup is built on each call. Its listeners capture type, so one picker writes only
        // the value it was opened for.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // Clearing newTime before showing makes submit fall back to the current day unless the
        // wheel is moved.
        newTime = null;
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // newTime is a field that changes only when the wheel moves. It is cleared each
                // time a picker opens, so the current-day fallback on submit applies only while
                // it is still null.
                newTime = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == START_TIME) {
                    if (newTime != null) {
                        tv_start_date.setText(TimeTools.parseTimeYmd(context, newTime));
                        // Start dates are moved to 00:00:00 of the picked day, and end dates to
                        // 23:59:59, so the range covers whole days.
                        String startDate = TimeTools.parseNodeYmd(context, newTime) + " 00:00:00";
                        start_date = TimeTools.createTime(startDate) + "";
                    } else {
                        // The fallback takes the first 11 characters of the current time string as
                        // the date part and appends the start of day.
                        start_date = TimeTools.createTime(TimeTools.getNewCurTime().substring(0, 11) + " 00:00:00");
                        tv_start_date.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                    if (end_date != null && start_date != null) {
                        // The inclusive day count is computed by integer division plus one. For
                        // example, start S and end S+259199 gives 259199/86400 = 2, plus 1, so 3
                        // days.
                        int days = (Integer.parseInt(end_date) - Integer.parseInt(start_date)) / 86400 + 1;
                        tv_limit_time.setText(days + "");
                    }
                } else if (type == END_TIME) {
                    if (newTime != null) {
                        tv_end_date.setText(TimeTools.parseTimeYmd(context, newTime));
                        String endDate = TimeTools.parseNodeYmd(context, newTime) + " 23:59:59";
                        end_date = TimeTools.createTime(endDate) + "";
                    } else {
                        end_date = TimeTools.createTime(TimeTools.getNewCurTime().substring(0, 11) + " 23:59:59");
                        tv_end_date.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                    if (end_date != null && start_date != null) {
                        int days = (Integer.parseInt(end_date) - Integer.parseInt(start_date)) / 86400 + 1;
                        tv_limit_time.setText(days + "");
                        Log.i("day", days + "");
                    }
                } else {
                    if (newTime != null) {
                        tv_expect_time.setText(TimeTools.parseTimeYmd(context, newTime));
                        // The expected time keeps the picker's value unchanged, not moved to the
                        // start or end of the day.
                        except_end_time = newTime;
                    } else {
                        // Without a wheel change, the expected time is the full current time,
                        // while the label shows only its first 11 characters.
                        except_end_time = TimeTools.createTime(TimeTools.getCurTime());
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
                // Clearing either start or end clears both, so the range is never left half set.
                // Both then become null and are left out of the save.
                if (type == START_TIME || type == END_TIME) {
                    tv_start_date.setText("");
                    tv_end_date.setText("");
                    start_date = null;
                    end_date = null;
                } else {
                    // Clearing the expected time restores the prompt text, and the null value is
                    // left out of the save.
                    tv_expect_time.setText(getString(R.string.setting_finish_time));
                    except_end_time = null;
                }
                pw_timepicker.dismiss();
            }
        });
        //设置透明度
        Util.setScreenAlpha(NodeDetailActivity.this, 0.7f);
        pw_timepicker.setContentView(view);
        // A non-null background, together with focusable and outside-touchable, lets the back key
        // and outside taps dismiss the popup on older platform versions.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // The popup is anchored to the content layout, at the bottom and centered horizontally.
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(NodeDetailActivity.this, 1f);
            }
        });
    }

    /**
     * Request shape for one dependency in the before_task array. Only Gson reads its private
     * fields, and their names are the JSON keys.
     */
    public class BeforeTask implements Serializable {
        private String name;
        private String seq;
        private String day;
        private String depend_sm_id;
        private String task_type;
    }
}
