/*
 * Shows a paged list of forum replies in an XListView, fetched by GET from
 * ConstantUtils.getSmBBSReplyToMe using project_group_id from SpUtils and type from the arguments.
 * A fetch starts in four ways: when the page becomes visible, at creation if it is already
 * visible, on pull-to-refresh and on load-more. All four share pageIndex, which is the page the
 * next request asks for. Each response handler compares it with the page it sent, so only the
 * answer for the current page is applied. The adapter renders rows from replyToMeLists, and type
 * "1" or "2" selects which side of each reply it shows; tapping a row opens BbsDetailActivity for
 * its bbs_id.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmBBSReplyToMe;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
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

/**
 * 论坛中与我相关的回复列表
 */
public class MyReplyFragment extends BaseFragment {

    private View view;
    private String token;
    private int pageSize = 20;
    /**
     * Starts at 1 and is set back to 1 on refresh or on becoming visible. It rises by one only
     * after a non-empty page that is below totalPage.
     */
    private int pageIndex = 1;
    /**
     * Sent as a query value, and also chooses the row layout in getView: "1" and "2" have their
     * own branches, while any other value fills only the post name and post content.
     */
    private String type;
    private String project_group_id;
    private XListView xlv_bbs_reply;
    private MyBbsMsgAdapter myBbsMsgAdapter;



    /**
     * Replaced outright by the first page's list and appended to by later pages.
     */
    private List<GetSmBBSReplyToMe.ReplyToMeList> replyToMeLists = new ArrayList<GetSmBBSReplyToMe.ReplyToMeList>();

    @Override
    public View initView() {
        view = this.createViewLoad(R.layout.fragment_my_reply, 0, R.id.xlv_bbs_reply);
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
        // The list is fetched each time this page becomes visible. The
        // request starts again at page 1.
        if (isVisibleToUser && view != null) {
            pageIndex = 1;
            // Re-enables load-more, because reaching the last page earlier turned it off.
            xlv_bbs_reply.setPullLoadEnable(true);
            getData();
        }
    }

    private void initDatas() {

    }

    private void getData() {


        String url = ConstantUtils.getSmBBSReplyToMe;
        // Snapshot of the page this request asks for. For example, a load-more sends page 3, then
        // a refresh resets pageIndex to 1; when the page 3 answer arrives, 3 != 1 and it is
        // dropped.
        final int requestPage = pageIndex;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);

        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");

