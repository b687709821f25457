/*
 * Shows the current project's delayed schedule nodes, page by page, with a way to send a reminder
 * for each one. getData sends a GET request with project_group_id, pageIndex and pageSize. A first
 * page replaces items and the adapter, and later pages are appended to the same list. Refresh,
 * reload and onResume reset to page 1. Load-more moves to the next page and steps back when that
 * page is empty or fails. Tapping a row opens the task detail screen. A row's send text opens a
 * two-option dialog that leads either to SelectPersonalActivity or to an empty mailto intent.
 */
package com.bralarel.ejianli.ui.triggeredalerts;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.GetSmDelayNodeLists;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.schedule.ScheduleTaskDetailActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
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

public class TriggeredAlertsActivity extends BaseActivity {
    private XListView xlv_triggered_alerts;
    private GetSmDelayNodeLists nodeLists ;
    /**
     * Last node picked, written both by the row click and by the dialog, and read right after it
     * is set.
     */
    private GetSmDelayNodeLists.node node  ;
    private TriggeredAlertsActivity.MyAdapter adapter;
    private String TAG = TriggeredAlertsActivity.this.getClass().getSimpleName();
    private int pageSize = 20 ;
    private int pageIndex = 1 ;
    /**
     * Starts empty and is then replaced by the first page's parsed node list, so later pages are
     * added onto that parsed list.
     */
    private List<GetSmDelayNodeLists.node> items = new ArrayList<>();
    private String project_group_id ;
    /**
     * Kept in a field so the dialog's own item listener can dismiss it.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindView();
        initData();
        getData();
        bindListener();
    }


    @Override
    protected void onResume() {
        // This also runs right after onCreate, so a first start sends two page-1 requests.
        // Returning from the detail screen reloads the list from page 1.
        super.onResume();
        pageIndex = 1 ;
        getData();
    }

    private void bindListener() {
        xlv_triggered_alerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions beyond items.size() are treated as the row after the data and fetch
                // the next page, the same as onLoadMore.
                if(position<=items.size()){
                    node = ( GetSmDelayNodeLists.node) parent.getItemAtPosition(position);
                    Intent intent = new Intent(context, ScheduleTaskDetailActivity.class);
                    // file_id and sm_id are passed as strings, while pager_type is passed as the
                    // int 1.
                    intent.putExtra("file_id", String.valueOf(node.file_id));
                    intent.putExtra("file_name", node.file_name);
                    intent.putExtra("sm_id", "" + node.sm_id);
                    intent.putExtra("pager_type", 1);
                    intent.putExtra("node_name" , node.node_name);
                    startActivity(intent);
                }else{
                    pageIndex++;
                    getData();
                }
            }
        });

        xlv_triggered_alerts.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex =  1 ;
                getData();
            }

            @Override
            public void onLoadMore() {
                pageIndex ++ ;
                getData();
            }
        });
    }

    /**
     * 发送提醒
     * @param selector_position
     */
    private void createDialog(final int selector_position) {
        // This local list of dialog labels hides the items field, which is why the listener
        // reaches the nodes through TriggeredAlertsActivity.this.
        ArrayList<String> items = new ArrayList<>();
        items.add(context.getString(R.string.send_message));
        items.add(context.getString(R.string.send_mail));

        dialog = Util.createSelectDialogNoTitle(this, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selector_position was captured when the row was bound. It is looked up when the
                // option is tapped, so it reads whatever items holds at that moment.
                node = TriggeredAlertsActivity.this.items.get(selector_position) ;
                switch (position) {
                    case 0:
                        Intent intent = new Intent(context, SelectPersonalActivity.class);
                        intent.putExtra("node_name", node.node_name);
                        intent.putExtra("file_name", node.file_name);
                        intent.putExtra("delayed_day", "" + node.delayed_day);
                        intent.putExtra("sm_id", "" + node.sm_id);
                        // car_type "0" is forwarded by SelectPersonalActivity to ShareDetail.
                        intent.putExtra("car_type", "0");
                        startActivity(intent);

                        dialog.dismiss();

                        break;
                    case 1:

                        // The mailto URI has no address. If no app handles ACTION_SENDTO, the
                        // exception is printed and the dialog still closes.
                        Uri uri = Uri.parse("mailto:");
                        Intent data = new Intent(Intent.ACTION_SENDTO, uri);
                        try {
                            startActivity(data);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        break;
                }
            }

        });
        dialog.show();
    }



    private void getData() {
        // The full loading state is shown only for page 1, so loading more pages does not blank
        // the visible list.
        if(pageIndex==1) {
            loadStart();
        }
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.getSmDelayNodeLists ;
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context , params);
        params.addQueryStringParameter("project_group_id" , project_group_id);
        params.addQueryStringParameter("pageIndex" , ""+pageIndex);
        params.addQueryStringParameter("pageSize" , ""+pageSize);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();

                xlv_triggered_alerts.stopRefresh();

                try {
                    UtilLog.e(TAG, "responseInfo=" + responseInfo.result.toString());
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errorcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if(errorcode.equals("200")){
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            nodeLists = JsonUtils.ToGson(msg, GetSmDelayNodeLists.class);
                            UtilLog.e(TAG, "nodeLists=" + nodeLists.toString());

                            // An empty later page rolls pageIndex back. If page 3 is empty,
                            // pageIndex returns to 2 and the next load-more asks for page 3 again.
                            // An empty page 1 shows the no-data state.
                            if (nodeLists.nodes != null && nodeLists.nodes.size() > 0) {
                                xlv_triggered_alerts.stopRefresh();
                                if (pageIndex==1) {
                                    // Page 1 gets a new adapter over the parsed list. Later pages
                                    // add to that same list and only notify the adapter.
                                    items = nodeLists.nodes;
                                    adapter = new MyAdapter(context, items);
                                    xlv_triggered_alerts.setAdapter(adapter);
                                } else {
                                    items.addAll(nodeLists.nodes);
                                    adapter.notifyDataSetChanged();
                                }

                                // Pull-to-load turns off once the server reports the last page,
                                // for example curPage 2 with totalPage 2.
                                if (nodeLists.curPage == nodeLists.totalPage) {
                                    xlv_triggered_alerts.setPullLoadEnable(false);
                                } else {
                                    xlv_triggered_alerts.setPullLoadEnable(true);
                                }
                            }else if (pageIndex > 1) {
                                pageIndex--;
                                xlv_triggered_alerts.stopLoadMore();
                            }else {
                                loadNoData();
                            }
                        } else{
                            loadNoData();
                        }
                    }else{
                        // A non-200 code shows a toast and leaves the list and pageIndex as they
                        // were.
                        ToastUtils.shortErrorMsg(context,errorcode);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure, page 1 shows the no-network state. A later page steps pageIndex
                // back, so a failed page 3 leaves it at 2.
                xlv_triggered_alerts.stopLoadMore();

                xlv_triggered_alerts.stopRefresh();
                if(pageIndex==1) {
                    loadNonet();
                }else{
                    pageIndex--;
                    ToastUtils.shortgmsg(context , "加载更多失败");
                    xlv_triggered_alerts.stopLoadMore();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        // Hook called from BaseActivity's reload action. It restarts from page 1.
        super.onReloadClick();
        pageIndex=1;
        getData();
    }

    private void initData() {
        setLeftVisible(View.VISIBLE);
        setBaseTitle(context.getString(R.string.triggered_alerts));
    }

    private void fetchIntent() {
        project_group_id = Util.getCurrentProject(context).project_group_id;
    }

    private void bindView() {
        // Uses the shared list id from the base_xlistview layout.
        xlv_triggered_alerts = (XListView) findViewById(R.id.xlv_base);
    }

    class MyAdapter extends BaseListAdapter<GetSmDelayNodeLists.node> {

        public MyAdapter(Context context, List<GetSmDelayNodeLists.node> list) {
            super(context, list);
        }

        /**
         * A single holder reference shared across rows and refreshed from the row's tag on every
         * bind.
         */
        ViewHolder viewHolder = null;
        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_triggered_alerts, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_node_name = (TextView) convertView.findViewById(R.id.tv_node_name);
                viewHolder.tv_plan_name = (TextView) convertView.findViewById(R.id.tv_plan_name);
                viewHolder.tv_present_fin_time = (TextView) convertView.findViewById(R.id.tv_present_fin_time);
                viewHolder.tv_delayed = (TextView) convertView.findViewById(R.id.tv_delayed);
                viewHolder.tv_send = (TextView) convertView.findViewById(R.id.tv_send);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            final GetSmDelayNodeLists.node delayNode = (GetSmDelayNodeLists.node) getItem(position);

            // The listener is set again on every bind, so a recycled row opens the dialog for its
            // current position.
            viewHolder.tv_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDialog(position);
                }
            });
            // A non-empty number is put in parentheses before the name. Number "3.1" and name
            // "Pour" give "(3.1)Pour".
            if( !StringUtil.isNullOrEmpty(delayNode.number)){
                viewHolder.tv_node_name.setText("("+delayNode.number+")"+delayNode.node_name);
            }else{
                viewHolder.tv_node_name.setText(delayNode.node_name);
            }
            viewHolder.tv_plan_name.setText(delayNode.file_name);
            // end_date is turned into a string before TimeTools formats it.
            viewHolder.tv_present_fin_time.setText(TimeTools.parseTimeYMDHM(context ,""+ delayNode.end_date));
            // The text starts with a space, then the delayed-for label, the day count and the days
            // label.
            viewHolder.tv_delayed.setText(" "+context.getString(R.string.delayed_for)+delayNode.delayed_day+context.getString(R.string.days));
            return convertView;
        }

        class ViewHolder {
            TextView tv_node_name;
            TextView tv_plan_name;
            TextView tv_present_fin_time;
            TextView tv_delayed;
            TextView tv_send ;



        }


    }

}
