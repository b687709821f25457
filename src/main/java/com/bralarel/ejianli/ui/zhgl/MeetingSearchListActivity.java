/*
 * Shows a paged list of meetings from the server that match the criteria passed in by
 * MeetingSearchActivity, and opens a meeting's detail screen when it is tapped. fetchIntent reads
 * the type, times and title; getDatas then sends them, together with pageIndex and pageSize, as a
 * GET request. Loading more increments pageIndex before the request, and a failed request
 * decrements it back, so pageIndex always names the last page loaded. Reload and a RESULT_OK
 * return from the detail screen both reset to page 1 and re-enable loading more. The first page
 * replaces the list and the adapter; later pages append to the same list.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.XListView;
import com.google.gson.Gson;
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

/**
 * 类名：MeetingSearchListActivity<br>
 * 类描述：搜索后的列表<br>
 */
public class MeetingSearchListActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView xlv;

    public MyAdapter adapter;
    private List<RequstResult.Metting> meetingList;

    /**
     * One-based page number sent to the server; page 1 decides whether a response replaces the
     * list or appends to it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    // 请求服务器数据后获取到
    private int totalPage = 0;
    private final int PAGE_ALL = 0;
    private final int PAGE_MY_ORGANASE = 1;
    private final int PAGE_MY_PART = 2;
    /**
     * One of the three PAGE_ constants, defaulting to PAGE_ALL when the extra is absent; it
     * chooses both the screen title and the query code sent to the server.
     */
    private int pageType = PAGE_ALL;
    private String startTime;
    private String endTime;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        getDatas();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        pageType = intent.getIntExtra("pageType", pageType);
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        title = intent.getStringExtra("title");
    }

    private void bindViews() {
        xlv = (XListView) findViewById(R.id.xlv_base);
    }

    private void initDatas() {
        // Only loading more is enabled; pull-to-refresh is off, and the onRefresh override below
        // does nothing.
        xlv.setPullRefreshEnable(false);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
        if (pageType == PAGE_ALL) {
            setBaseTitle(getString(R.string.all_meeting));
        } else if (pageType == PAGE_MY_ORGANASE) {
            setBaseTitle(getString(R.string.my_organication));
        } else if (pageType == PAGE_MY_PART) {
            setBaseTitle(getString(R.string.i_participate_in));
        }
    }

    private void bindListeners() {
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the position, treating position 0 as a row that comes before
                // the first meeting.
                RequstResult.Metting meeting = meetingList.get(position - 1);
                Intent intent = new Intent(context, MeetingDetailActivity.class);
                intent.putExtra("meeting_id", meeting.meeting_id);
                startActivityForResult(intent, TO_DETAIL);
            }
        });
    }

    /**
     * Request code for the detail screen, matched in onActivityResult to decide whether to reload.
     */
    private final int TO_DETAIL = 1;

    private void getDatas() {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        String url = ConstantUtils.phoneMeetings;
        // A cache expiry of 0 keeps a repeated query for the same page from being answered with an
        // earlier cached response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("start_time", "" + startTime);
        params.addQueryStringParameter("confirmed_time", "" + endTime);
        params.addQueryStringParameter("title", "" + title);
        params.addQueryStringParameter("project_group_id", Util.getCurrentProject(context).project_group_id);
        // pageType 0, 1 and 2 are sent as query codes 1, 3 and 4, so the server codes do not match
        // the tab positions.
        if (pageType == PAGE_ALL) {
            params.addQueryStringParameter("query", "1");
        } else if (pageType == PAGE_MY_ORGANASE) {
            params.addQueryStringParameter("query", "3");
        } else if (pageType == PAGE_MY_PART) {
            params.addQueryStringParameter("query", "4");
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                xlv.stopLoadMore();
                xlv.stopRefresh();
                // A failure on the first page shows the no-network state; on a later page it rolls
                // pageIndex back, so the next load more asks for the same page again.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    pageIndex--;
                    ToastUtils.shortgmsg(context, "加载更多失败");
                    xlv.stopLoadMore();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", responseInfo.result.toString());
                xlv.stopLoadMore();
                xlv.stopRefresh();
                RequstResult requstResult;
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The response is read twice: the outer object holds errcode and msg, and msg
                    // is itself a JSON string that Gson maps onto RequstResult.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        String resultObj = responseInfo.result;
                        Gson gson = new Gson();
                        requstResult = gson.fromJson(msg, RequstResult.class);
                        totalPage = requstResult.totalPage;
                        if (pageIndex == 1) {
                            loadSuccess();
                            // An empty or missing meetings array on page 1 leaves meetingList null
                            // and shows the no-data state, but an adapter is still set.
                            if (requstResult.meetings != null && requstResult.meetings.size() > 0) {
                                meetingList = requstResult.meetings;
                            } else {
                                meetingList = null;
                                loadNoData();
                            }
                            adapter = new MyAdapter(context, meetingList);
                            xlv.setAdapter(adapter);
                        } else {
                            meetingList.addAll(requstResult.meetings);
                            adapter.notifyDataSetChanged();
                        }
                        xlv.stopLoadMore();
                        // For example, with totalPage 3 the third page brings pageIndex to 3 and
                        // load more is switched off; a totalPage of 0 switches it off after page
                        // 1.
                        if (pageIndex >= totalPage) {
                            xlv.setPullLoadFinish();
                            xlv.setPullLoadEnable(false);
                        }
                    } else {
                        // A non-200 errcode is handled like a network failure: page 1 shows the
                        // no-network state, a later page rolls pageIndex back, and both show the
                        // code in a toast.
                        if (pageIndex == 1) {
                            loadNonet();
                            ToastUtils.shortErrorMsg(context, errcode);
                        } else {
                            pageIndex--;
                            ToastUtils.shortErrorMsg(context, errcode);
                            xlv.stopLoadMore();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is handled the same way, but a failure on a later page shows
                    // no toast.
                    if (pageIndex == 1) {
                        loadNonet();
                    } else {
                        pageIndex--;
                    }
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Load more may have been switched off at the last page, so it is turned back on along
        // with the reset to page 1.
        pageIndex = 1;
        xlv.setPullLoadEnable(true);
        getDatas();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_DETAIL && resultCode == RESULT_OK) {
            // A detail screen returning RESULT_OK reloads the list from page 1.
            pageIndex = 1;
            xlv.setPullLoadEnable(true);
            getDatas();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The page number is incremented before the request, and the failure paths in getDatas
        // undo this.
        pageIndex++;
        getDatas();
    }

    private class MyAdapter extends BaseListAdapter<RequstResult.Metting> {

        public MyAdapter(Context context, List<RequstResult.Metting> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_meeting_list, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                viewHolder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            RequstResult.Metting metting = list.get(position);
            viewHolder.tv_address.setText(getString(R.string.address_colon) + " " + metting.address);
            viewHolder.tv_name.setText(metting.title);
            viewHolder.tv_start_time.setText(TimeTools.parseTimeYMDHM(context, metting.start_time));
            // confirmed equal to 1 shows "not completed" on gray; any other value shows
            // "completed" on blue, with the English or Chinese text chosen by the current language
            // setting.
            if (metting.confirmed == 1) {
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    viewHolder.tv_state.setText("Not completed");
                } else {
                    viewHolder.tv_state.setText("未完成");
                }
                viewHolder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
            } else {
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    viewHolder.tv_state.setText("Has been completed");
                } else {
                    viewHolder.tv_state.setText("已完成");
                }
                viewHolder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_blue));
            }
            return convertView;
        }

        class ViewHolder {
            private TextView tv_address;
            private TextView tv_name;
            private TextView tv_start_time;
            private TextView tv_state;

        }
    }

    /**
     * Gson fills this from the msg string by field name, so the field names must match the
     * server's JSON keys.
     */
    private class RequstResult implements Serializable {
        private List<Metting> meetings;
        public int curPage;
        public int totalRecorder;
        public int totalPage;

        /**
         * One meeting row; the adapter shows its address, title, start_time and confirmed, and the
         * item click passes its meeting_id to the detail screen.
         */
        private class Metting implements Serializable {
            public String address;
            public String title;
            public int confirmed;
            public int status;
            public String summary;
            public String meeting_id;
            public String start_time;
        }
    }
}
