/*
 * Shows the details of one schedule plan and lets the user edit it. `getData` fetches the plan by
 * the `file_id` passed in the intent, and `parseData` fills read-only views from the reply. The
 * title-bar edit action unlocks the name, notes and date fields and shows the update button.
 * `updateSmFile` then sends a PUT with only the fields that hold a value. On success it returns
 * `RESULT_OK` to the caller and closes. The two date fields are set through a bottom popup picker,
 * which writes `start_date`/`end_date`; these stay null until the user confirms a date, so dates
 * loaded from the server are never resent unchanged.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmFileDescription;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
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

public class SchedulePlanTaskDetailActivity extends BaseActivity {
private TextView tv_task_type_desc;//计划类型标签
private TextView tv_task_type;//计划类型
private TextView tv_benchmark;//是否为标准工期
private TextView tv_cycle;//周期
private EditText et_task_name;//计划名称
private TextView tv_start_time;//开始时间
private TextView tv_end_time;//结束时间
private LinearLayout ll_cycle;//周期布局
private EditText et_desc;//计划描述
/**
 * Last picker value already converted by `TimeTools.createTime`. It is reset to null each time the
 * picker opens, so a null here means the user confirmed without moving the wheels.
 */
private String newTime;
/**
 * Passed to `showTimePicker` to choose which date field the confirm button writes; `END_TIME` is
 * the other value.
 */
private final int START_TIME=1;
private final int END_TIME=2;
/**
 * Set only by the picker's confirm button, never by `parseData`, so it is null unless the user
 * picked a start date in this session. `end_date` follows the same rule.
 */
private String start_date;
private String end_date;
private String token;
/**
 * Comes from the intent extra "file_id". It is used as the URL path segment in `getData` and as a
 * body parameter in `updateSmFile`.
 */
