/*
 * Fetches a list of areas from the server and returns the tapped one to the calling screen.
 * onCreate inflates the layout, wires the list click, sets the title and starts the GET. The
 * response's msg field is parsed into AreaListInfo, and getList picks which array is shown.
 * Subclasses change only the title, URL, extra query parameters, the array and the result keys
 * through the five protected hooks, so the loading, error and reload flow is shared by every
 * level.
 */
package com.bralarel.ejianli.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.AreaListInfo;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建工程：选择国家或地区。ProjectSelectStateActivity 和 ProjectSelectCityActivity 沿用这个界面，
 * 只换请求地址、参数和返回的键。
 */
public class ProjectSelectCountryActivity extends BaseActivity {

    private ListView lv;
    /**
     * Set only after a response with errcode "200". The click listener indexes into it, which
     * works because rows exist only once the adapter has been built from this same list.
     */
    private List<AreaListInfo.Area> areas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_project_select_country);
        // Views must be bound before listeners, because bindListeners dereferences lv.
        bindViews();
        bindListeners();
        setBaseTitle(getTitleText());
        getDatas();
    }

    private void bindViews() {
        lv = (ListView) findViewById(R.id.lv_project_select_area);
    }

    private void bindListeners() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position maps straight into areas because AreaAdapter shows that same list
                // in the same order.
                putResult(data, areas.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    protected String getTitleText() {
        return getString(R.string.area);
    }

    protected String getUrl() {
        return ConstantUtils.getCountries;
    }

    /**
     * Countries need no filter, so the base hook adds nothing; subclasses add their parent id
     * here.
     */
    protected void addParams(RequestParams params) {
    }

    protected List<AreaListInfo.Area> getList(AreaListInfo info) {
        return info.countries;
    }

    /** 返回的键要和 ProjectCreateActivity.onActivityResult 读取的一致 */
    protected void putResult(Intent data, AreaListInfo.Area area) {
        data.putExtra("selectCountryId", area.country_id);
        data.putExtra("selectContryName", area.name);
    }

    /**
     * Runs one GET for the current level. It shows the loading state, adds the common header
     * parameters and then the subclass's query parameters, and switches the screen to list,
     * no-data or no-network state in the callback.
     */
    private void getDatas() {
        loadStart();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        addParams(params);
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 keeps xUtils from answering from its HTTP cache, so every load,
        // including a reload, asks the server again.
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, getUrl(), params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The body is an envelope: errcode is compared as a string, and msg holds the
                    // area lists as JSON text that is parsed a second time below.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        areas = getList(JsonUtils.ToGson(msg, AreaListInfo.class));
                        // A null or empty array shows the no-data state instead of an empty list.
                        if (areas != null && areas.size() > 0) {
                            lv.setAdapter(new AreaAdapter(context, areas));
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A server error code reuses the no-network state, so the reload action is
                        // offered, and the code is passed to the error toast.
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // The reload action simply repeats the whole request with the same hooks.
        getDatas();
    }

    class AreaAdapter extends BaseListAdapter<AreaListInfo.Area> {

        public AreaAdapter(Context context, List<AreaListInfo.Area> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and recycled through convertView; only the text is
                // rebound for each position.
                convertView = inflater.inflate(R.layout.base_item_tv, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_base_item_tv);
            tv.setText(list.get(position).name);
            return convertView;
        }
    }
}
