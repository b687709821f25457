/*
 * Lets the user pick assignees from a list of units, each holding users, fetched from the server
 * and shown in an expandable list. onCreate reads the project group id and token from SpUtils and
 * the mode and file id from the launching intent. getData then sends a GET request, and a usable
 * response replaces assignUsers and installs a fresh ElvAdapter. In single mode a tap on a user
 * row returns that user's id and name at once. In multi mode each tap toggles the user's
 * is_checked flag, and the right-hand title button returns every checked user. Both result paths
 * reuse the launching intent, so the caller also gets back its own extras.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetAssignUser;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择分配人员
 */
public class AssignSchedulePersonActivity extends BaseActivity {
    private ExpandableListView elv_base_expandable_listview;
    private List<GetAssignUser.AssignUser> assignUsers = new ArrayList<>();
    private ElvAdapter elvAdapter;
    private String project_group_id;
    private String token;
    private String file_id;
    /**
     * Overwritten in fetchIntent; it decides whether check marks show, what a row tap does and
     * whether the finish button exists.
     */
    private boolean isSingle = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_expandable_listview);
        setBaseTitle(getString(R.string.select_people));
        // Order matters: fetchIntent must run before initDatas and getData, which read isSingle,
        // token and ids, and bindViews must run before getData, since the response callback sets
        // the adapter on the list view.
        fetchIntent();
        bindViews();
        initDatas();
        getData();
    }

    private void initDatas() {
        // Only multi mode gets the finish text on the right-hand title button; in single mode a
        // row tap returns the choice.
        if(!isSingle)
        setRight1Text(getString(R.string.finish));
    }


    /**
     * Collects checked users in group order, then list order, not in tap order. No duplicate check
     * is made, so the same person checked under two units is returned twice. With nothing checked,
     * an empty list is still returned with RESULT_OK.
     */
    public void onRight1Click() {
        super.onRight1Click();
        if(!isSingle)
        {
            List<GetAssignUser.AssignUser.User> users = new ArrayList<>();
            for(int i = 0;i<assignUsers.size();i++)
            {
                for(int j = 0;j<assignUsers.get(i).users.size();j++)
                {
                    if(assignUsers.get(i).users.get(j).is_checked)
                    {
                        users.add(assignUsers.get(i).users.get(j));
                    }
                }
            }
            Intent intent = getIntent();
            // The list goes on the intent that started this activity, so the caller's original
            // extras come back alongside users.
            intent.putExtra("users", (Serializable) users);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Fetches the unit and user tree for the stored project group and the given file;
     * onReloadClick also calls it to retry.
     */
    private void getData() {
        String url = ConstantUtils.getSmAssignUser;
        HttpUtils httpUtils= new HttpUtils();
        RequestParams params = new RequestParams();
        // token and project_group_id are null when SpUtils held no saved value.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("file_id", file_id);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("addSmTaskOfNode",responseInfo.result.toString());
                // loadSuccess runs before parsing. A later loadNoData or loadNonet call replaces
                // that state when the list is empty, the errcode is not 200 or the body is not
                // valid JSON.
                loadSuccess();
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as text, and msg holds the payload as a JSON string that
                    // JsonUtils converts to GetAssignUser.
                    if(errcode.equals("200"))
                    {
                        GetAssignUser getAssignUser = JsonUtils.ToGson(msg, GetAssignUser.class);
                        // A null or empty unit list shows the no-data state and keeps the previous
                        // assignUsers and adapter.
                        if(getAssignUser.assignUsers!=null&&getAssignUser.assignUsers.size()>0)
                        {
                            assignUsers = getAssignUser.assignUsers;
                            // A new adapter is created on every successful load, so a reload
                            // discards earlier check states along with the old list.
                            elvAdapter = new ElvAdapter();
                            elv_base_expandable_listview.setAdapter(elvAdapter);
                        }else
                        {
                            loadNoData();

                        }
                    }else
                    {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is treated like a network failure, which offers the same
                    // reload path.
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }

    private void bindViews() {
        elv_base_expandable_listview = (ExpandableListView) findViewById(R.id.elv_base_expandable_listview);
        elv_base_expandable_listview.setGroupIndicator(null);
    }

    /**
     * Reads assignUsers directly on every call, so that field is replaced only together with a new
     * adapter, as getData does. Ids are plain positions, hence hasStableIds returns false.
     */
    private class ElvAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return assignUsers.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return assignUsers.get(groupPosition).users.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return assignUsers.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return assignUsers.get(groupPosition).users.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(context, R.layout.item_group_schedule_person, null);
                //得到viewHolder
                holder.tv_unit_name = (TextView) convertView.findViewById(R.id.tv_unit_name);
                holder.ll_group_content = (LinearLayout) convertView.findViewById(R.id.ll_group_content);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.tv_unit_name.setText(assignUsers.get(groupPosition).name);

            // Expanded groups show the close image and collapsed groups the open image; the
            // built-in indicator was removed in bindViews.
            if (isExpanded)
            {
                holder.iv_icon.setImageDrawable( getResources().getDrawable(R.drawable.close));
            }else {
                holder.iv_icon.setImageDrawable( getResources().getDrawable(R.drawable.open));
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_child_schedule_person, null);
                //得到viewHolder
                holder.civ_user_pic = (CircleImageView) convertView.findViewById(R.id.civ_user_pic);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_user_type = (TextView) convertView.findViewById(R.id.tv_user_type);
                holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_user_name.setText(assignUsers.get(groupPosition).users.get(childPosition).user_name);
            holder.tv_user_type.setText(assignUsers.get(groupPosition).users.get(childPosition).user_type);
            // A new BitmapUtils is built on each bind; the avatar placeholder shows while user_pic
            // loads and when loading fails.
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
            bitmapUtils.display(holder.civ_user_pic,assignUsers.get(groupPosition).users.get(childPosition).user_pic);
            // The selected state mirrors is_checked and is set on every bind, because a recycled
            // row still carries the previous user's state.
            holder.iv_ischecked.setSelected(assignUsers.get(groupPosition).users.get(childPosition).is_checked);
            if(isSingle)
            {
                holder.iv_ischecked.setVisibility(View.GONE);
            }else
            {
                holder.iv_ischecked.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind so that it captures this row's current group
            // and child positions; an older listener left on a recycled view would act on a
            // different user.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSingle)
                    {
                        // Returns the user's id as leader and the name as leader_name, then closes
                        // the screen.
                        Intent intent = getIntent();
                        intent.putExtra("leader", assignUsers.get(groupPosition).users.get(childPosition).user_id);
                        intent.putExtra("leader_name", assignUsers.get(groupPosition).users.get(childPosition).user_name);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else
                    {
                        //反选
                        if(assignUsers.get(groupPosition).users.get(childPosition).is_checked)
                        {
                            // Flips the flag on the model object itself, so onRight1Click sees it
                            // later; notifyDataSetChanged then redraws the rows with the new
                            // selected state.
                            assignUsers.get(groupPosition).users.get(childPosition).is_checked = false;
                        }else
                        {
                            assignUsers.get(groupPosition).users.get(childPosition).is_checked = true;
                        }
                        elvAdapter.notifyDataSetChanged();
                    }

                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    static class GroupHolder {
        public TextView tv_unit_name;
        public LinearLayout ll_group_content;
        public ImageView iv_icon;
    }

    static class ViewHolder {
        public CircleImageView civ_user_pic;
        public TextView tv_user_name;
        public TextView tv_user_type;
        public ImageView iv_ischecked;
        public LinearLayout ll_child;
    }

    private void fetchIntent() {
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        token = SpUtils.getInstance(context).get("token", null);
        Intent intent = getIntent();
        // Defaults to single mode when the caller sets no isSingle extra.
        isSingle = intent.getBooleanExtra("isSingle",true);
        file_id = intent.getStringExtra("file_id");

    }
}
