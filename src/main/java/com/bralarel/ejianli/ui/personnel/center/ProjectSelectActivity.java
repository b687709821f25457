/*
 * Searches project groups and returns the one the user taps to the screen that started it. Nothing
 * loads on open: the search icon or the retry button calls getDatas. getDatas sends a GET with
 * type=1 and the trimmed search text, and parses the reply's "msg" string with Gson into
 * ProjectGroupResut. The resulting projectList backs both the MyAdapter rows and the item-click
 * lookup. A progress bar, an error panel and an empty panel report the state of the latest
 * request.
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSelectActivity extends BaseActivity {
    private ImageView iv_find;
    private EditText et;
    private ListView lv;
    private MyAdapter adapter;
    /**
     * Shared by every adapter row to load project icons; it is configured in initDatas.
     */
    private BitmapUtils bitmapUtils;
    private ProgressBar pb;
    private LinearLayout ll_no_data;
    private TextView tv_no_data;
    /**
     * Holds the latest search results. Row clicks index into it, so it must be the same list the
     * current adapter shows.
     */
    private List<ProjectGroupResut.Project> projectList;
    private LinearLayout ll_err;
    private Button bt_restart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_project_select);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    private void fetchIntent() {
    }

    private void bindViews() {
        iv_find = (ImageView) findViewById(R.id.iv_find);
        et = (EditText) findViewById(R.id.et);
        lv = (ListView) findViewById(R.id.lv);
        pb = (ProgressBar) findViewById(R.id.pb);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        ll_err = (LinearLayout) findViewById(R.id.ll_err);
        bt_restart = (Button) findViewById(R.id.bt_restart);
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.select_project));
        // All three status views start hidden because no request has been made yet.
        pb.setVisibility(View.GONE);
        ll_err.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        bitmapUtils = new BitmapUtils(context);
        // The same drawable serves as both the loading placeholder and the failure image, so a row
        // never shows an empty icon.
        bitmapUtils.configDefaultLoadingImage(R.drawable.project_icon);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.project_icon);
    }

    private void bindListeners() {
        iv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatas();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches projectList because each adapter is built from exactly that
                // list.
                ProjectGroupResut.Project project = projectList.get(position);
                Intent intent = new Intent();
                // ProjectApplyActivity reads this extra under the same key and casts it back to
                // Project.
                intent.putExtra("selectProject", project);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        bt_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatas();
            }
        });
    }

    /**
     * Every search resets the status views, then shows only the progress bar until a callback
     * decides which panel to reveal.
     */
    private void getDatas() {
        pb.setVisibility(View.VISIBLE);
        ll_err.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("type", "1");
        // The search text is trimmed first, so an input of "  abc " is sent as key=abc; an empty
        // box sends an empty key.
        params.addQueryStringParameter("key", et.getText().toString().trim());
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectGroups, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the previous results are dropped. The list gets an adapter
                // over a null list, and the error panel with the retry button is shown.
                projectList = null;
                adapter = new MyAdapter(context, projectList);
                lv.setAdapter(adapter);
                pb.setVisibility(View.GONE);
                ll_err.setVisibility(View.VISIBLE);
                ll_no_data.setVisibility(View.GONE);
                ToastUtils.shortgmsg(context, context.getResources().getString
                        (R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                pb.setVisibility(View.GONE);
                ll_err.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.GONE);
                try {
                    // The reply is an outer JSON object whose "msg" field carries a second JSON
                    // document with the project groups.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", msg);
                    // The errcode string is converted to an int before it is compared, so "200"
                    // matches.
                    if (Integer.parseInt(errcode) == 200) {
                        Gson gson = new Gson();
                        // The nested JSON inside "msg" is decoded into ProjectGroupResut, and its
                        // projects field becomes the new list.
                        ProjectGroupResut projectGroupResut = gson.fromJson(msg, ProjectGroupResut.class);
                        projectList = projectGroupResut.projects;
                        // A null list and an empty list both show the no-data panel, and an
                        // adapter is still installed so old rows disappear.
                        if (projectList == null || projectList.size() == 0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                        } else {
                            ll_no_data.setVisibility(View.GONE);
                        }
                        adapter = new MyAdapter(context, projectList);
                        lv.setAdapter(adapter);
                    } else {
                        // On a non-200 code the previous adapter and list are left in place and
                        // only a toast is shown.
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks errcode or msg, shows the error
                    // panel so the user can retry.
                    ll_err.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds one row per project from the list it was given, showing the icon and the name.
     */
    private class MyAdapter extends BaseListAdapter<ProjectGroupResut.Project> {

        public MyAdapter(Context context, List<ProjectGroupResut.Project> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a new row only when there is none to recycle. The ViewHolder stored in the
            // tag saves repeated findViewById calls on reused rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_project, null);
                viewHolder = new ViewHolder();
                viewHolder.civ_icon = (CircleImageView) convertView.findViewById(R.id.civ_icon);
                viewHolder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ProjectGroupResut.Project project = list.get(position);
            // The icon loads through the shared bitmapUtils, with project_icon shown while loading
            // and on failure.
            bitmapUtils.display(viewHolder.civ_icon, project.icon);
            viewHolder.tv_project_name.setText(project.name);
            return convertView;
        }

        class ViewHolder {
            private CircleImageView civ_icon;
            private TextView tv_project_name;
        }
    }

    /**
     * Holds three public string fields; implementing Serializable lets instances be placed in
     * Intent or Bundle extras.
     */
    class User implements Serializable {
        public String name;
        public String user_id;
        public String user_pic;
    }
}
