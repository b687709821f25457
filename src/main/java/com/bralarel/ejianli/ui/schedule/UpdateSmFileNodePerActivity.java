/*
 * Sends per-node progress for one schedule file as a JSON POST, optionally with an analysis name
 * and description. fetchIntent reads file_id, is_comparison and the serialized displayList.
 * initData converts each list entry into a Node. The complete button runs updateSmFileNodePer,
 * which checks the form, serializes the request with Jackson and posts it. On errcode "200" it
 * returns RESULT_OK with the launching Intent and finishes.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmFile;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.fasterxml.jackson.databind.ObjectMapper;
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

public class UpdateSmFileNodePerActivity extends BaseActivity {

    private String token;
    private String file_id;
    private String is_comparison;
    private String notes;
    private String analyze_name;

    /**
     * fetchIntent replaces this list with the one passed in the Intent under "displayList", and
     * initData walks it.
     */
    private List<GetSmFile.File> displayList = new ArrayList<>();

    private EditText et_analyze_name;
    private EditText et_notes;
    private TextView tv_complete;
    /**
     * The shape of each element of the "nodes" array. Its public fields are written by Jackson
     * under their own names.
     */
    class Node implements Serializable {
        public int sm_id;
        public int percentage_work_complete;
        public String actual_start;
        public String actual_end;
    }
    private List<Node> nodes = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_update_sm_file_node_per);
        // fetchIntent must run before initData, because initData reads the displayList it loads.
        fetchIntent();
        bindViews();
        initData();
        binListener();

    }

    private void binListener() {
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSmFileNodePer();
            }
        });
    }

    /**
     * Fields are checked against is_comparison. With "0", analyze_name and notes are added only
     * when non-empty. With "1", both are required: if either is empty, a toast is shown and the
     * method returns before any request is sent. For example, a filled name with empty notes sends
     * nothing. Any other value sends neither field.
     */
    private void updateSmFileNodePer() {
        String url = ConstantUtils.updateSmFileNodePer;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context,params);
        Map<String, Object> map = new HashMap<>();
        map.put("file_id",file_id);
        map.put("is_comparison",is_comparison);
        map.put("nodes",nodes);

        if (is_comparison.equals("0")) {
            if (!StringUtil.isNullOrEmpty(et_analyze_name.getText().toString())) {
                map.put("analyze_name",et_analyze_name.getText().toString());
            }
            if (!StringUtil.isNullOrEmpty(et_notes.getText().toString())) {
                map.put("notes",et_notes.getText().toString());
            }
        }else if (is_comparison.equals("1")){//有对比必需分析名称
            if (StringUtil.isNullOrEmpty(et_analyze_name.getText().toString())) {//分析名称为空
                ToastUtils.shortgmsg(context,getString(R.string.analysis_name_empty));
                return;
            }else{
                map.put("analyze_name",et_analyze_name.getText().toString());
            }
            if (StringUtil.isNullOrEmpty(et_notes.getText().toString())){//分析描述为空
                ToastUtils.shortgmsg(context,getString(R.string.analysis_description_empty));
                return;
            }else{
                map.put("notes",et_notes.getText().toString());
            }
        }

        //-----------------------json格式-----------------------
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Produces a JSON object with file_id, is_comparison, the nodes array and any analysis
            // fields. HashMap gives the keys no fixed order.
            String jsonText = mapper.writeValueAsString(map);
            params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
            params.setHeader("Accept","application/json");
            params.setHeader("Content-Type","application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is dismissed in both the success and the failure callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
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
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context,getString(R.string.add_a_success),true);
                        // Hands the launching Intent back unchanged with RESULT_OK, then closes
                        // the screen.
                        Intent intent = getIntent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        // A non-200 errcode is passed to shortErrorMsg as-is, and the screen stays
                        // open.
                        ToastUtils.shortErrorMsg(context,errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context,getString(R.string.net_error));
            }
        });
    }

    private void initData() {
        setBaseTitle(getString(R.string.add_comparative_analysis));
        for (GetSmFile.File f : displayList) {
            Node node = new Node();
            // sm_id and percentage_work_complete arrive as strings and are parsed to ints, e.g.
            // "45" becomes 45. A non-numeric value throws NumberFormatException.
            node.sm_id = Integer.parseInt(f.sm_id);
            node.percentage_work_complete = Integer.parseInt(f.percentage_work_complete);
            node.actual_start = f.actual_start;
            node.actual_end = f.actual_end;
            nodes.add(node);
        }
    }

    private void bindViews() {
        et_analyze_name = (EditText) findViewById(R.id.et_analyze_name);
        et_notes = (EditText) findViewById(R.id.et_notes);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        file_id = intent.getStringExtra("file_id");
        is_comparison = intent.getStringExtra("is_comparison");
        displayList = (List<GetSmFile.File>) intent.getSerializableExtra("displayList");
        token = SpUtils.getInstance(context).get("token",(String) null);
    }
}
