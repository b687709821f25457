/*
 * Lets the user create a plan or edit an existing one, and picks the mode by whether the launching
 * intent carries a file_id. fetchIntent reads the extras and the current project, and bindView and
 * setListener wire the views. onClick routes each tap: the two date labels open a bottom picker
 * popup that writes start_date or end_date, and the add button validates the form. A valid form is
 * sent as a JSON POST for a new plan or a form-encoded PUT for an edit. On errcode 200 the screen
 * returns RESULT_OK with its launching intent and closes.
 */
package com.bralarel.ejianli.ui.projectpager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.dailymanager.StatusBarUtil;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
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

public class NewSmPlanActivity extends BaseActivity{

    private RelativeLayout rl_back;
    private LinearLayout ll_all;

    private EditText edt_name;//计划名字
    private EditText edt_content;//计划内容
    /**
     * start_date and end_date hold numeric strings, not display text, because onClick compares
     * them with Long.parseLong; they start from the intent extras and are replaced by the picker.
     */
    private String start_date;//开始时间
    private String end_date;//结束时间

    private Button btn_add;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_title;
    private View viewTop;
    /**
     * Read once in fetchIntent; only newPlan uses it, for project_group_id.
     */
    private ProjectGroupResut.Project currentProject;






    /**
     * Edit-mode values come from the intent; a non-empty file_id switches both the title and the
     * submit path to editing.
     */
    private String file_name;//计划名字
    private String file_id;//计划id
    private String notes;//计划内容


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sm_plan);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            StatusBarUtil.setImgTransparent(this);
        }

        viewTop = findViewById(R.id.view_top);
        // The top spacer is shown only on the API levels where the status bar was made transparent
        // just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }


        // fetchIntent must fill file_id and the dates before the edit branch below reads them, and
        // bindView must run before setListener registers clicks on those views.
        fetchIntent();
        bindView();
        setListener();


        if(!TextUtils.isEmpty(file_id)){
//            有id说明是编辑
            edt_name.setText(file_name);
            edt_content.setText(notes);
            // In edit mode the labels show only the first ten characters of the formatted time,
            // while a Submit in the picker writes the full formatted text; start_date and end_date
            // keep the full value from the intent either way.
            tv_start_time.setText(TimeTools.parseTimeYMDHM(context,start_date).substring(0, 10));
            tv_end_time.setText(TimeTools.parseTimeYMDHM(context,end_date).substring(0, 10));
            tv_title.setText(getString(R.string.edit_plan));
        }else{
            tv_title.setText(getString(R.string.new_plan));
        }
    }
    /**
     * Missing extras leave these fields null, and TextUtils.isEmpty treats null as empty, so a
     * launch without extras opens the new-plan mode.
     */
    private void fetchIntent(){
        file_name=getIntent().getStringExtra("file_name");
        file_id=getIntent().getStringExtra("file_id");
        start_date=getIntent().getStringExtra("start_date");
        end_date=getIntent().getStringExtra("end_date");
        notes=getIntent().getStringExtra("notes");

        currentProject = Util.getCurrentProject(NewSmPlanActivity.this);

    }


    private void bindView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_content = (EditText) findViewById(R.id.edt_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        btn_add = (Button) findViewById(R.id.btn_add);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_start_time:
                // 1 selects the start date and 2 the end date, matching the type values tested in
                // showTimePicker.
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                showTimePicker(2);
                break;
            case R.id.btn_add:
                // Checks run in order and stop at the first failure, each with its own toast; name
                // and content are trimmed, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(edt_name.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this,getString(R.string.plan_name_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(edt_content.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this,getString(R.string.plan_content_not_empty));
                    return;
                }
                if(TextUtils.isEmpty(start_date)){
                    ToastUtils.shortgmsg(this,getString(R.string.start_name_not_empty));
                    return;
                }
                if(TextUtils.isEmpty(end_date)){
                    ToastUtils.shortgmsg(this,getString(R.string.end_time_not_empty));
                    return;
                }
                // Both dates must parse as long numbers, and the end must be strictly later: start
                // 100 with end 100 is rejected, while end 101 passes.
                if(Long.parseLong(end_date)<=Long.parseLong(start_date)){
                    ToastUtils.shortgmsg(this,getString(R.string.end_time_not_small_start_time));
                    return;
                }
                if(!TextUtils.isEmpty(file_id)){
                    updatePlan();
                }else{
                    newPlan();
                }
                break;
        }
    }
    /**
     * Sends the plan as a UTF-8 JSON object built from a map holding the project group id, the
     * trimmed name and notes, and both date strings; Util.putRequestParamsHeader adds the request
     * headers first.
     */
    private void newPlan() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        Map<String, String> hasMap = new HashMap<>();
        hasMap.put("project_group_id", currentProject.project_group_id);
        hasMap.put("file_name", edt_name.getText().toString().trim());
        hasMap.put("notes", edt_content.getText().toString().trim());
        hasMap.put("start_date", start_date);
        hasMap.put("end_date", end_date);
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Both callbacks dismiss this progress dialog, so it closes whether the request fails or
        // succeeds.
        final Dialog dialog = Util.createProgressDialog(context, getString(R.string.dialog_create));
        dialog.show();
        // A cache expiry of 0 stops xUtils from answering this request with a cached response.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST, ConstantUtils.addSmFile, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context,getString(R.string.net_error));
                UtilLog.e("tag", "" + s.toString());
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                try {
                    // Dismissing before parsing lets the dialog close even when the JSON parse
                    // below throws.
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", stringResponseInfo.result);
                    // Only errcode 200 counts as success; any other code goes to
                    // ToastUtils.shortErrorMsg and the screen stays open for another try.
                    if (Integer.parseInt(errcode) == 200) {
                        ToastUtils.shortgmsg(context,getString(R.string.add_a_success));
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context,errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Unlike newPlan, the edit sends form body parameters over PUT and is keyed by file_id rather
     * than the project group; it sets no cache expiry.
     */
    private void updatePlan() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);

        params.addBodyParameter("file_id", file_id);
        params.addBodyParameter("file_name", edt_name.getText().toString().trim());
        params.addBodyParameter("notes", edt_content.getText().toString().trim());
        params.addBodyParameter("start_date", start_date);
        params.addBodyParameter("end_date", end_date);

        final Dialog dialog = Util.createProgressDialog(context, getString(R.string.dialog_create));
        dialog.show();
        http.send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateSmFile, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context,getString(R.string.net_error));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                try {
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", stringResponseInfo.result);
                    if (Integer.parseInt(errcode) == 200) {
                        ToastUtils.shortgmsg(context,getString(R.string.modify_successfully));
                        // PlanDetailActivity treats RESULT_OK for its request code 1 as the signal
                        // to refetch the plan and to report an update when it closes.
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context,errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * type 1 writes start_date and the start label, and type 2 writes end_date and the end label;
     * any other value only closes the popup on Submit.
     */
    private void showTimePicker(final int type) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        final TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setPickerType(3);
        // Each scroll of the picker is held here and written to the field only on Submit, so
        // Cancel leaves the previous value.
        final String[] picked = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                picked[0] = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null picked value means the wheel never moved, so the field keeps whatever
                // value it held before.
                if (picked[0] != null) {
                    if (type == 1) {
                        start_date = picked[0];
                    } else if (type == 2) {
                        end_date = picked[0];
                    }
                }
                if (type == 1) {
                    if (!TextUtils.isEmpty(start_date)) {
                        tv_start_time.setText(TimeTools.parseTimeYMDHM(context,start_date));
                    } else {
                        // With nothing picked and no earlier value, the current time is used: the
                        // 13-digit millisecond count cut to its first 10 digits gives whole
                        // seconds, so 1234567890123 becomes 1234567890.
                        start_date = ("" + System.currentTimeMillis()).substring(0, 10);
                        tv_start_time.setText(TimeTools.parseTimeYMDHM(context,("" + System.currentTimeMillis()).substring(0, 10)));
                    }
                } else if (type == 2) {
                    if (!TextUtils.isEmpty(end_date)) {
                        tv_end_time.setText(TimeTools.parseTimeYMDHM(context,end_date));
                    } else {
                        end_date = ("" + System.currentTimeMillis()).substring(0, 10);
                        tv_end_time.setText(TimeTools.parseTimeYMDHM(context,("" + System.currentTimeMillis()).substring(0, 10)));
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
        // The screen dims to 0.7 while the popup is open; the dismiss listener below restores 1.0
        // whichever way the popup closes (Submit, Cancel or a tap outside).
        Util.setScreenAlpha(NewSmPlanActivity.this, (float) 0.7);
        pw_timepicker.setContentView(view);
        // A background drawable, together with the focusable and outside-touchable settings, lets
        // a tap outside the popup dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored to the root layout ll_all, at the bottom and centred horizontally, with the
        // bottom slide-in animation.
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(NewSmPlanActivity.this, (float) 1.0);
            }
        });
    }








}
