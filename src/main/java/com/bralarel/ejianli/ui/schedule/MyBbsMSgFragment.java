/*
 * Lists forum posts of one kind for the current user, fetched from the server one page at a time
 * and shown in a pull-to-refresh, load-more list. The kind comes from the "type" argument set by
 * the host, and the project group id comes from stored preferences. Data is fetched when the view
 * is built if the fragment is already visible, again each time it becomes visible, on
 * pull-to-refresh, and on load-more. The visibility change and pull-to-refresh restart at page 1,
 * while load-more asks for the page number left by the last successful reply. pageIndex and
 * postLists are shared by getData's callback, the list listener and MyBbsMsgAdapter, which reads
 * postLists directly for each row.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmBBSOfMe;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.XListView;
import com.lidroid.xutils.BitmapUtils;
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

//我的bbs消息
public class MyBbsMSgFragment extends BaseFragment {
    private View view;
    private XListView xlv_my_bbs_msg;
    private String token;
    private String project_group_id;
    private int pageSize = 20;// 每页多少条数据
    private int pageIndex = 1;// 第几页数据
    private String type;// 1 我的发布 2 最近浏览 3 我的收藏
    /**
     * Replaced by the server's list when page 1 arrives and appended to for later pages.
     */
    private List<GetSmBBSOfMe.PostList> postLists = new ArrayList<>();
    /**
     * Created only when a page 1 reply with posts arrives; replies for later pages notify this
     * instance.
     */
    private MyBbsMsgAdapter myBbsMsgAdapter;

    @Override
    public View initView() {
        view = createViewLoad(R.layout.base_xlistview, 0, R.id.xlv_base);
        fetchIntent();
        bindViews();
        bindListener();
        initDatas();
        // A pager's first page is made visible before it is attached; it loads once its view exists
        if (getUserVisibleHint()) {
            getData();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches each time this tab becomes visible, starting again from page 1, as onRefresh
        // does.
        if (isVisibleToUser && view != null) {
            pageIndex = 1;
            xlv_my_bbs_msg.setPullLoadEnable(true);
            getData();
        }
    }

    private void initDatas() {

    }

    /**
     * Sends one GET for the current pageIndex. On reply it replaces or extends the list and
     * advances pageIndex, or else shows an empty state, a no-network state or a toast; pageIndex
     * == 1 selects the full-screen states, while later pages only toast.
     */
    private void getData() {
        final String url = ConstantUtils.getSmBBSOfMe;
        // 获取数据
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Adds the common request headers through Util before the query parameters.
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("type", type);// 1:我的发布
        // 2:最近浏览
        // 3：我的收藏
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        // Remembers which page this request asked for, so a reply that arrives after pageIndex has
        // moved on can be recognised as stale.
        final int requestPage = pageIndex;
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        // Only first-page loads show the progress dialog; each call makes its own dialog, and that
        // call's callback dismisses it.
        if (pageIndex == 1) {
            dialog.show();
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, // 请求方法
                url, // URL
                params, new RequestCallBack<String>() {
                    // 获取成功：返回的json数据

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // loadSuccess and the dialog dismissal run before the stale check, so they
                        // happen even for a reply that is then dropped.
                        loadSuccess();

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Example: page 3 is loading when a pull-to-refresh sets pageIndex to 1;
                        // the page 3 reply has requestPage 3, so it returns here instead of
                        // appending to the refreshed list, and the refresh request's own callback
                        // stops the indicators.
                        if (requestPage != pageIndex) {
                            return;
                        }

                        UtilLog.i("tag", responseInfo.result.toString());
                        try {
                            // The reply is a JSON object whose "errcode" is "200" on success and
                            // whose "msg" string holds the page as JSON, which is parsed again
                            // into GetSmBBSOfMe; a missing key makes getString throw into the
                            // catch below.
                            JSONObject json = new JSONObject(responseInfo.result.toString());
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                GetSmBBSOfMe getSmBBSOfMe = JsonUtils.ToGson(msg, GetSmBBSOfMe.class);
                                // A null result, a null list and an empty list are all handled as
                                // no data.
                                if (getSmBBSOfMe != null && getSmBBSOfMe.postLists != null && getSmBBSOfMe.postLists.size() > 0) {
                                    if (pageIndex == 1) {
                                        // Page 1 replaces the list and attaches a new adapter,
                                        // which also drops the rows shown before a refresh.
                                        postLists = getSmBBSOfMe.postLists;

                                        myBbsMsgAdapter = new MyBbsMsgAdapter();
                                        xlv_my_bbs_msg.setAdapter(myBbsMsgAdapter);
                                    } else {
                                        postLists.addAll(getSmBBSOfMe.postLists);
                                        myBbsMsgAdapter.notifyDataSetChanged();
                                    }
                                    // Example with totalPage 3: the replies for pages 1 and 2
                                    // leave pageIndex at 2 and then 3; the page 3 reply keeps it
                                    // at 3 and turns off load-more, so no page past the last is
                                    // requested.
                                    if (pageIndex < getSmBBSOfMe.totalPage) {
                                        pageIndex++;

                                    } else {
                                        xlv_my_bbs_msg.setPullLoadEnable(false);
                                    }

                                    // Both indicators are stopped on every handled path, whichever
                                    // gesture started the request.
                                    xlv_my_bbs_msg.stopLoadMore();
                                    xlv_my_bbs_msg.stopRefresh();
                                } else {
                                    // On page 1 an empty result shows the no-data state; on a
                                    // later page the rows already shown stay and only a toast
                                    // appears.
                                    if (pageIndex == 1) {
                                        loadNoData();
                                    } else {
                                        ToastUtils.shortErrorMsg(context, errcode);
                                    }
                                    xlv_my_bbs_msg.stopLoadMore();
                                    xlv_my_bbs_msg.stopRefresh();
                                }
                            } else {
                                // A non-200 errcode follows the same split, showing the server's
                                // msg in a toast on later pages.
                                if (pageIndex == 1) {
                                    loadNoData();
                                } else {
                                    ToastUtils.imgmsg(context, msg, false);
                                }
                                xlv_my_bbs_msg.stopLoadMore();
                                xlv_my_bbs_msg.stopRefresh();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON lands here and follows the same split between page 1
                            // and later pages.
                            if (pageIndex == 1) {
                                loadNoData();
                            } else {
                                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                            }
                            xlv_my_bbs_msg.stopLoadMore();
                            xlv_my_bbs_msg.stopRefresh();
                        }

                    }

                    // 获取失败
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failures are not checked against requestPage; the current pageIndex
                        // alone decides between the no-network state and a toast.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, getString(R.string.net_error));
                        }
                        xlv_my_bbs_msg.stopLoadMore();
                        xlv_my_bbs_msg.stopRefresh();
                    }
                });

    }

    private void bindListener() {
        xlv_my_bbs_msg.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and turns load-more back on, since the last page may
                // have turned it off.
                pageIndex = 1;
                xlv_my_bbs_msg.setPullLoadEnable(true);
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses pageIndex as advanced by the last successful reply, so it asks
                // for the next page not yet shown.
                getData();
            }
        });
    }

    private void bindViews() {
        xlv_my_bbs_msg = (XListView) view.findViewById(R.id.xlv_base);
        xlv_my_bbs_msg.setPullLoadEnable(true);
        xlv_my_bbs_msg.setPullRefreshEnable(true);
        xlv_my_bbs_msg.setDividerHeight(0);
    }

    private void fetchIntent() {
        // Both values come from stored preferences; project_group_id is sent with every request.
        token = SpUtils.getInstance(context).get("token", null);
        project_group_id = SpUtils.getInstance(context)
                .get("project_group_id", null);
        Bundle arguments = getArguments();
        // getArguments must return a Bundle here; the host activity always sets one with "type",
        // and a fragment created without arguments would throw on this line.
        type = arguments.getString("type");
    }

    /**
     * Holds one row's view lookups so a recycled row skips the findViewById calls; it is stored as
     * the row's tag.
     */
    static class ViewHolder {
        public TextView tv_post_name;
        public ImageView iv_user_pic;
        public TextView tv_user_name;
        public TextView tv_insert_time;
        public TextView tv_post_content;
        public ImageView iv_first_mime;
        public TextView tv_viewed_number;
        public ImageView iv_prais_number;
        public TextView tv_prais_number;
        public ImageView iv_reply_number;
        public TextView tv_reply_number;
        public LinearLayout ll_content;
        public TextView tv_node_name;
        public TextView tv_plan_name;
        public LinearLayout ll_plan;
        public LinearLayout ll_node;
    }

    //bbs适配器
    private class MyBbsMsgAdapter extends BaseAdapter {
        /**
         * One loader shared by all rows; its default images are loader-wide settings, so getView
         * sets them again before each display call.
         */
        BitmapUtils bitmapUtils = new BitmapUtils(context);

        @Override
        public int getCount() {
            return postLists.size();
        }

        @Override
        public Object getItem(int position) {
            return postLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated once and then recycled. A recycled row keeps whatever the previous
            // post set on it, so each optional part below is set in both of its branches.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_bbs_list, null);

                holder.tv_post_name = (TextView) convertView.findViewById(R.id.tv_post_name);
                holder.iv_user_pic = (ImageView) convertView.findViewById(R.id.iv_user_pic);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_insert_time = (TextView) convertView.findViewById(R.id.tv_insert_time);
                holder.tv_post_content = (TextView) convertView.findViewById(R.id.tv_post_content);
                holder.iv_first_mime = (ImageView) convertView.findViewById(R.id.iv_first_mime);
                holder.tv_viewed_number = (TextView) convertView.findViewById(R.id.tv_viewed_number);
                holder.iv_prais_number = (ImageView) convertView.findViewById(R.id.iv_prais_number);
                holder.tv_prais_number = (TextView) convertView.findViewById(R.id.tv_prais_number);
                holder.iv_reply_number = (ImageView) convertView.findViewById(R.id.iv_reply_number);
                holder.tv_reply_number = (TextView) convertView.findViewById(R.id.tv_reply_number);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.tv_node_name = (TextView) convertView.findViewById(R.id.tv_node_name);
                holder.tv_plan_name = (TextView) convertView.findViewById(R.id.tv_plan_name);
                holder.ll_plan = (LinearLayout) convertView.findViewById(R.id.ll_plan);
                holder.ll_node = (LinearLayout) convertView.findViewById(R.id.ll_node);


                convertView.setTag(holder);
            } else {
                // 得到viewholder
                holder = (ViewHolder) convertView.getTag();
            }

            //公告题目
            holder.tv_post_name.setText(postLists.get(position).post_name);
            //图片
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
            // The avatar defaults are set again for every row because the image branch below
            // switches them to the loading picture; without this, the avatars of later rows would
            // use that picture.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
            bitmapUtils.display(holder.iv_user_pic, postLists.get(position).user_pic);
            //姓名
            holder.tv_user_name.setText(postLists.get(position).user_name);
            //时间
            if (postLists.get(position).insert_time != null) {
                // A null insert_time clears the text rather than leaving a recycled row's old
                // time.
                holder.tv_insert_time.setText(TimeTools.parseTime(context, postLists.get(position).insert_time, TimeTools.BAR_YMD_HM));
            } else {
                holder.tv_insert_time.setText("");
            }
            //描述
            holder.tv_post_content.setText(postLists.get(position).post_content);

            //浏览次数
            holder.tv_viewed_number.setText("No." + postLists.get(position).viewed_number);

            //点赞评论数
            if (postLists.get(position).prais_number != 0) {
                holder.tv_prais_number.setText(postLists.get(position).prais_number + "");
            } else {
                holder.tv_prais_number.setText("0");
            }
            if (postLists.get(position).reply_number != 0) {
                holder.tv_reply_number.setText(postLists.get(position).reply_number + "");
            } else {
                holder.tv_reply_number.setText("0");
            }


            //图片
            if (postLists.get(position).mimes != null && postLists.get(position).mimes.size() > 0) {
                // Only the first entry of mimes is shown, and these defaults stay in force until
                // the next row sets its avatar defaults.
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
                bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);

                bitmapUtils.display(holder.iv_first_mime, postLists.get(position).mimes.get(0).mime);
                holder.iv_first_mime.setVisibility(View.VISIBLE);
            } else {
                // GONE hides a picture left in a recycled row by an earlier post that had images.
                holder.iv_first_mime.setVisibility(View.GONE);
            }

            //点赞
            holder.iv_prais_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // position is final, so this listener, which is replaced on each bind, opens the
            // detail screen with this row's bbs_id.
            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BbsDetailActivity.class);
                    intent.putExtra("bbs_id", postLists.get(position).bbs_id);
                    startActivity(intent);
                }
            });
            //计划
            if (postLists.get(position).file_name != null && !postLists.get(position).file_name.equals("")) {
                // The plan and node rows appear only for a non-null, non-empty name and are hidden
                // otherwise, so a recycled row does not keep the previous post's values.
                holder.ll_plan.setVisibility(View.VISIBLE);
                holder.tv_plan_name.setText(postLists.get(position).file_name);
            } else {
                holder.ll_plan.setVisibility(View.GONE);
            }
            //节点
            if (postLists.get(position).node_name != null && !postLists.get(position).node_name.equals("")) {
                holder.ll_node.setVisibility(View.VISIBLE);
                holder.tv_node_name.setText(postLists.get(position).node_name);
            } else {
                holder.ll_node.setVisibility(View.GONE);
            }


            return convertView;
        }

    }


}
