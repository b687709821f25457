/*
 * Shows a paged, searchable list of historical tasks for the project group stored under
 * "project_group_id", and opens a detail screen for a tapped row. getData sends a GET request
 * built from the current page and any search filters, and its callback either replaces or extends
 * taskLists and feeds the adapter. Pull-to-refresh, load-more, reload and a returning search
 * screen all change the shared pageIndex and filter fields before calling getData again. The
 * adapter draws each task row, switching its second line between a document name and a file name.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史资料
 */
public class HistoricalDataActivity extends BaseActivity {

    private XListView xlv_base;
    /**
     * Nothing in this class reads or fills these two lists.
     */
    private ArrayList<String> nameList = new ArrayList<String>();
    private ArrayList<String> urlList = new ArrayList<String>();
    private MyAdapter adapter;
    /**
     * Holds the most recently parsed page; its totalRecorder is what stops further paging.
     */
    private getSmHistoryTaskLists historyTask;
    /**
     * Rows the adapter shows; page 1 replaces this reference and later pages append to it.
     */
    private List<getSmHistoryTaskLists.taskList> taskLists = new ArrayList<>();
    private int pageSize = 10;
    /**
     * Page numbers start at 1; with pageSize 10, page 3 asks the server for the 21st to 30th
     * records.
     */
    private int pageIndex = 1;
    private String project_group_id;
    private TextView tv_no_data_base_xlistview;
    /**
     * The five filters below come from the search screen and are kept in fields, so later refresh
     * and load-more requests send the same filters.
     */
    private String start_time;
    private String end_time;
    private String file_name;
    private String node_name;
    private String task_name;
    /**
     * Only a search result that comes back with request code 100 and result code 200 is applied;
     * the standard RESULT_OK (-1) would be ignored.
     */
    private static final int REQUEST_CODE = 100;
    private static final int RESULT_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fetchIntent must run before getData because the request needs project_group_id, and
        // bindView must run before getData and bindListener because both use xlv_base.
        setViewTitleAndLoad(R.layout.base_xlistview);

