/*
 * Builds and posts a new task for a file node. The user enters a task name and optional notes,
 * picks an expected finish time in a TimePickerView and chooses a leader through
 * NewAssignSchedulePersonActivity. onCreate reads the file name, file id, type and saved token,
 * then wires the views. The time listener fills expect_end_time and onActivityResult fills leader.
 * The complete button calls addSmTaskOfNode, which validates the form and posts it with type and
 * file_id; a 200 errcode closes the screen.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.TimePickerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划任务分配
 */
public class AssignSchedulePlanTaskActivity extends BaseActivity {
    private TextView tv_plan_name,tv_note_name,tv_expend_time,tv_leader,tv_complete;
    private EditText et_task_name,et_notes;
    private String token;
    private String file_name;
    private String file_id;
    private String expect_end_time;
    private ImageView iv_choose_leader;
    private TimePickerView tpv_expect_time;
    private String leader,leader_name;
    /**
     * The request code that onActivityResult matches to recognise a leader pick.
     */
    private int CHOOSE_LEADER = 1;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_assign_schedule_plan_task);
        setBaseTitle("分配任务");
        // fetchIntent runs before initData, because initData shows the file_name read from the
        // intent.
        fetchIntent();
        bindViews();
        bindListener();
        initData();
    }

    private void initData()
    {
        tv_plan_name.setText(file_name);
    }

    private void bindListener() {
        tv_complete.setOnClickListener(this);
        // Keeps the shown text and the sent value in step: the text shows the first 11 characters
        // of t, and expect_end_time holds TimeTools.createTime(t). t must have at least 11
        // characters, or substring throws.
        tpv_expect_time.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String t) {
                tv_expend_time.setText(t.substring(0,11));
                expect_end_time= TimeTools.createTime(t);
            }
        });
        iv_choose_leader.setOnClickListener(this);
    }

    /**
     * Only tv_complete and iv_choose_leader are registered with this listener in bindListener; any
     * other id reaches the default branch after the base handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_complete:
                addSmTaskOfNode();
                break;

            case R.id.iv_choose_leader:
                // The chooser gets only file_id; its result is read in onActivityResult under
                // CHOOSE_LEADER.
                Intent intent = new Intent(context,NewAssignSchedulePersonActivity.class);
                intent.putExtra("file_id",file_id);
                startActivityForResult(intent,CHOOSE_LEADER);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order: task name, then expected time, then leader. It stops at
     * the first missing one with a toast. Notes are optional and are left out when blank.
     */
    private void addSmTaskOfNode()
    {
        String url = ConstantUtils.addSmTaskOfNode;
        HttpUtils httpUtils= new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        if(!StringUtil.isNullOrEmpty(et_task_name.getText().toString())) {
            params.addBodyParameter("task_name", et_task_name.getText().toString());

            if(!StringUtil.isNullOrEmpty(et_notes.getText().toString())) {
                params.addBodyParameter("notes", et_notes.getText().toString());
            }

            // Emptiness is judged from the visible time text, while the value sent is
            // expect_end_time; the time listener sets both together.
            if(!StringUtil.isNullOrEmpty(tv_expend_time.getText().toString())) {
                params.addBodyParameter("expect_end_time", expect_end_time);

                if(leader!=null) {
                    params.addBodyParameter("leader", leader);
                    // type and file_id are passed on unchanged from the launching intent and are
                    // null if it did not supply them.
                    params.addBodyParameter("type", type);
                    params.addBodyParameter("file_id", file_id);

                    // Both callbacks dismiss the progress dialog first, so it closes whatever the
                    // outcome.
                    final Dialog dialog = Util.createProgressDialog(context, "正在分配...");
                    dialog.show();

                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("getSmFile", responseInfo.result.toString());
                            dialog.dismiss();
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                String errcode = json.getString("errcode");
                                String msg = json.getString("msg");
                                // errcode is compared as text; on any other code the server's msg
                                // is shown and the form stays open for another try.
                                if (errcode.equals("200")) {
                                    ToastUtils.imgmsg(context, "分配成功", true);
                                    finish();
                                } else {
                                    ToastUtils.imgmsg(context, msg, false);
                                }

                            } catch (JSONException e) {
                                // A body that is not valid JSON only prints the stack trace, so
                                // the user gets no message and the screen stays open.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            dialog.dismiss();
                            ToastUtils.imgmsg(context, "分配失败，请检查网络", false);
                        }
                    });
                }else
                {
                    ToastUtils.shortgmsg(context, "执行人不能为空!");
                }
            }else
            {
                ToastUtils.shortgmsg(context, "预计完成时间不能为空!");
            }
        }else
        {
            ToastUtils.shortgmsg(context, "任务名称不能为空!");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves any earlier leader in place; data is read only for RESULT_OK
        // under CHOOSE_LEADER.
        if(resultCode==RESULT_OK&&requestCode==CHOOSE_LEADER)
        {
            leader = data.getStringExtra("leader");
            leader_name = data.getStringExtra("leader_name");
            tv_leader.setText(leader_name);
        }
    }

    private void bindViews() {
        tv_plan_name = (TextView) findViewById(R.id.tv_plan_name);
        tv_note_name = (TextView) findViewById(R.id.tv_note_name);
        et_task_name = (EditText) findViewById(R.id.et_task_name);
        tv_expend_time = (TextView) findViewById(R.id.tv_expend_time);
        tpv_expect_time = (TimePickerView) findViewById(R.id.tpv_expect_time);
        et_notes = (EditText) findViewById(R.id.et_notes);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        iv_choose_leader = (ImageView) findViewById(R.id.iv_choose_leader);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        file_name = intent.getStringExtra("file_name");
        file_id = intent.getStringExtra("file_id");
        type = intent.getStringExtra("type");
        // token is null when SpUtils holds no saved value.
        token = SpUtils.getInstance(context).get("token", null);
    }
}
