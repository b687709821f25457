/*
 * Collects a task name, optional notes, an expected end time and an executor, then posts them to
 * the addSmTaskOfNode endpoint together with identifiers read from the launching intent. onCreate
 * runs fetchIntent, bindViews, bindListener and initData in that order, because initData reads
 * both the extras and the view fields. The end time lives in expect_end_time: initData sets it to
 * the current time in seconds, and the popup picker can replace it. The executor arrives through
 * onActivityResult from NewAssignSchedulePersonActivity. When the server returns errcode "200",
 * the activity returns RESULT_OK with its launching intent and finishes.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.TimePickerView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指派进度任务
 */
public class AssignScheduleTaskActivity extends BaseActivity {

    private TextView tv_plan_name;
    private TextView tv_note_name;
    private TextView tv_cad_name;
    private EditText et_task_name;
    private TextView tv_expend_time;
    private ProjectGroupResut.Project currentProject;
    private TextView tv_project_name;
    private EditText et_notes;
    private TextView tv_leader;
    private RelativeLayout rl_choose_leader;
    private TextView tv_complete;
    private String file_name;
    private String task_name;
    private String pdf_name;
    private String sm_id;
    private String file_id;
    private String type;
    private String mime_mark_id;
    private String design_document_id;
    private String token;
    private LinearLayout ll_plan_name;
    private LinearLayout ll_node_name;
    private LinearLayout ll_cad_name;
    private String expect_end_time;
    private String currentSelectTime;
    private String leader;
    private String leader_name;
    /**
     * Request code for the executor chooser; onActivityResult only reads the leader extras when
     * the result carries this code.
     */
    private int CHOOSE_LEADER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_assigne_schedule_task);
        setBaseTitle(getString(R.string.assign_tasks));
        // fetchIntent must come before initData, which uses file_name, task_name, pdf_name and
        // currentProject; bindViews must come before bindListener and initData, which both
        // dereference the view fields.
        fetchIntent();
        bindViews();
        bindListener();
        initData();
    }

    private void initData() {
        // Each of the three header rows is shown only when its extra is non-empty; a missing or
        // empty extra sets the row to GONE, so it takes no space.
        if (!TextUtils.isEmpty(file_name)) {
            tv_plan_name.setText("" + file_name);
            //使计划名称布局显示出来
            ll_plan_name.setVisibility(View.VISIBLE);
        } else {
            ll_plan_name.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(task_name)) {
            tv_note_name.setText("" + task_name);
            //使节点名称布局显示出来
            ll_node_name.setVisibility(View.VISIBLE);
        } else {
            ll_node_name.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(pdf_name)) {
            tv_cad_name.setText("" + pdf_name);
            //使cad名称名称布局显示出来
            ll_cad_name.setVisibility(View.VISIBLE);
        } else {
            ll_cad_name.setVisibility(View.GONE);
        }

        tv_project_name.setText(currentProject.name);
        // Default end time is now, in whole seconds, as a string: 1700000000123 ms divided by 1000
        // gives "1700000000", so submitting works even if the picker is never opened.
        expect_end_time = ((System.currentTimeMillis()) / 1000) + "";
        tv_expend_time.setText(TimeTools.parseTimeYmd( context,expect_end_time));
    }

    private void bindListener() {
        tv_complete.setOnClickListener(this);
        rl_choose_leader.setOnClickListener(this);
        tv_expend_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
    }

    /**
     * A new PopupWindow and picker are built on every tap, so the picker never keeps an earlier
     * selection between openings.
     */
    private void showTimePicker() {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setPickerType(2);
        //获取时间
        currentSelectTime = tpv_base.getParseTime();
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Later wheel changes are converted through TimeTools.createTime and kept as
                // pending; nothing is committed until submit.
                currentSelectTime = TimeTools.createTime(time);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only submit copies the pending selection into expect_end_time and refreshes the
                // label; cancel and clear leave the earlier value untouched.
                expect_end_time = currentSelectTime;
                tv_expend_time.setText(TimeTools.parseTimeYmd(context,expect_end_time));
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // Clear only dismisses, exactly like cancel; neither the label nor expect_end_time is
        // reset.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        // Dims the activity to 70% while the popup is up; the dismiss listener restores full
        // alpha.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup dismiss it on PopupWindow.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);

        //显示PopupWindow
        pw_timepicker.showAtLocation(getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Fires for submit, cancel, clear and outside touches alike, so the screen alpha is
        // restored on every exit path.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AssignScheduleTaskActivity.this, 1f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Calls the base class first so its own click handling still runs before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_complete:
                //完成
                addSmTaskOfNode();
                break;
            case R.id.rl_choose_leader:
                //选择执行者
                Intent intent = new Intent(context, NewAssignSchedulePersonActivity.class);
                // Forwards the file_id extra to the chooser; the result comes back through
                // onActivityResult with CHOOSE_LEADER.
                intent.putExtra("file_id", file_id);
                startActivityForResult(intent, CHOOSE_LEADER);
                break;
            default:
                break;
        }
    }

    private void addSmTaskOfNode() {
        String url = ConstantUtils.addSmTaskOfNode;
        final HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // The "" + prefix turns a missing extra into the literal string "null" rather than
        // omitting the key; type and project_group_id are put without it.
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("sm_id", "" + sm_id);
        hasMap.put("file_id", "" + file_id);
        hasMap.put("type", type);
        hasMap.put("mime_mark_id", "" + mime_mark_id);
        hasMap.put("design_document_id", "" + design_document_id);
        hasMap.put("project_group_id", currentProject.project_group_id);

        // Validation runs in this order: task name, end time, executor. The first failure shows a
        // toast and returns before the dialog opens or any request is sent.
        if(!StringUtil.isNullOrEmpty(et_task_name.getText().toString())){
            hasMap.put("task_name", et_task_name.getText().toString());
        }else{
            ToastUtils.shortgmsg(context,getString(R.string.task_name_not_null));
            return;
        }


        // Notes are optional; the key is left out of the body when the field is empty.
        if (!StringUtil.isNullOrEmpty(et_notes.getText().toString())) {
            hasMap.put("notes", et_notes.getText().toString());
        }


        // Checks the displayed label, which initData always fills, but sends expect_end_time,
        // which holds seconds from initData or the picker's converted value.
        if (!StringUtil.isNullOrEmpty(tv_expend_time.getText().toString())) {
            hasMap.put("expect_end_time", expect_end_time);
        }else{
            ToastUtils.shortgmsg(context,getString(R.string.setting_finish_time));
            return;
        }


        // leader stays null until the chooser returns RESULT_OK, so the executor check blocks the
        // submission until someone is picked.
        if (leader != null) {
            hasMap.put("leader", leader);
        } else {
            ToastUtils.shortgmsg(context,getString(R.string.executor_not_null));
            return;
        }

        Gson gson = new Gson();
        try {
            // The whole map is serialized as a single JSON object and sent as the UTF-8 request
            // body.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The progress dialog appears only after validation passes, and both callbacks dismiss it.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getSmFile", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode is compared as a string; reading msg has no effect on the outcome.
                    String errorCode = json.getString("errcode");
                    json.getString("msg");
                    if (errorCode.equals("200")) {
                        ToastUtils.imgmsg(context, getString(R.string.add_a_success), true);
                        // Returns RESULT_OK with the same intent the activity was started with,
                        // then closes.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else {
                        // Any other errcode is passed to shortErrorMsg, and the form stays open so
                        // the user can resubmit.
                        ToastUtils.shortErrorMsg(context, errorCode);
                    }
                } catch (JSONException e) {
                    // If the reply is not valid JSON or lacks errcode or msg, the dialog is
                    // already gone, no toast is shown and the activity stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure closes the dialog and shows a generic error; the entered
                // values are kept for a retry.
                dialog.dismiss();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser gives a result code other than RESULT_OK, so the previously chosen
        // executor is kept.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_LEADER) {
                // leader is the value sent as "leader" in the request; leader_name is only
                // displayed.
                leader = data.getStringExtra("leader");
                leader_name = data.getStringExtra("leader_name");
                tv_leader.setText(leader_name);
            }
        }
    }

    private void bindViews() {
        tv_plan_name = (TextView) findViewById(R.id.tv_plan_name);
        tv_note_name = (TextView) findViewById(R.id.tv_note_name);
        tv_cad_name = (TextView) findViewById(R.id.tv_cad_name);
        et_task_name = (EditText) findViewById(R.id.et_task_name);
        tv_expend_time = (TextView) findViewById(R.id.tv_expend_time);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        et_notes = (EditText) findViewById(R.id.et_notes);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        rl_choose_leader = (RelativeLayout) findViewById(R.id.rl_choose_leader);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        ll_plan_name = (LinearLayout) findViewById(R.id.ll_plan_name);
        ll_node_name = (LinearLayout) findViewById(R.id.ll_node_name);
        ll_cad_name = (LinearLayout) findViewById(R.id.ll_cad_name);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        task_name = intent.getStringExtra("task_name");
        file_name = intent.getStringExtra("file_name");
        pdf_name = intent.getStringExtra("pdf_name");
        sm_id = intent.getStringExtra("sm_id");
        file_id = intent.getStringExtra("file_id");
        type = intent.getStringExtra("type");
        mime_mark_id = intent.getStringExtra("mime_mark_id");
        design_document_id = intent.getStringExtra("design_document_id");
        token = SpUtils.getInstance(context).get("token", null);
        // currentProject supplies the name shown at the top and the project_group_id sent in the
        // request.
        currentProject = Util.getCurrentProject(this);
    }
}
