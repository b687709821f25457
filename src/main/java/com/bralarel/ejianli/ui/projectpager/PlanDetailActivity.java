/*
 * Shows one plan fetched by file_id and lets its creator open NewSmPlanActivity to edit it.
 * getData hides the edit button and sends a GET; on errcode 200 it parses msg into a
 * SmFileDetailBean, which setData renders. Failures switch to the load-failure state, whose reload
 * calls getData again. A successful edit (request code 1) refetches the plan and sets the update
 * flag, so leaving by the back button or the back tap returns RESULT_OK to the caller.
 */
package com.bralarel.ejianli.ui.projectpager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.SmFileDetailBean;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.dailymanager.StatusBarUtil;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanDetailActivity extends BaseActivity {

    private RelativeLayout rl_back;
    private TextView tv_edit;
    private String file_id;
    private TextView tv_plan_name;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_description;

    private SmFileDetailBean smFileDetailBean;
    /**
     * Set to "1" after any successful edit made from this screen, otherwise "0"; both exit paths
     * check it.
     */
    private String update="0";
    private View viewTop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_plan_detail,R.id.ll_top,R.id.ll_content);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            StatusBarUtil.setImgTransparent(this);
        }

        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        fetchIntent();
        bindView();
        setListener();
        getData();

    }








    private void fetchIntent(){
        file_id = getIntent().getStringExtra("file_id");
    }

    private void bindView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_plan_name = (TextView) findViewById(R.id.tv_plan_name);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_description = (TextView) findViewById(R.id.tv_description);


    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                // Both back paths report RESULT_OK only when an edit succeeded; otherwise finish
                // leaves the default result.
                if("1".equals(update)){
                    setResult(Activity.RESULT_OK,getIntent());
                }
                finish();
                break;
            case R.id.tv_edit:
                // This reads smFileDetailBean, and tv_edit stays hidden until setData has run on a
                // loaded bean; request code 1 matches the check in onActivityResult.
                Intent intent = new Intent(PlanDetailActivity.this,NewSmPlanActivity.class);
                intent.putExtra("file_name",smFileDetailBean.file_name);
                intent.putExtra("file_id",smFileDetailBean.file_id);
                intent.putExtra("start_date",smFileDetailBean.start_date);
                intent.putExtra("end_date",smFileDetailBean.end_date);
                intent.putExtra("notes",smFileDetailBean.notes);
                startActivityForResult(intent,1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if("1".equals(update)){
            setResult(Activity.RESULT_OK,getIntent());
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the edit screen refetches and marks the update; a back-out from
        // editing changes nothing.
        if(requestCode==1&&resultCode==RESULT_OK){
            getData();
            update="1";
        }
    }

    private void getData() {
        // The button stays hidden for the length of each request, so an edit tap cannot read a
        // missing or outdated bean.
        tv_edit.setVisibility(View.GONE);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        http.configCurrentHttpCacheExpiry(0);
        loadStart();
        // The plan id is added as a path segment; the cache expiry of 0 above forces a fresh
        // fetch, which shows the new values after an edit.
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getSmFileDescription + "/" + file_id, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context,getString(R.string.net_error));
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> pInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(pInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", pInfo.result);
                    if (Integer.parseInt(errcode) == 200) {
                        loadSuccess();
                        // On success the msg field itself holds the plan JSON, which
                        // JsonUtils.ToGson maps onto the bean.
                        smFileDetailBean = JsonUtils.ToGson(msg, SmFileDetailBean.class);
                        setData();
                    } else {
                        ToastUtils.shortErrorMsg(context,errcode);
                        loadNonet();
                    }
                } catch (JSONException e) {
                    // A parse error shows the reload state, with the edit button hidden.
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    private void setData(){
        tv_plan_name.setText(smFileDetailBean.file_name);
        tv_start_time.setText(TimeTools.parseTimeYMDHM(context,smFileDetailBean.start_date));
        tv_end_time.setText(TimeTools.parseTimeYMDHM(context,smFileDetailBean.end_date));
        tv_description.setText(smFileDetailBean.notes);
        tv_edit.setVisibility(View.VISIBLE);


        // only the plan's creator may edit it
        String userId = SpUtils.getInstance(PlanDetailActivity.this).getString("user_id", "");
        // Compares the stored user_id, or "" when none is stored, with the plan's user_id; the
        // result overrides the visible state set just above.
        if (userId.equals(smFileDetailBean.user_id)) {
            tv_edit.setVisibility(View.VISIBLE);
        } else {
            tv_edit.setVisibility(View.GONE);
        }

    }







    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Reload repeats the whole fetch, which again hides the edit button until the data
        // arrives.
        getData();
    }
}
