/*
 * Loads a project group's members from the server, shows them in a list, and returns the pick to
 * the calling screen. onCreate must run fetchIntent first, because initData reads type and getData
 * reads project_group_id; bindView must run before setListener, which uses the bound views. When
 * the response arrives, setData builds the users list, which the adapter, the row click listener
 * and the confirm button all read by position. With type "1", tapping a row returns that one user
 * at once; otherwise taps toggle each user's isCheck, and tv_ok returns every checked user as a
 * serializable list.
 */
package com.bralarel.ejianli.ui.zhgl.inform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.InformRequestResult;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.bralarel.ejianli.view.DividerItemDecoration;
import com.bralarel.ejianli.view.RecyclerItemClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择接收人或抄送人员
 */

public class InformPersonActivity extends BaseActivity {

    private LinearLayout ll_back;
    private TextView tv_title;
    private TextView tv_ok;
    private SuperRecyclerView super_recycler_view;
    private BitmapUtils bitmapUtils;
    /**
     * Empty until setData replaces it with the parsed response list, so taps or binds before then
     * see no rows.
     */
    private List<InformRequestResult.User> users=new ArrayList<>();
    /**
     * Filled only by the tv_ok handler, which appends checked users without clearing the list
     * first.
     */
    private List<InformRequestResult.User> userSelect=new ArrayList<>();
    private InformRequestResult  requestResult ;
    private UserResult currentUser;
    /**
     * Replaced in fetchIntent by the caller's extra, which is null when the caller sent none;
     * setData checks for null before using it.
     */
    private List<InformRequestResult.User> lastPageSelect=new ArrayList<>();
    /**
     * Read from shared preferences with an empty default, and sent as the only query parameter of
     * the member request.
     */
    private String project_group_id;
    //1为选择接收人 其它为选择抄送人
    private String type;
    //接收人id 该人不能被其它人抄送
    private String receive_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setViewLoad presumably wires the top bar and list to the
        // loadStart/loadSuccess/loadNoData/loadNonet states used below.
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_inform_person,R.id.rl_top,R.id.super_recycler_view);
        fetchIntent();
        bindView();
        setListener();
        initData();
        getData();

    }

    private void initData() {
        // Single-pick mode needs no confirm button, because a row tap already finishes the screen.
        if("1".equals(type)){
            tv_ok.setVisibility(View.GONE);
            tv_title.setText(this.getString(R.string.send));
        }else {
            tv_ok.setVisibility(View.VISIBLE);
            tv_title.setText(this.getString(R.string.cc));
        }
    }

    private void fetchIntent() {
        type=getIntent().getStringExtra("type");
        receive_id=getIntent().getStringExtra("receive_id");
        // Unchecked cast of the serializable extra; a list of another element type would fail
        // later, when its items are read as User.
        lastPageSelect= (List<InformRequestResult.User>) getIntent().getSerializableExtra("userSelect");
        currentUser= Util.getCurrentUser(this);
        project_group_id=SpUtils.getInstance(this).getString("project_group_id","");
    }



    private void bindView() {
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_ok= (TextView) findViewById(R.id.tv_ok);
        super_recycler_view= (SuperRecyclerView) findViewById(R.id.super_recycler_view);

        // Loading and failed images both use the generic person drawable, so rows without a
        // picture still show an avatar.
        bitmapUtils=new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
    }

    private void setListener() {
        ll_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        // Row clicks are caught by a touch listener on the list rather than in the adapter, so
        // position indexes straight into users.
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if("1".equals(type)){
                    // The launching intent is reused as the result, so the caller's original
                    // extras come back along with receive_id and receive_name.
                    Intent intent=getIntent();
                    intent.putExtra("receive_id",users.get(position).user_id);
                    intent.putExtra("receive_name",users.get(position).name);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    // The view state and the model flag are flipped together; onBindViewHolder
                    // reads isCheck, so a recycled row redraws with the right state.
                    ImageView iv_select= (ImageView) view.findViewById(R.id.iv_select);
                    if( users.get(position).isCheck){
                        iv_select.setSelected(false);
                        users.get(position).isCheck=false;
                    }else {
                        iv_select.setSelected(true);
                        users.get(position).isCheck=true;
                    }
                }

            }

            @Override
            public void onLongClick(View view, int postion) {
            }
        }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_ok:
                // Scans every loaded user and keeps only checked ones, in list order.
                for (int i=0;i<users.size();i++){
                    if( users.get(i).isCheck){
                        userSelect.add(users.get(i));
                    }
                }
                // Prints the whole list once for each element, so three selections log it three
                // times.
                for (int i=0;i<userSelect.size();i++){
                   Log.e("TAG",""+userSelect.toString());
                }
                // Both branches return RESULT_OK. With nothing checked, the launching intent comes
                // back with an empty userSelect.
                if(userSelect.size()>0){
                    Intent intent=getIntent();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("userSelect", (Serializable) userSelect);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    getIntent().putExtra("userSelect", (Serializable) userSelect);
                    setResult(RESULT_OK,getIntent());
                    finish();
                }
                break;
        }
    }
    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params=new RequestParams();
        // Adds the app's shared request headers before the project group parameter.
        Util.putRequestParamsHeader(this, params);
        params.addQueryStringParameter("project_group_id",project_group_id);
        // Shows the loading state until one of the callbacks below replaces it.
        loadStart();
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectUsers, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context,getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    final String errcode=jsonObject.getString("errcode");
                    final String msg=jsonObject.getString("msg");
                    UtilLog.e("tag",responseInfo.result);
                    // Only errcode "200" counts as success; msg then holds the result JSON, which
                    // Gson maps onto InformRequestResult.
                    if("200".equals(errcode)){
                        requestResult= JsonUtils.<InformRequestResult>ToGson(msg,InformRequestResult.class);
                        // A missing or empty users array shows the no-data state and skips
                        // setData, so the admin alone is never listed.
                        if(requestResult.users!=null&&requestResult.users.size()>0){
                            loadSuccess();
                            setData();
                        }else{
                            loadNoData();
                        }
                    }else {
                        loadNonet();
                        ToastUtils.shortErrorMsg(context,errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    private void setData() {
        // The admin is copied into a new User, an inner-class instance that needs an enclosing
        // InformRequestResult, and inserted at index 0 so it is listed first.
        InformRequestResult.User bean=new InformRequestResult().new User();
        bean.user_id=requestResult.admin.user_id;
        bean.user_pic=requestResult.admin.user_pic;
        bean.name=requestResult.admin.name;
        requestResult.users.add(0,bean);
        users=requestResult.users;
        //如果users里有当前用户 删除
        for (int i=0;i<users.size();i++){
            if(currentUser.user.user_id.equals(users.get(i).user_id)){
                users.remove(i);
                break;
            }
        }
        //设置是否被选择
        if("1".equals(type)){
            // For the receiver pick, users already chosen on the previous screen are dropped; the
            // loop runs backward so removals don't shift unvisited indices. Example: users
            // [A,B,C], lastPageSelect [B]: i=2 keeps C, i=1 removes B, i=0 keeps A, leaving [A,C].
            if( lastPageSelect!=null&&lastPageSelect.size()>0){
                for (int i=users.size()-1;i>=0;i--){
                    for (int j=0;j<lastPageSelect.size();j++){
                        if(lastPageSelect.get(j).user_id.equals(users.get(i).user_id)){
                            users.remove(i);
                            break;
                        }
                    }
                }
            }
        }else {
            // An empty or null receive_id skips this filter; otherwise the first matching user is
            // removed.
            if(!TextUtils.isEmpty(receive_id)){
                for (int i=0;i<users.size();i++){
                    if(receive_id.equals(users.get(i).user_id)){
                        users.remove(i);
                        break;
                    }
                }
            }
            // Resets every flag first, so only users present in lastPageSelect start checked,
            // matched by user_id.
            for (int i=0;i<users.size();i++){
                users.get(i).isCheck=false;
            }
            if( lastPageSelect!=null&&lastPageSelect.size()>0){
                for (int i=users.size()-1;i>=0;i--){
                    for (int j=0;j<lastPageSelect.size();j++){
                        if(lastPageSelect.get(j).user_id.equals(users.get(i).user_id)){
                            users.get(i).isCheck=true;
                            break;
                        }
                    }
                }
            }
        }

        // Filtering can empty a list that was non-empty in the response; this then switches to
        // no-data even though loadSuccess already ran.
        if(users.size()>0){
            PersonAdapter personAdapter=new PersonAdapter();
            super_recycler_view.setAdapter(personAdapter);
        }else{
            loadNoData();
        }
    }
    /**
     * Static holder that caches the avatar, name and selector views of one row layout.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView civ;
        public TextView tv_name;
        public ImageView iv_select;

        public LocalViewHolder(View itemView) {
            super(itemView);
            civ  = (CircleImageView)itemView.findViewById(R.id.civ);
            tv_name  = (TextView)itemView.findViewById(R.id.tv_name);
            iv_select  = (ImageView)itemView.findViewById(R.id.iv_select);
        }
    }
    /**
     * Inner adapter that reads the activity's current users and type directly, so it holds no copy
     * of the data.
     */
    class PersonAdapter extends RecyclerView.Adapter<LocalViewHolder>{

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.base_item_select_person,null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            InformRequestResult.User useBean = users.get(position);
            holder.tv_name.setText(useBean.name);
            bitmapUtils.display(holder.civ,useBean.user_pic);
            // INVISIBLE rather than GONE keeps the row layout the same width in both modes.
            if("1".equals(type)){
                holder.iv_select.setVisibility(View.INVISIBLE);
            }else {
                holder.iv_select.setVisibility(View.VISIBLE);
                if(useBean.isCheck){
                    holder.iv_select.setSelected(true);
                }else {
                    holder.iv_select.setSelected(false);
                }
            }


        }

        @Override
        public int getItemCount() {
            // Follows the live users list, so later changes to that list change the row count.
            return users.size();
        }
    }



}
