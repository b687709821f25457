/*
 * Shows the assignable users for the current project group as an expandable list, with each unit
 * as a group header and its people as child rows. onCreate reads the token and project group from
 * shared preferences. getData fetches the users with the token as the Authorization header and
 * keeps the server's grouping in assignUsers, which GetAssignUserAdapter reads directly by index.
 * Tapping any person puts user_id and user_name into the launching intent and closes the screen
 * with RESULT_OK.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务负责人
 */
public class NodeResponsiblePersonActivity extends BaseActivity {


    private ExpandableListView base_expandable_listview;
    /**
     * Units as returned by the server, each with its users; after a successful load this is the
     * parsed bean's own list, not a copy.
     */
    private List<GetAssignUser.AssignUser> assignUsers = new ArrayList<>();
    private GetAssignUserAdapter getAssignUserAdapter;
    private String project_group_id;
    private String token;
    /**
     * Starts as true and is not reassigned in this class, so child rows hide their checkbox.
     */
    private boolean is_single=true; //是否单选


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_expandable_listview);
        // fetchIntent must run before getData, which sends the token and project group it reads.
        fetchIntent();
        bindViews();
        bindListener();
        getData();
    }

    private void getData() {
        String url = ConstantUtils.getSmAssignUser;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.i("ss", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    // Any code other than "200" is shown as the network-error state, the same as a
                    // failed request.
                    if (errcode.equals("200")) {
                        GetAssignUser getAssignUser = JsonUtils.ToGson(msg, GetAssignUser.class);
                        // Only a non-empty unit list gets an adapter; a null or empty list means
                        // the no-data state.
                        if (getAssignUser.assignUsers != null && getAssignUser.assignUsers.size() > 0) {
                            assignUsers=getAssignUser.assignUsers;
                            getAssignUserAdapter = new GetAssignUserAdapter();
                            base_expandable_listview.setAdapter(getAssignUserAdapter);
                        }else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Empties the held units before fetching again; a successful load then replaces the list
        // with the new bean's units.
        assignUsers.clear();
        getData();
    }

    private void bindListener() {


    }

    private void bindViews() {
        base_expandable_listview = (ExpandableListView) findViewById(R.id.elv_base_expandable_listview);
        // Passing null removes the default expand/collapse indicator from the group rows.
        base_expandable_listview.setGroupIndicator(null);
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
    }

    static class ViewHolder {
        public TextView tv_name;
        public CircleImageView iv_icon;
        public TextView tv_type;
        public CheckBox cb_isadd;
        public RelativeLayout rl_child;
    }

    /**
     * Groups are units and children are their people, both read by index straight from
     * assignUsers.
     */
    class GetAssignUserAdapter extends BaseExpandableListAdapter {


        /**
         * Recreated on every child bind in getChildView.
         */
        BitmapUtils bitmapUtils = null;

        @Override

        public int getGroupCount() {
            return assignUsers.size();
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Counts the people in one unit; every unit's users list is expected to be non-null
            // here.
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
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Group headers reuse the item_monthly_report layout and write the unit name into
                // its tv_time view, so only tv_name of the holder is filled for these rows.
                convertView = View.inflate(context, R.layout.item_monthly_report, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(assignUsers.get(groupPosition).name);


            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Recycled child rows keep their holder in the tag, so name, avatar, type and check
            // state are all rebound for the current position.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.add_meet_people, null);
                holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_icon_friends_addresslist);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_friends_addresslist);
                holder.cb_isadd = (CheckBox) convertView.findViewById(R.id.cb_isadd);
                holder.rl_child=(RelativeLayout)convertView.findViewById(R.id.rl_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(assignUsers.get(groupPosition).users.get(childPosition).user_name);
            // The default avatar shows while the user's picture loads and when it fails to load.
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
            bitmapUtils.display(holder.iv_icon, assignUsers.get(groupPosition).users.get(childPosition).user_pic);
            holder.tv_type.setText(assignUsers.get(groupPosition).users.get(childPosition).user_type);

            // Single mode hides the checkbox, but the check state below is still copied from
            // is_checked.
            if(is_single){
                holder.cb_isadd.setVisibility(View.GONE);
            }

            holder.cb_isadd.setChecked(assignUsers.get(groupPosition).users.get(childPosition).is_checked);
            // A non-focusable checkbox does not take focus away from the row, whose layout carries
            // the click listener.
            holder.cb_isadd.setFocusable(false);


            // The tap returns the person whatever is_single holds: user_id and user_name go into
            // the launching intent, which is sent back with RESULT_OK before the screen closes.
            holder.rl_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    intent.putExtra("user_id", assignUsers.get(groupPosition).users.get(childPosition).user_id);
                    intent.putExtra("user_name", assignUsers.get(groupPosition).users.get(childPosition).user_name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }
}
