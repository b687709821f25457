/*
 * Shows the contacts page: a list of friends fetched from the server, under a header row with
 * search, new-message and group-list entries and an unread-invite badge. initView inflates the
 * layout, adds the header, wires clicks and then calls initDatas. initDatas refreshes the badge
 * from the local invite table and sends a GET for the friend list. On success the parsed friends
 * list becomes both the adapter's data and the source that item clicks index into. The raw
 * response body is kept in result and handed to the search screen, so search works from the last
 * fetched list.
 */
package com.bralarel.ejianli.base.details;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.AddressListAdapter;
import com.bralarel.ejianli.addresslist.AddFriend;
import com.bralarel.ejianli.addresslist.GroupList;
import com.bralarel.ejianli.addresslist.NewMessage;
import com.bralarel.ejianli.addresslist.SearchFriends;
import com.bralarel.ejianli.bean.AddressListInfo;
import com.bralarel.ejianli.bean.InviteMessage;
import com.bralarel.ejianli.db.InviteMessgeDao;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.ui.PersonDetailActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.CircleImageView;
import com.easemob.EMConnectionListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddresslistPager extends BaseFragment implements View.OnClickListener {
    private ListView lv_addresslist;
    private TextView tv_title_addresslist;
    private String result;
    private AddressListInfo addresslistinfo;
    private AddressListAdapter addressListAdapter;
    private LinearLayout ll_search;
    private ImageView iv_add_friends_project;
    private PopupWindow pw;
    /**
     * Friends from the last successful fetch, null until then. It is both the adapter's data and
     * the list that item clicks index into.
     */
    private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
    private TextView tv_group_fraendslist_head,tv_new_message_point;
    private RelativeLayout rl_new_message;
    private CircleImageView civ_new_message_point;
    private final String ACTION_NAME = "add";
    private final String DET_FRIEND = "delete";

    /**
     * Request code sent with the detail-screen launch so its result can be told apart.
     */
    private static final int DELETEFRIEND = 1;
    String token;
    private EMConnectionListener connectionListener;

    @Override
    public View initView() {
        View view = View.inflate(activity, R.layout.address_list, null);
        ViewUtils.inject(this,view);
        tv_title_addresslist = (TextView) view.findViewById(R.id.tv_title_addresslist);
        lv_addresslist = (ListView) view.findViewById(R.id.lv_addresslist);
        iv_add_friends_project = (ImageView) view.findViewById(R.id.iv_add_friends_project);
        // addHeadView fills ll_search and the other header fields that initClick attaches
        // listeners to, so it has to run first.
        addHeadView();
        initClick();
        initDatas();

        return view;

    }

    private void addHeadView() {
        View view = View.inflate(activity, R.layout.address_head, null);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        tv_group_fraendslist_head = (TextView) view.findViewById(R.id.tv_group_fraendslist_head);
        rl_new_message = (RelativeLayout) view.findViewById(R.id.rl_new_message);
        tv_new_message_point = (TextView) view.findViewById(R.id.tv_new_message_point);
        civ_new_message_point = (CircleImageView) view.findViewById(R.id.civ_new_message_point);
        lv_addresslist.addHeaderView(view);
    }

    private void initClick() {
        ll_search.setOnClickListener(this);
        iv_add_friends_project.setOnClickListener(this);
        tv_group_fraendslist_head.setOnClickListener(this);
        rl_new_message.setOnClickListener(this);

            lv_addresslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header row, so friend rows start at 1 and map to
                    // friends[position - 1]. For example, tapping position 3 opens the third
                    // friend. Header taps are handled by the header views' own listeners.
                    if (position>=1) {
                        Intent intent = new Intent(activity, PersonDetailActivity.class);
                        intent.putExtra("otherUserId",""+friends.get(position-1).getUser_id());
                        startActivityForResult(intent,DELETEFRIEND);
                    }
                }
            });

    }

    /**
     * 请求网络数据
     */

    public void initDatas() {
        showPoint();
        token = SpUtils.getInstance(activity).get("token", null);
        String url = ConstantUtils.getfriends_url;
        HttpUtils httpUtil = new HttpUtils();
        // Both the default and this request's cache expiry are set to the same small value.
        httpUtil.configDefaultHttpCacheExpiry(5);
        httpUtil.configCurrentHttpCacheExpiry(5);
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context,params);
        httpUtil.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("addresslist", s.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The raw body is stored before any check, so the search screen gets it even when
                // errcode is not 200 or parsing fails.
                result = responseInfo.result;
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException if errcode or msg is missing. The catch then
                    // leaves the list unchanged.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as a string. Any other value keeps the current adapter
                    // and friends.
                    if (errcode.equals("200")) {
                        addresslistinfo = JsonUtils.ToGson(responseInfo.result, AddressListInfo.class);
                        // A new adapter is built over the new friends list on every successful
                        // load, so the friends field and the adapter's data stay the same list.
                        friends = addresslistinfo.getMsg().getFriends();
                        addressListAdapter = new AddressListAdapter(activity, friends);
                        lv_addresslist.setAdapter(addressListAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Shows the new-message badge when at least one stored invite has status BEINVITEED and hides
     * it otherwise.
     */
    public void showPoint() {
        // MainActivity's invite broadcast can come before this page is attached; initDatas shows
        // the badge once it is.
        if (activity == null) {
            return;
        }
        InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(activity);
        int count = 0;
        // getMessagesList is called on every pass and for every check rather than once. For
        // example, three stored invites with one BEINVITEED give count 1 and a visible badge.
        for (int i = 0; i < inviteMessgeDao.getMessagesList().size(); i++) {
            if (inviteMessgeDao.getMessagesList().get(i).getStatus()== InviteMessage.InviteMesageStatus.BEINVITEED){
                count = count+1;
            }
        }
        if (count!=0) {
            civ_new_message_point.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the badge's space in the layout, so the header row does not shift
            // when the badge toggles.
            civ_new_message_point.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                Intent intent = new Intent(activity, SearchFriends.class);
                // Passes the raw JSON from the last response. It is null if no response has
                // arrived yet, and the search screen then finds nothing.
                intent.putExtra("result",result);
                startActivity(intent);
                break;

            case R.id.rl_new_message:
                Intent intentNewMessage = new Intent(getActivity(), NewMessage.class);
                startActivity(intentNewMessage);
                break;

            case R.id.tv_group_fraendslist_head:
                Intent grouplistintent = new Intent(activity, GroupList.class);
                startActivity(grouplistintent);
                break;
            case R.id.iv_add_friends_project:
                Intent addFriendIntent = new Intent(activity, AddFriend.class);
                startActivity(addFriendIntent);
                break;
        }
    }

}
