/*
 * Lets the signed-in user apply to join a project group. The applicant's name comes from the
 * stored current user. The project is picked in ProjectSelectActivity, which is started for a
 * result and hands back the chosen Project under the extra "selectProject". On confirm, the group
 * id is POSTed as a JSON body to ConstantUtils.applyJoinProject. A reply errcode of "200" returns
 * RESULT_OK to this screen's caller and closes it.
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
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
import org.json.JSONObject;

public class ProjectApplyActivity extends BaseActivity {
    /**
     * Request code for the project picker; onActivityResult only accepts a result carrying this
     * code.
     */
    private final int TO_SELECT_PROJECT = 0;
    private TextView tv_applicant;
    private LinearLayout ll_select_project;
    private Button bt_ok;
    /**
     * Stays null until the picker returns a project; the confirm button refuses to submit while it
     * is null.
     */
    private ProjectGroupResut.Project selectProject;
    private TextView tv_project_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_project_apply);
        // The order matters: bindViews must fill the view fields before bindListeners and
        // initDatas dereference them.
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    private void fetchIntent() {
    }

    private void bindViews() {
        tv_applicant = (TextView) findViewById(R.id.tv_applicant);
        ll_select_project = (LinearLayout) findViewById(R.id.ll_select_project);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        bt_ok = (Button) findViewById(R.id.bt_ok);
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.new_application));
        UserResult.User user = Util.getCurrentUser(context).user;
        // Shows the label "<applicant>:<name>", e.g. "Applicant:Li" for a user whose name is Li.
        tv_applicant.setText(getString(R.string.applicant) + ":" + user.name);
    }

    private void bindListeners() {
        ll_select_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProjectSelectActivity.class);
                startActivityForResult(intent, TO_SELECT_PROJECT);
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks submission without a project and shows the shared empty-field prompt,
                // naming the project field.
                if (selectProject == null) {
                    ToastUtils.shortEmptyPrompt(context, getString(R.string.project));
                } else {
                    applyProject();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker (any result other than RESULT_OK) keeps the previous selection and
        // label unchanged.
        if (requestCode == TO_SELECT_PROJECT && resultCode == RESULT_OK) {
            // The key "selectProject" must match the extra that ProjectSelectActivity puts when a
            // row is tapped.
            selectProject = (ProjectGroupResut.Project) data.getSerializableExtra("selectProject");
            tv_project_name.setText(selectProject.name);
        }
    }

    private void applyProject() {
        // The progress dialog is shown before the request and dismissed in both the failure and
        // success callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();
        // Util adds the shared request headers, the same helper the project search uses.
        Util.putRequestParamsHeader(context, params);
        Map<String, Object> hasMap = new HashMap<>();
        // The body holds a single field, giving JSON like {"project_group_id": <id of the chosen
        // project>}.
        hasMap.put("project_group_id", selectProject.project_group_id);
        Util.printMap(hasMap);
        Gson gson = new Gson();
        try {
            // The JSON is sent as a UTF-8 string entity.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final HttpUtils httpUtils = new HttpUtils();
        // The send is asynchronous, so the click handler returns at once and the outcome arrives
        // only through these callbacks.
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.applyJoinProject, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing, so it closes even when the reply cannot
                // be read.
                dialog.dismiss();
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The errcode is read as a string and compared with "200". A missing key
                    // throws, and the catch below then shows the network-error toast.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    UtilLog.e("tag", msg);
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, getString(R.string.application_is_successful));
                        // RESULT_OK tells the calling screen that the application succeeded,
                        // before this screen finishes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any other code is handed to ToastUtils.shortErrorMsg to show to the
                        // user.
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                }
            }
        });
    }
}
