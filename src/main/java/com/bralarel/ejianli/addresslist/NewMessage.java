/*
 * Shows the stored application and notification messages in a list. initData reads every message
 * from InviteMessgeDao. For each sender that UserDao has no record of, it starts a GET for that
 * user's profile and saves the response into UserDao. The messages are then copied into the list
 * the adapter is built on in onCreate. The page switches to the no-data or success state depending
 * on whether any messages exist.
 */
package com.bralarel.ejianli.addresslist;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.InviteMessageAdapter;
import com.bralarel.ejianli.bean.InviteMessage;
import com.bralarel.ejianli.bean.OtherUserInfo;
import com.bralarel.ejianli.db.InviteMessgeDao;
import com.bralarel.ejianli.db.UserDao;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessage extends BaseActivity {
    private @ViewInject(R.id.lv_new_message)ListView lv_new_message;
    private InviteMessageAdapter inviteMessageAdapter;
    /**
     * Raw result of the DAO query; the adapter never sees this list directly.
     */
    private List<InviteMessage> inviteMessages = new ArrayList<>();
    /**
     * The list handed to the adapter; initData fills it before the adapter is created, so stored
     * messages appear on first draw.
     */
    private List<InviteMessage> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_new_message);
        setBaseTitle(getString(R.string.application_and_notification));
        ViewUtils.inject(this,this);
        initData();
        // Created after initData so that messages already holds the stored items.
        inviteMessageAdapter = new InviteMessageAdapter(this,messages);
        lv_new_message.setAdapter(inviteMessageAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData()
    {
        InviteMessgeDao dao = new InviteMessgeDao(getApplicationContext());
        inviteMessages = dao.getMessagesList();

        for (int i = 0; i < inviteMessages.size();i++)
        {
            UserDao userDao = new UserDao(this);
            // This check runs before any profile response returns, so an unknown sender who
            // appears in several messages triggers one request per message.
            if (userDao.getUser(inviteMessages.get(i).getFrom()) == null)
            {
                getOtherUserInfo(inviteMessages.get(i).getFrom());
            }
        }

        messages.addAll(inviteMessages);
        // Zero stored messages show BaseActivity's no-data state; otherwise the success state.
        if (messages.size() == 0)
        {
            loadNoData();
        }
        else {
            loadSuccess();
        }
        inviteMessages = dao.getMessagesList();
    }

    private void getOtherUserInfo(String username)
    {
        String token = SpUtils.getInstance(this).get("token",null);
        // The path is the base URL plus "/" plus the sender, e.g. sender "42" gives getOtherInfo +
        // "/42".
        String getOtherUserInfo = ConstantUtils.getOtherInfo +"/"+username ;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("Authorization",token);
        httpUtils.send(HttpRequest.HttpMethod.GET, getOtherUserInfo, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("获取陌生人",msg.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("errcode");
                    // Only errcode "200" saves the profile; other codes and failures are just
                    // logged, so the sender stays unknown and is requested again the next time
                    // initData runs.
                    if (code.equals("200"))
                    {
                        Log.i("获取陌生人成功",responseInfo.result.toString());
                        OtherUserInfo info = JsonUtils.ToGson(responseInfo.result,OtherUserInfo.class);
                        UserDao dao = new UserDao(NewMessage.this);
                        // Stores the returned user id as a string, with picture and name, in
                        // UserDao.
                        dao.addUser(info.getMsg().getUser().getUser_id()+"",info.getMsg().getUser().getUser_pic(),info.getMsg().getUser().getName());
                    }else
                    {
                        Log.i("获取陌生人失败",responseInfo.result.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }});
    }
}
