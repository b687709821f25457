/*
 * Shows a paged, sortable list of forum posts for the current project group and optionally narrows
 * it to one plan item or node passed in through the launching intent. onCreate reads the intent
 * and stored preferences, binds views and listeners, then requests page 1. The sort buttons, the
 * scope toggle, pull-to-refresh and returning from the add or detail screens reset pageIndex to 0
 * and call getData again. Scrolling near the end calls onMoreAsked, which asks for the next page.
 * getData is the single network path, and the adapter renders the shared posts list that its
 * callbacks replace or extend.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmBBSLists;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS主页
 */
public class BbsMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private RelativeLayout rl_title;
    private LinearLayout ll_back;
    private RelativeLayout rl_add_bbs;
    private ImageView iv_my_bbs;
    private LinearLayout ll_content;
    private TextView tv_time_sort;
    private ImageView iv_time_up;
    private ImageView iv_time_down;
    private TextView tv_heat_sort;
    private ImageView iv_heat_up;
    private ImageView iv_heat_down;
    private ImageView iv_bbs_search;
    private TextView tv_cur_pager;
    private ImageView iv_down;
    private SuperRecyclerView super_recycler_view;

    /**
     * Holds only the most recent parsed response, so its totalRecorder decides in onMoreAsked
     * whether more pages exist.
     */
    private GetSmBBSLists getSmBBSLists;
    private BbsListAdapter bbsListAdapter;
    private String token;
    private String project_group_id; //项目部id
    private String type = "1"; //1，全部 2，计划条目 3，节点
    private String order_by = "2"; //1，时间升序 2，时间降序 3，回复数/浏览数升序 4，回复数/浏览数降序
    private int pageSize = 20;//默认20条
    /**
     * Holds the last page number requested, not the last one loaded; 0 means the next getData call
     * starts a fresh load at page 1.
     */
    private int pageIndex = 0; //默认是0
    /**
     * Advances once per fresh load (pageIndex 0); each request captures it so callbacks from a
     * superseded load can be discarded.
     */
    private int loadGeneration = 0;
    /**
     * Backs the adapter. A page-1 response replaces the reference with the response's own list,
     * and later pages are appended to that same list.
     */
    private List<GetSmBBSLists.Post> posts = new ArrayList<>();
    private String file_id; //计划条目id
    private String file_name; //计划条目 名称
    private String sm_id; //节点 id
    private String sm_name; //节点名称
    /**
     * Request codes for startActivityForResult; onActivityResult reloads for ADD_BBS, and for
     * DELETE_BBS only when a delete flag comes back.
     */
    private final int ADD_BBS = 1;
    private final int DELETE_BBS = 2;
    private final int BBS_DETAIL = 3;

    /**
     * Lets the blocking progress dialog appear only on a page-1 load that a sort or scope click
     * started; pull-to-refresh and returning from another screen leave it false.
     */
    private boolean firstLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of these calls matters: fetchIntent must fill file_id and sm_id before
        // initData checks them, and bindViews must run before bindListener and initData use the
        // view fields.
        setViewLoad(R.layout.activity_bbs_main, R.id.rl_title, R.id.super_recycler_view);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();

    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Highlights time-descending, which matches the default order_by of "2".
        sortSelector(iv_time_down);
        tv_time_sort.setTextColor(getResources().getColor(R.color.base_title_bg));
        tv_heat_sort.setTextColor(getResources().getColor(R.color.font_black));
        // The current/all toggle is hidden when no plan item or node was passed, because it would
        // have no scope to switch to.
        if (file_id == null && sm_id == null) {
            tv_cur_pager.setVisibility(View.GONE);
            iv_down.setVisibility(View.GONE);
        } else {
            tv_cur_pager.setVisibility(View.VISIBLE);
            iv_down.setVisibility(View.VISIBLE);
            tv_cur_pager.setText(getString(R.string.current));
        }
    }


    /**
     * 排序按钮状态改变
     *
     * @param imageview
     */
    private void sortSelector(ImageView imageview) {
        // Clears all four arrows first so exactly one sort direction shows as selected.
        iv_time_up.setSelected(false);
        iv_time_down.setSelected(false);
        iv_heat_up.setSelected(false);
        iv_heat_down.setSelected(false);
        imageview.setSelected(true);
    }

    /**
     * 获取数据
     */
    private void getData() {
        String url = ConstantUtils.getSmBBSLists;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("project_group_id", project_group_id);
        // In the scoped modes both ids are sent whenever they are present, so a post list opened
        // with a plan item and a node is filtered by both.
        if (!type.equals("1")) {
            if (file_id != null) {
                params.addQueryStringParameter("file_id", file_id);
            }
            if (sm_id != null) {
                params.addQueryStringParameter("sm_id", sm_id);
            }
        }
        // pageIndex is incremented before the request is built, so callers reset it to 0 to fetch
        // page 1. Each call asks for the page after the last one requested; a page whose request
        // failed is asked for again.
        if (pageIndex == 0) {
            // Example: the user picks heat sort while page 3 of the time-sorted list is loading;
            // pageIndex was reset to 0, the generation moves from 1 to 2, and the late page-3
            // reply (generation 1) is ignored.
            loadGeneration++;
        }
        pageIndex++;
        final int requestedPage = pageIndex;
        final int generation = loadGeneration;
        params.addQueryStringParameter("order_by", order_by);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");


        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        // The dialog is built on every call but shown only here, so the dismiss checks in the
        // callbacks are no-ops for other requests.
        if (pageIndex == 1 && firstLoad) {
            dialog.show();
            firstLoad = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Dismissed before the generation check so a superseded request never leaves the
                // dialog on screen.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (generation != loadGeneration) {
                    return;
                }
                loadSuccess();
                UtilLog.i("tag", responseInfo.result.toString());
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result.toString());
                    // The response wraps the payload: errcode "200" means success and msg then
                    // carries the list JSON, which is converted into GetSmBBSLists.
                    final String errcode = json.getString("errcode");
                    final String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        getSmBBSLists = JsonUtils.ToGson(msg, GetSmBBSLists.class);
                        if (getSmBBSLists != null && getSmBBSLists.posts != null && getSmBBSLists.posts.size() > 0) {
                            // A new adapter is attached for page 1, so the view starts from the
                            // top with only the fresh results.
                            if (requestedPage == 1) {
                                posts = getSmBBSLists.posts;
                                bbsListAdapter = new BbsListAdapter();
                                super_recycler_view.setAdapter(bbsListAdapter);
                            } else {
                                posts.addAll(getSmBBSLists.posts);
                                bbsListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty first page clears the old rows and shows the empty state;
                            // an empty later page only shows the server message as a toast.
                            if (requestedPage == 1) {
                                posts.clear();
                                bbsListAdapter.notifyDataSetChanged();
                                loadNoData();
                            } else {
                                ToastUtils.imgmsg(context, msg, false);
                            }
                        }
                    } else {
                        // A non-200 code on the first page replaces the list with the no-network
                        // state; on later pages it only shows a toast, so the rows already loaded
                        // stay visible.
                        if (requestedPage == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortErrorMsg(context, errcode);
                        }
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged; posts and pageIndex keep their current
                    // values.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (generation != loadGeneration) {
                    return;
                }
                // Rolls the counter back only if no later request has moved it. Example: page 3
                // fails while pageIndex is still 3, so it drops to 2 and the next onMoreAsked asks
                // for page 3 again.
                if (pageIndex == requestedPage) {
                    pageIndex--;
                }
                if (requestedPage == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
            }


        });

    }


    /**
     * 添加绑定监听器
     */
    private void bindListener() {
        ll_back.setOnClickListener(this);
        rl_add_bbs.setOnClickListener(this);
        iv_my_bbs.setOnClickListener(this);
        tv_time_sort.setOnClickListener(this);
        tv_heat_sort.setOnClickListener(this);
        tv_cur_pager.setOnClickListener(this);
        iv_bbs_search.setOnClickListener(this);

        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // One color is repeated four times, so the refresh spinner shows a single color.
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg);
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);

        // An empty adapter is attached up front so the list has an adapter before the first
        // response arrives, and so the empty-page branch can notify it.
        bbsListAdapter = new BbsListAdapter();
        super_recycler_view.setAdapter(bbsListAdapter);

    }

    @Override
    public void onClick(View v) {
        // Lets the base activity handle its own clicks before this switch runs.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_my_bbs: //进入我的BBS
                Intent myBbs = new Intent(context, MyBBSMainActivity.class);
                startActivity(myBbs);
                break;
            case R.id.rl_add_bbs: //添加BBS
                Intent intent = new Intent(context, AddBbsActivity.class);
                // A plan item and a node may both be forwarded to the add screen; the file extras
                // written here are written again below with the same values.
                if (sm_id != null) {
                    intent.putExtra("sm_name", sm_name);
                    intent.putExtra("sm_id", sm_id);

                    if (file_id != null) {
                        intent.putExtra("file_id", file_id);
                    }
                    if (file_name != null) {
                        intent.putExtra("file_name", file_name);
                    }
                }
                if (file_id != null) {
                    intent.putExtra("file_id", file_id);
                    if (file_name != null) {
                        intent.putExtra("file_name", file_name);
                    }
                }
                startActivityForResult(intent, ADD_BBS);
                break;

            case R.id.tv_cur_pager: //查看当前列表/全部列表
                // Switches from all posts to the scoped list, preferring the plan item over the
                // node when both ids exist; from any scoped mode it returns to all posts.
                if ("1".equals(type)) {
                    if (file_id != null) { //进入计划条目的BBS
                        type = "2";
                        tv_cur_pager.setText(getString(R.string.current));
                    } else if (sm_id != null) { //进入节点的BBS
                        type = "3";
                        tv_cur_pager.setText(getString(R.string.current));
                    }
                } else {
                    type = "1";
                    tv_cur_pager.setText(getString(R.string.all));
                }
                // Any scope change restarts at page 1 with time-descending order and shows the
                // loading dialog again.
                pageIndex = 0;
                sortSelector(iv_time_down);
                order_by = "2";
                firstLoad = true;
                getData();
                break;
            case R.id.tv_time_sort:
                tv_time_sort.setTextColor(getResources().getColor(R.color.base_title_bg));
                tv_heat_sort.setTextColor(getResources().getColor(R.color.font_black));

                // Toggles direction inside the time sort. Example: starting from the default
                // time-down, one click gives time-up ("1") and a second click gives time-down
                // ("2"). Coming from heat sort, neither time arrow is selected, so the first click
                // gives ascending.
                if (iv_time_up.isSelected()) {
                    sortSelector(iv_time_down);
                    order_by = "2";
                } else {
                    sortSelector(iv_time_up);
                    order_by = "1";
                }
                pageIndex = 0;
                firstLoad = true;
                getData();
                break;
            case R.id.tv_heat_sort:
                tv_heat_sort.setTextColor(getResources().getColor(R.color.base_title_bg));
                tv_time_sort.setTextColor(getResources().getColor(R.color.font_black));

                // Same toggle for heat: the first click from time sort gives heat ascending ("3"),
                // and the next gives descending ("4").
                if (iv_heat_up.isSelected()) {
                    sortSelector(iv_heat_down);
                    order_by = "4";
                } else {
                    sortSelector(iv_heat_up);
                    order_by = "3";
                }
                pageIndex = 0;
                firstLoad = true;
                getData();

                break;

            case R.id.iv_bbs_search: //搜索
                Intent searchIntent = new Intent(context, BbsSearchActivity.class);
                // The search screen is always opened in project forum mode, whatever scope this
                // list shows.
                searchIntent.putExtra("type", "1");//1为项目BBS
                startActivity(searchIntent);
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both reloads go through pageIndex 0, so a new generation starts and the list is replaced
        // rather than appended.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_BBS) {
                pageIndex = 0;
                getData();
            }else if(requestCode == DELETE_BBS){
                // The detail screen is opened with DELETE_BBS, so this flag decides whether the
                // list must drop the post that was removed there.
                boolean delete = data.getBooleanExtra("delete", false);
                if(delete){
                    pageIndex = 0;
                    getData();
                }
            }
        }


    }

    /**
     * 绑定控件ID
     */
    private void bindViews() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rl_add_bbs = (RelativeLayout) findViewById(R.id.rl_add_bbs);
        iv_my_bbs = (ImageView) findViewById(R.id.iv_my_bbs);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_time_sort = (TextView) findViewById(R.id.tv_time_sort);
        iv_time_up = (ImageView) findViewById(R.id.iv_time_up);
        iv_time_down = (ImageView) findViewById(R.id.iv_time_down);
        tv_heat_sort = (TextView) findViewById(R.id.tv_heat_sort);
        iv_heat_up = (ImageView) findViewById(R.id.iv_heat_up);
        iv_heat_down = (ImageView) findViewById(R.id.iv_heat_down);
        iv_bbs_search = (ImageView) findViewById(R.id.iv_bbs_search);
        tv_cur_pager = (TextView) findViewById(R.id.tv_cur_pager);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
    }

    private void fetchIntent() {
        // project_group_id comes from stored preferences rather than the intent, so every request
        // is scoped to the saved project group.
        token = SpUtils.getInstance(context).get("token", null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        file_id = intent.getStringExtra("file_id");
        file_name = intent.getStringExtra("file_name");
        sm_id = intent.getStringExtra("sm_id");
        sm_name = intent.getStringExtra("sm_name");

        // getStringExtra returns null when the extra is absent, overwriting the field's default,
        // so "1" (all posts) is restored here.
        if (type == null) {
            type = "1";
        }

    }

    @Override
    public void onRefresh() {
        // Reloads page 1 under a new generation; firstLoad is already false, so only the swipe
        // spinner shows.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Hides the library's load-more spinner because each page appends silently.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        // getSmBBSLists holds only the most recent response. The next page is requested only when
        // the loaded list holds fewer posts than that response's totalRecorder.
        if (getSmBBSLists != null && posts.size() < getSmBBSLists.totalRecorder) {
            getData();
        }
    }

    /**
     * 适配器
     */
    private class BbsListAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        /**
         * One image loader is shared by all rows, and its default images are instance-wide
         * settings, which is why each bind sets them again before every display call.
         */
        BitmapUtils bitmapUtils = new BitmapUtils(context);

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bbs_list, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, final int position) {
            holder.tv_post_name.setText(posts.get(position).post_name);
            // The avatar placeholders are set again on each bind because a previous row may have
            // switched the shared loader to the attachment placeholder.
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
            bitmapUtils.display(holder.iv_user_pic, posts.get(position).user_pic);
            holder.tv_user_name.setText(posts.get(position).user_name);

            if (posts.get(position).insert_time != null) {
                holder.tv_insert_time.setText(getString(R.string.time_created) + TimeTools.parseTime(context, posts.get(position).insert_time, TimeTools.BAR_YMD_HM));
            } else {
                holder.tv_insert_time.setText(getString(R.string.time_created));
            }

            holder.tv_post_content.setText(posts.get(position).post_content);
            holder.tv_viewed_number.setText("No." + posts.get(position).viewed_number);
            // Both branches show the count as text, so zero appears as "0".
            if (posts.get(position).prais_number != 0) {
                holder.tv_prais_number.setText(posts.get(position).prais_number + "");
            } else {
                holder.tv_prais_number.setText("0");
            }

            if (posts.get(position).reply_number != 0) {
                holder.tv_reply_number.setText(posts.get(position).reply_number + "");
            } else {
                holder.tv_reply_number.setText("0");
            }
            // The plan and node rows appear only when the post carries a non-empty name; otherwise
            // they are hidden so recycled views lose values from an earlier post.
            if (posts.get(position).file_name != null && !posts.get(position).file_name.equals("")) {
                holder.tv_plan_name.setText(posts.get(position).file_name);
                holder.ll_plan.setVisibility(View.VISIBLE);
            } else {
                holder.ll_plan.setVisibility(View.GONE);
            }

            if (posts.get(position).node_name != null && !posts.get(position).node_name.equals("")) {
                holder.tv_node_name.setText(posts.get(position).node_name);
                holder.ll_node.setVisibility(View.VISIBLE);
            } else {
                holder.ll_node.setVisibility(View.GONE);
            }

            // Only the first attachment is previewed; the placeholders switch to the loading image
            // before it is displayed.
            if (posts.get(position).mimes != null && posts.get(position).mimes.size() > 0) {
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
                bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
                bitmapUtils.display(holder.iv_first_mime, posts.get(position).mimes.get(0).mime);
                holder.iv_first_mime.setVisibility(View.VISIBLE);
            } else {
                holder.iv_first_mime.setVisibility(View.GONE);
            }

            holder.iv_prais_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The detail screen is opened with DELETE_BBS so that a deletion made there makes this
            // list reload on return.
            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BbsDetailActivity.class);
                    intent.putExtra("bbs_id", posts.get(position).bbs_id);
                    startActivityForResult(intent, DELETE_BBS);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // Reads the shared posts field, so replacing or extending it takes effect once the
            // adapter is notified or reattached.
            return posts.size();
        }
    }

    /**
     * Looks up each row's child views once when a row view is created, so binding does not repeat
     * findViewById.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_post_name;
        public CircleImageView iv_user_pic;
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


        public LocalViewHolder(View view) {
            super(view);

            tv_post_name = (TextView) view.findViewById(R.id.tv_post_name);
            iv_user_pic = (CircleImageView) view.findViewById(R.id.iv_user_pic);
            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            tv_insert_time = (TextView) view.findViewById(R.id.tv_insert_time);
            tv_post_content = (TextView) view.findViewById(R.id.tv_post_content);
            iv_first_mime = (ImageView) view.findViewById(R.id.iv_first_mime);
            tv_viewed_number = (TextView) view.findViewById(R.id.tv_viewed_number);
            iv_prais_number = (ImageView) view.findViewById(R.id.iv_prais_number);
            tv_prais_number = (TextView) view.findViewById(R.id.tv_prais_number);
            iv_reply_number = (ImageView) view.findViewById(R.id.iv_reply_number);
            tv_reply_number = (TextView) view.findViewById(R.id.tv_reply_number);
            ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
            tv_node_name = (TextView) view.findViewById(R.id.tv_node_name);
            tv_plan_name = (TextView) view.findViewById(R.id.tv_plan_name);
            ll_plan = (LinearLayout) view.findViewById(R.id.ll_plan);
            ll_node = (LinearLayout) view.findViewById(R.id.ll_node);

        }
    }


}
