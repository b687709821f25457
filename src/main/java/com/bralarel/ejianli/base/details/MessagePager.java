/*
 * Extends the chat library's conversation list fragment with a title-bar add menu, conversation
 * click handling and a server-driven notice dot. initView lets the parent build its views first,
 * then sets the title bar, builds the reusable menu popup, wires listeners and queries the unread
 * news count. onResume repeats the query so the dot is refreshed whenever the page returns to
 * view. Tapping a conversation opens the chat screen in group or single mode, depending on the
 * conversation.
 */
package com.bralarel.ejianli.base.details;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.addresslist.AddFriend;
import com.bralarel.ejianli.addresslist.ChatActivity2;
import com.bralarel.ejianli.addresslist.InitiateGroupChat;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.Util;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zbar.lib.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePager extends EaseConversationListFragment implements View.OnClickListener {

    /**
     * Add-menu popup, built once in bindView and reused for every title-bar tap.
     */
    private PopupWindow pw;

    TextView tv_addfriend, tv_addgroup, tv_addmeet, tv_mail_list;


    @Override
    protected void initView() {
        super.initView();
        // titleBar and the other inherited views used below are set up by the parent's initView,
        // which must run first.
        titleBar.setRightImageResource(R.drawable.morefriend);
        titleBar.setTitle(getString(R.string.message));
        bindView();
        bindListener();
        queryNewsLines();

    }


    private void bindView() {
        View view = View.inflate(getActivity(), R.layout.popupwindow_addfridend, null);
        tv_addfriend = (TextView) view.findViewById(R.id.tv_add_friend);
        tv_addgroup = (TextView) view.findViewById(R.id.tv_add_group);
        tv_addmeet = (TextView) view.findViewById(R.id.tv_add_meet);

        tv_addfriend.setOnClickListener(this);
        tv_addgroup.setOnClickListener(this);
        tv_addmeet.setOnClickListener(this);

        // A content-sized, non-focusable popup. With the background drawable set, a touch outside
        // closes it.
        pw = new PopupWindow(getActivity());
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setContentView(view);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(false);
        pw.setOutsideTouchable(true);
        // The notice dot starts hidden until queryNewsLines reports a non-zero count.
        iv_notice_point.setVisibility(View.INVISIBLE);
    }

    private void bindListener() {
        notice_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is measured before showing, because its width is unknown until it
                // has been laid out. The x offset right-aligns the menu with the title bar: a
                // 1080-wide bar and a 300-wide menu give an offset of 780.
                pw.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                pw.showAsDropDown(titleBar, titleBar.getWidth() - pw.getContentView().getMeasuredWidth(), 0);
            }
        });
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem maps the row position to its conversation. For a group, the
                // conversation's user name is sent as both userId and group_id.
                EMConversation conversation = conversationListView.getItem(position);
                if (conversation.getIsGroup()) {
                    Intent intent = new Intent(getActivity(), ChatActivity2.class);
                    intent.putExtra("userId", conversation.getUserName());
                    intent.putExtra("group_id", conversation.getUserName());
                    // group chat
                    intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ChatActivity2.class);
                    intent.putExtra("userId", conversation.getUserName());
                    Log.e("TAG", "conversation.getUserName()" + conversation.getUserName());
                    // single chat
                    intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_friend:
                Log.i("addfriend", "点击到了");
                Intent addFriendIntent = new Intent(getActivity(), AddFriend.class);
                startActivity(addFriendIntent);
                // Each menu action starts its screen and then dismisses the popup, so the menu is
                // not left open on return.
                pw.dismiss();
                break;
            case R.id.tv_add_group:
                Intent groupChatIntent = new Intent(getActivity(), InitiateGroupChat.class);
                startActivity(groupChatIntent);
                pw.dismiss();

                break;
            case R.id.tv_add_meet:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);

                startActivity(intent);
                pw.dismiss();
                break;
        }


    }

    /**
     * 显示 通知消息的点
     */
    private void queryNewsLines() {
        final String url = ConstantUtils.queryNewsCount;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Asks the server for the unread news count, with headers added to params by Util.
        Util.putRequestParamsHeader(getContext(),params);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            // A failed request leaves the dot as it was.
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    // msg is itself a JSON string, and it is parsed again below to read the news
                    // count.
                    String msg = json.getString("msg");
                    Log.d("123456789", msg);

                    if (errcode.equals("200")) {

                        JSONObject msgJson = new JSONObject(msg);
                        // getInt throws JSONException if news is missing or not numeric, and the
                        // dot then stays unchanged. A count of 0 hides the dot, and any other
                        // number, negatives included, shows it.
                        int msgNum = msgJson.getInt("news");
                        if (msgNum==0){
                            iv_notice_point.setVisibility(View.INVISIBLE);
                        }else{
                            iv_notice_point.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries on every resume, so the dot is refreshed each time this page comes back into
        // view.
        queryNewsLines();
    }
}