        fetchIntent();
        bindView();
        initData();
        getData();
        bindListener();
    }

    private void bindListener() {

        xlv_base.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the success handler replace the list and build a fresh
                // adapter.
                pageIndex = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                getData();
                // pageIndex is stepped back in onFailure when this request fails.
            }
        });
        xlv_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes straight from the list view, and its fields are handed to
                // the detail screen as string extras, with the numeric task id converted to text.
                getSmHistoryTaskLists.taskList taskList = (getSmHistoryTaskLists.taskList) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, HistoricalDataDetailActivity.class);
                intent.putExtra("sm_task_id", String.valueOf(taskList.sm_task_id));
                intent.putExtra("document_mime", taskList.document_mime);
                intent.putExtra("document_name", taskList.document_name);
                intent.putExtra("document_type", taskList.document_type);
                intent.putExtra("file_name", taskList.file_name);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Retries with the current pageIndex and filters unchanged.
        getData();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent intent = new Intent(context, HistoricalDataSearchActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            start_time = data.getStringExtra("start_time");
            end_time = data.getStringExtra("end_time");
            file_name = data.getStringExtra("file_name");
            node_name = data.getStringExtra("node_name");
            task_name = data.getStringExtra("task_name");

            UtilLog.e("TAG", "start_time=" + start_time + " end_time=" + end_time + " file_name=" + file_name
                    + " node_name=" + node_name + " task_name=" + task_name);

            if (taskLists != null) {
                taskLists.clear();
            }
            // New filters start over at page 1 so the next response replaces the cleared list.
            pageIndex = 1;
            getData();
        }
    }

    private void initData() {
        setBaseTitle(context.getString(R.string.historical_data));
        setRight1ResouceId(R.drawable.search);
        setLeftVisible(View.VISIBLE);
    }

    /**
     * Builds the query from project_group_id, pageIndex and pageSize. Each filter is added only
     * when it is non-null and non-empty, so cleared filters drop out of the request entirely.
     */
    private void getData() {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.getSmHistoryTaskLists;
        RequestParams params = new RequestParams();
        // Adds the common request headers through Util before the query values are set.
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("pageIndex", String.valueOf(pageIndex));
        params.addQueryStringParameter("pageSize", String.valueOf(pageSize));

        if (!StringUtil.isNullOrEmpty(start_time)) {
            params.addQueryStringParameter("start_time", start_time);
        }
        if (!StringUtil.isNullOrEmpty(end_time)) {
            params.addQueryStringParameter("end_time", end_time);
        }
        if (!StringUtil.isNullOrEmpty(task_name)) {
            params.addQueryStringParameter("task_name", task_name);
        }
        if (!StringUtil.isNullOrEmpty(node_name)) {
            params.addQueryStringParameter("node_name", node_name);
        }
        if (!StringUtil.isNullOrEmpty(file_name)) {
            params.addQueryStringParameter("file_name", file_name);
        }

        UtilLog.e("TAG", "http-------start_time=" + start_time + " end_time=" + end_time + " file_name=" + file_name
                + " node_name=" + node_name + " task_name=" + task_name);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // These run before the body is parsed, so every response that reaches onSuccess
                // ends the refresh indicator, including ones whose errcode later switches the
                // screen to loadNonet.
                loadSuccess();
                xlv_base.stopRefresh();
                UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The body is an envelope whose errcode is compared as the text "200", and
                    // whose msg holds the page data as a second JSON text.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            historyTask = JsonUtils.ToGson(msg, getSmHistoryTaskLists.class);
                            // First page replaces the list, further pages are appended
                            if (pageIndex == 1 || taskLists == null) {
                                taskLists = historyTask.taskLists;
                                // Clearing the adapter here forces a new one to be built below for
                                // the replaced list.
                                adapter = null;
                            } else if (historyTask.taskLists != null) {
                                taskLists.addAll(historyTask.taskLists);
                            }

                            if (taskLists != null && taskLists.size() > 0) {
                                // A new adapter is built when the list is replaced; appended
                                // pages only refresh the existing adapter.
                                if (adapter == null) {
                                    adapter = new MyAdapter(context, taskLists);
                                    xlv_base.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                                // Paging ends once the loaded row count equals the server total.
                                // For example, with totalRecorder 23, the counts are 10, 20 and
                                // then 23, and setPullLoadFinish is called after page 3.
                                if (taskLists.size() == historyTask.totalRecorder) {
                                    xlv_base.setPullLoadFinish();
                                }
                            } else {
                                // Reached when page 1 returns an empty or absent list; the empty
                                // view set in bindView then shows.
                                loadNoData();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 errcode is treated like a network error, and the code itself
                        // is passed to the toast helper.
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Undoes the increment from onLoadMore so the same page is asked for again next
                // time. For example, a failed request for page 3 sets pageIndex back to 2, and the
                // next load-more retries page 3. A failed refresh stays on page 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                xlv_base.stopRefresh();
                loadNonet();

            }
        });

    }

    private void bindView() {
        xlv_base = (XListView) findViewById(R.id.xlv_base);
        tv_no_data_base_xlistview = (TextView) findViewById(R.id.tv_no_data_base_xlistview);
        // The list view shows this text view whenever the adapter is empty.
        xlv_base.setEmptyView(tv_no_data_base_xlistview);

    }

    private void fetchIntent() {
        // The group id is read from the shared preferences helper, not from the Intent, and stays
        // null when nothing is stored.
        project_group_id = SpUtils.getInstance(context).getString("project_group_id", null);
    }

    /**
     * Binds one task per row using the recycled-view holder pattern.
     */
    class MyAdapter extends BaseListAdapter<getSmHistoryTaskLists.taskList> {

        /**
         * One holder field is shared by all rows; it is reassigned from the row's tag on every
         * call, so it only ever refers to the row being bound.
         */
        ViewHolder viewHolder = null;

        public MyAdapter(Context context, List<getSmHistoryTaskLists.taskList> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A holder is built and stored as the tag only for newly inflated rows, and
                // recycled rows reuse theirs.
                convertView = inflater.inflate(R.layout.item_historical_data, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_create_name = (TextView) convertView.findViewById(R.id.tv_create_name);
                viewHolder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
                viewHolder.tv_cad_name = (TextView) convertView.findViewById(R.id.tv_cad_name);
                viewHolder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
                viewHolder.tv_cad_content = (TextView) convertView.findViewById(R.id.tv_cad_content);
                viewHolder.tv_complete_time = (TextView) convertView.findViewById(R.id.tv_complete_time);
                viewHolder.ll_cad = (LinearLayout) convertView.findViewById(R.id.ll_cad);

                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();

            getSmHistoryTaskLists.taskList item = (getSmHistoryTaskLists.taskList) getItem(position);

            viewHolder.tv_create_name.setText(item.assign_name);
            // The creation and confirmation timestamps are turned into strings and formatted by
            // TimeUtil with its BAR_YMD pattern.
            viewHolder.tv_create_time.setText(TimeUtil.parseTime(context, String.valueOf(item.creat_time), TimeUtil.BAR_YMD));
            viewHolder.tv_task_name.setText(item.task_name);
            viewHolder.tv_complete_time.setText(TimeUtil.parseTime(context, String.valueOf(item.affirm_time), TimeUtil.BAR_YMD));
            // A row with no document name hides the document block and shows the plan-name label
            // with file_name instead. Otherwise the block is shown with the CAD-name label and
            // document_name.
            if (StringUtil.isNullOrEmpty(item.document_name)) {
                viewHolder.ll_cad.setVisibility(View.GONE);
                viewHolder.tv_cad_name.setText(context.getString(R.string.plan_name_colon));
                viewHolder.tv_cad_content.setText(item.file_name);
            } else {
                viewHolder.ll_cad.setVisibility(View.VISIBLE);
                viewHolder.tv_cad_name.setText(context.getString(R.string.cad_name_colon));
                viewHolder.tv_cad_content.setText(item.document_name);
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_create_name, tv_create_time, tv_cad_name, tv_task_name, tv_cad_content, tv_complete_time;
        LinearLayout ll_cad;
    }

    /**
     * Result model for one page, filled from the msg text by JsonUtils.ToGson. Of its paging
     * fields, only totalRecorder is read here, to stop paging.
     */
    class getSmHistoryTaskLists {

        int curPage;
        int totalPage;
        int totalRecorder;
        List<taskList> taskLists;

        /**
         * One task row. Its document fields decide both the row layout and the extras sent to the
         * detail screen.
         */
        class taskList {

            int sm_task_id;
            String task_name;
            int sm_analyze_id;
            String analyze_name;
            int assign_user_id;
            String assign_name;
            int file_id;
            String file_name;
            long expect_end_time;
            String document_name;
            String document_type;
            String document_mime;
            String node_name;
            long creat_time;
            long affirm_time;

            public String mime_mark_id;

        }
    }
}