        // A dialog is created for every request but shown only for page 1, so load-more runs
        // without it; the isShowing checks make dismissing an unshown dialog harmless.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        if (pageIndex == 1) {
            dialog.show();
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Runs for every response, even stale or failed ones, before the checks below. The
                // empty and error branches may then switch the page to loadNoData.
                loadSuccess();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A response for a page that is no longer the current request is dropped.
                if (requestPage != pageIndex) {
                    return;
                }
                UtilLog.i("tag", responseInfo.result.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result.toString());
                    // Both keys must exist; getString throws JSONException when one is missing,
                    // which lands in the catch below. On errcode "200", msg carries the payload
                    // JSON that Gson turns into GetSmBBSReplyToMe.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        GetSmBBSReplyToMe getSmBBSReplyToMe = JsonUtils.ToGson(msg, GetSmBBSReplyToMe.class);
                        // A null bean, a null list or an empty list all go to the no-data branch.
                        if (getSmBBSReplyToMe != null && getSmBBSReplyToMe.replyToMeLists != null && getSmBBSReplyToMe.replyToMeLists.size() > 0) {
                            // Page 1 installs a fresh adapter over the new list; later pages add
                            // to the list and only notify the existing adapter.
                            if (pageIndex == 1) {
                                replyToMeLists = getSmBBSReplyToMe.replyToMeLists;
                                myBbsMsgAdapter = new MyBbsMsgAdapter();
                                xlv_bbs_reply.setAdapter(myBbsMsgAdapter);
                            } else {
                                replyToMeLists.addAll(getSmBBSReplyToMe.replyToMeLists);
                                myBbsMsgAdapter.notifyDataSetChanged();
                            }
                            // Example with totalPage 3: page 1 moves pageIndex to 2, then page 2
                            // moves it to 3. On page 3, 3 < 3 fails, so load-more is turned off
                            // and pageIndex stays 3. A totalPage of 0 turns load-more off after
                            // the first page.
                            if (pageIndex < getSmBBSReplyToMe.totalPage) {
                                pageIndex++;
                            } else {
                                xlv_bbs_reply.setPullLoadEnable(false);
                            }
                            // Both stop calls run in every branch, so the header and footer stop
                            // spinning whichever gesture started the request.
                            xlv_bbs_reply.stopLoadMore();
                            xlv_bbs_reply.stopRefresh();
                        } else {
                            // 没有数据
                            if (pageIndex == 1) {
                                loadNoData();
                            } else {
                                ToastUtils.imgmsg(context, msg, false);
                            }
                            xlv_bbs_reply.stopLoadMore();
                            xlv_bbs_reply.stopRefresh();
                        }
                    } else {
                        // A non-200 errcode shows the empty state on page 1; on later pages the
                        // loaded rows stay and a toast is built from errcode.
                        if (pageIndex == 1) {
                            loadNoData();
                        } else {
                            ToastUtils.shortErrorMsg(context, errcode);
                        }
                        xlv_bbs_reply.stopLoadMore();
                        xlv_bbs_reply.stopRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON is treated like the other failures: the empty state on page
                    // 1, and a network-error toast on later pages.
                    if (pageIndex == 1) {
                        loadNoData();
                    } else {
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }
                    xlv_bbs_reply.stopLoadMore();
                    xlv_bbs_reply.stopRefresh();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (requestPage != pageIndex) {
                    return;
                }
                // A failed request on page 1 shows the no-network state; on later pages the rows
                // already loaded stay visible.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
                xlv_bbs_reply.stopLoadMore();
                xlv_bbs_reply.stopRefresh();
            }
        });
    }


    private void bindListener() {
        xlv_bbs_reply.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                xlv_bbs_reply.setPullLoadEnable(true);
                getData();
            }

            @Override
            public void onLoadMore() {
                // Reuses pageIndex as the last success left it. If two load-mores both send page
                // 2, the first answer is applied and moves pageIndex to 3, then the second fails
                // the 2 != 3 check and is dropped, so no rows are added twice.
                getData();
            }
        });
    }

    private void bindViews() {
        xlv_bbs_reply = (XListView) view.findViewById(R.id.xlv_bbs_reply);
        xlv_bbs_reply.setPullLoadEnable(true);
        xlv_bbs_reply.setPullRefreshEnable(true);
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        // getArguments() must not be null. The type read here is compared with "1" and "2" for
        // every row.
        type = getArguments().getString("type");
    }

    private class MyBbsMsgAdapter extends BaseAdapter

    {
        /**
         * A new adapter, and with it a new BitmapUtils, is made on each first-page load.
         */
        private BitmapUtils bitmapUtils;

        public MyBbsMsgAdapter() {
            bitmapUtils = new BitmapUtils(context);
        }

        @Override
        public int getCount() {
            return replyToMeLists.size();
        }

        @Override
        public Object getItem(int position) {
            return replyToMeLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)

        {
            ViewHolder viewHolder;
            // Rows are recycled: a new row inflates the layout once and stores its views in a
            // ViewHolder tag, and a reused row reads them back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_bbs_my_reply, null);
                viewHolder.civ_user_pic = (CircleImageView) convertView.findViewById(R.id.civ_user_pic);
                viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                viewHolder.tv_insert_time = (TextView) convertView.findViewById(R.id.tv_insert_time);
                viewHolder.tv_post_content = (TextView) convertView.findViewById(R.id.tv_post_content);
                viewHolder.tv_post_title = (TextView) convertView.findViewById(R.id.tv_post_title);
                viewHolder.ll_reply_content = (LinearLayout) convertView.findViewById(R.id.ll_reply_content);
                viewHolder.tv_post_name = (TextView) convertView.findViewById(R.id.tv_post_name);
                viewHolder.tv_old_post_content = (TextView) convertView.findViewById(R.id.tv_old_post_content);
                // 在条目中存储数据
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The default avatar serves as both the placeholder while loading and the image used
            // when loading fails.
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);

            // Type "1" fills the header from the be_reply_* fields, and tv_post_title shows
            // reply_content only when bbs_reply_id is present. Type "2" uses the reply_* fields,
            // prefixes the content with the comment label, and quotes be_reply_user_name and
            // be_reply_content when be_bbs_reply_id is present.
            if (type.equals("1")){
                bitmapUtils.display(viewHolder.civ_user_pic, replyToMeLists.get(position).be_reply_user_pic);
                viewHolder.tv_user_name.setText(replyToMeLists.get(position).be_reply_user_name);
                // A null time gives an empty label instead of calling TimeTools.parseTime.
                if (replyToMeLists.get(position).be_reply_time != null) {
                    viewHolder.tv_insert_time.setText(TimeTools.parseTime(context, replyToMeLists.get(position).be_reply_time, TimeTools.BAR_YMD_HM));
                } else {
                    viewHolder.tv_insert_time.setText("");
                }
                viewHolder.tv_post_content.setText("" + replyToMeLists.get(position).be_reply_content);
                if (replyToMeLists.get(position).bbs_reply_id != null) {
                    viewHolder.tv_post_title.setText(replyToMeLists.get(position).reply_content);
                    viewHolder.tv_post_title.setVisibility(View.VISIBLE);
                }else {
                    // Visibility is set in both branches because a recycled row may still show the
                    // previous row's title.
                    viewHolder.tv_post_title.setVisibility(View.GONE);
                }
            }else if (type.equals("2")){
                bitmapUtils.display(viewHolder.civ_user_pic, replyToMeLists.get(position).reply_user_pic);
                viewHolder.tv_user_name.setText(replyToMeLists.get(position).reply_user_name);
                if (replyToMeLists.get(position).reply_time != null) {
                    viewHolder.tv_insert_time.setText(TimeTools.parseTime(context, replyToMeLists.get(position).reply_time, TimeTools.BAR_YMD_HM));
                } else {
                    viewHolder.tv_insert_time.setText("");
                }
                viewHolder.tv_post_content.setText(getString(R.string.comment)+"："+replyToMeLists.get(position).reply_content);
                if (replyToMeLists.get(position).be_bbs_reply_id != null) {
                    viewHolder.tv_post_title.setText(replyToMeLists.get(position).be_reply_user_name+"："+replyToMeLists.get(position).be_reply_content);
                    viewHolder.tv_post_title.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.tv_post_title.setVisibility(View.GONE);
                }
            }

            viewHolder.tv_post_name.setText("" + replyToMeLists.get(position).post_name);
            viewHolder.tv_old_post_content.setText("" + replyToMeLists.get(position).post_content);

            // The listener is set again on every bind so that the captured position matches the
            // row currently shown.
            viewHolder.ll_reply_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BbsDetailActivity.class);
                    intent.putExtra("bbs_id", replyToMeLists.get(position).bbs_id);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }


    /**
     * Holds one row's views and is kept as that row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        /**
         * 评论人头像
         */
        public CircleImageView civ_user_pic;
        /**
         * 评论人名字
         */
        public TextView tv_user_name;
        /**
         * 评论时间
         */
        public TextView tv_insert_time;
        /**
         * 被评论的内容
         */
        public TextView tv_post_title;
        /**
         * Main text of the row: the be_reply_content for type "1", or the labelled reply_content
         * for type "2".
         */
        public TextView tv_post_content;
        public LinearLayout ll_reply_content;
        /**
         * 帖子标题
         */
        public TextView tv_post_name;
        /**
         * 帖子内容
         */
        public TextView tv_old_post_content;
    }
}