private String file_id;//计划id
    private LinearLayout ll_content;
    private TextView tv_update;
    private String file_name;
    /**
     * Builds a PUT carrying `file_id` plus only the fields that have content. A name or notes
     * field that is empty after trimming is left out, not sent as an empty value. Dates are
     * included only if picked in this session.
     */
    private void updateSmFile() {
        String url=ConstantUtils.updateSmFile;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addHeader("Authorization",token);
        params.addBodyParameter("file_id",file_id);
        Log.i("msg",et_task_name.getText().toString()+"--"+et_desc.getText().toString().trim());
        // The value is checked and sent trimmed, so a name of only spaces is omitted and "  A "
        // goes out as "A".
        if (!StringUtil.isNullOrEmpty(et_task_name.getText().toString().trim())){
            params.addBodyParameter("file_name",et_task_name.getText().toString().trim());
        }
        if (!StringUtil.isNullOrEmpty(et_desc.getText().toString().trim())){
            params.addBodyParameter("notes",et_desc.getText().toString().trim());
        }
        if (start_date!=null){
            params.addBodyParameter("start_date",start_date);
        }
        if (end_date!=null){
            params.addBodyParameter("end_date",end_date);
        }
        // Shown before sending and dismissed in both callbacks, so every finished request closes
        // it.
        final Dialog dialog=Util.createProgressDialog(context, "正在刷新...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                dialog.dismiss();
                Log.i("ss",responseInfo.result.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode=json.getString("errcode");
                    String msg=json.getString("msg");
                    // Success is the string errcode "200". The server's msg is toasted either way.
                    // On success the launching intent is returned with `RESULT_OK` so the previous
                    // screen can reload, and this screen finishes.
                    if (errcode.equals("200")){
                        ToastUtils.imgmsg(context,msg,true);
                        //通知上个页面刷新数据
                        Intent intent=getIntent();
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else {
                        ToastUtils.imgmsg(context,msg,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context,"编辑失败",false);
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context,"编辑失败",false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only these three views are routed here; any other id is left to the base class call
        // above.
        switch (view.getId()){
            case R.id.tv_start_time://开始时间
                showTimePicker(START_TIME);
                break;
            case R.id.tv_end_time://结束时间
                showTimePicker(END_TIME);
                break;
            case R.id.tv_update://编辑
                updateSmFile();
            break;
        }
    }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_schedule_plan_task_detail);
        setBaseTitle("计划详情");
        setRight1ResouceId(R.drawable.edit_node_detail);
       // Must run first: `getData` builds its URL from `file_id` and its header from `token`.
       fetchIntent();
       bindViews();
       // `setOnClickListener` makes a view clickable on Android, so this has to run before
       // `initData`. Otherwise `initData`'s `setClickable(false)` would be undone and the date
       // fields would open the picker in read-only mode.
       bindListener();
       // Locks editing before the fetch starts; `onRight1Click` is the only place here that
       // unlocks it.
       initData();
       getData();
   }
private void bindListener() {
    tv_start_time.setOnClickListener(this);
    tv_end_time.setOnClickListener(this);
    tv_update.setOnClickListener(this);
}

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        et_task_name.setEnabled(true);
        et_desc.setEnabled(true);
        tv_start_time.setClickable(true);
        tv_end_time.setClickable(true);
        tv_update.setVisibility(View.VISIBLE);
    }

    private void initData() {
    et_task_name.setEnabled(false);
    et_desc.setEnabled(false);
    tv_start_time.setClickable(false);
    tv_end_time.setClickable(false);
    tv_update.setVisibility(View.GONE);
}

    /**
     * Sends a GET to `getSmFileDescription/<file_id>`. An errcode other than "200" shows the
     * no-network state. A null parse result or a `JSONException` shows the no-data state.
     */
    private void getData() {
        String url=ConstantUtils.getSmFileDescription+"/"+file_id;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addHeader("Authorization",token);
        Dialog dialog = Util.createProgressDialog(context, "正在刷新...");
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            loadSuccess();
            Log.i("ss",responseInfo.result.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode=json.getString("errcode");
                    String msg=json.getString("msg");
                    if (errcode.equals("200")) {
                        // The msg field holds the plan itself as JSON text, which Gson turns into
                        // `GetSmFileDescription`.
                        GetSmFileDescription getSmFileDescription = JsonUtils.ToGson(msg, GetSmFileDescription.class);
                        if (getSmFileDescription != null) {
                            //解析数据
                            parseData(getSmFileDescription);

                        } else {
                            loadNoData();
                        }
                    }else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }

    private void parseData(GetSmFileDescription getSmFileDescription) {
        // The type code picks the type label and the period text. For example, type 4 with month 5
        // shows "月" and "<year>年5月". Type 2 sets only the label and leaves `tv_cycle` untouched.
        // Types 6 to 8 hide the whole period row. Any other number changes neither view.
        int type = Integer.parseInt(getSmFileDescription.type);
        if (type==1){
            //年
            tv_task_type.setText("年");
            tv_cycle.setText(getSmFileDescription.year+"年");
        }else if (type==2){
            tv_task_type.setText("半年");
        }else if (type==3){
            //季
            tv_task_type.setText("季度");
            tv_cycle.setText(getSmFileDescription.year+"年"+getSmFileDescription.quarter+"季度");
        }else if (type==4){
            tv_task_type.setText("月");
            tv_cycle.setText(getSmFileDescription.year+"年"+getSmFileDescription.month+"月");
        }else if (type==5){
            tv_task_type.setText("周");
            tv_cycle.setText(getSmFileDescription.year+"年"+getSmFileDescription.week+"周");
        }else if (type==6){
            //其他
            tv_task_type.setText("其他");
            ll_cycle.setVisibility(View.GONE);
        }else if (type==7){
            //标准工期
            tv_task_type.setText("标准工期");
            ll_cycle.setVisibility(View.GONE);
        }else if (type==8){
            //总控计划
            tv_task_type.setText("总控计划");
            ll_cycle.setVisibility(View.GONE);
        }
        // `INVISIBLE` keeps the label's space in the layout. Any value other than "0" shows it.
        if (getSmFileDescription.is_standard.equals("0")){
            tv_benchmark.setVisibility(View.INVISIBLE);
        }else {
            tv_benchmark.setVisibility(View.VISIBLE);
        }
        et_task_name.setText(getSmFileDescription.file_name);
        // The server dates are reformatted as year-month-day with the `BAR_YMD` pattern;
        // `start_date`/`end_date` are not touched.
        tv_start_time.setText(TimeTools.parseTime(context,getSmFileDescription.start_date , TimeTools.BAR_YMD));
        tv_end_time.setText(TimeTools.parseTime(context,getSmFileDescription.end_date, TimeTools.BAR_YMD));
        et_desc.setText(getSmFileDescription.notes);

    }

    /**
     * Must run after `setViewTitleAndLoad` has inflated the layout. `ll_content` later serves as
     * the anchor for the date popup.
     */
    private void bindViews() {
        tv_task_type_desc = (TextView) findViewById(R.id.tv_task_type_desc);//计划类型标签
        tv_task_type = (TextView) findViewById(R.id.tv_task_type);//计划类型
        tv_benchmark = (TextView) findViewById(R.id.tv_benchmark);//是否为标准工期
        tv_cycle = (TextView) findViewById(R.id.tv_cycle);//周期
        et_task_name = (EditText) findViewById(R.id.et_task_name);//计划名称
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);//开始时间
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);//结束时间
        et_desc = (EditText) findViewById(R.id.et_desc);//描述
        ll_cycle = (LinearLayout) findViewById(R.id.ll_cycle);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_update = (TextView) findViewById(R.id.tv_update);
    }

    private void fetchIntent() {
        // Read from shared preferences with a null default and sent as the Authorization header on
        // both requests.
        token= SpUtils.getInstance(context).get("token",null);
        file_id=getIntent().getStringExtra("file_id");
    }
    /**
     * Opens a bottom popup holding a `TimePickerView`. `type` is `START_TIME` or `END_TIME` and
     * decides which label and field the confirm button fills.
     */
    private void showTimePicker(final int type) {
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
                // Fires on every wheel change, so `newTime` always holds the latest converted
                // selection.
                newTime = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no wheel change, the current time is used instead: the field stores its
                // `createTime` form, and the label shows the first 11 characters of `getCurTime`.
                if (type==START_TIME){
                    if (newTime!=null){
                        tv_start_time.setText(TimeTools.parseTime(context, newTime));
                        start_date=newTime;
                    }else {
                        start_date=TimeTools.createTime(TimeTools.getCurTime());
                        tv_start_time.setText(TimeTools.getCurTime().substring(0,11));
                    }

                }else if (type==END_TIME){
                    if (newTime!=null) {
                        tv_end_time.setText(TimeTools.parseTime(context, newTime));
                        end_date=newTime;
                    }else {
                        end_date=TimeTools.createTime(TimeTools.getCurTime());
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
        // Dims the activity to 0.7 while the popup is up; the dismiss listener below restores 1.0
        // however the popup closes.
        Util.setScreenAlpha(SchedulePlanTaskDetailActivity.this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable is what lets a `PopupWindow` close on outside touches and the back
        // key together with the two settings below.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // The popup is anchored to `ll_content` at the bottom, full width.
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(SchedulePlanTaskDetailActivity.this, 1F);
            }
        });
    }
}
