/*
 * Shows a preview card for a shared item and sends it over Easemob chat to each user id passed in.
 * onCreate reads the current user, binds the views, fills the card from the intent extras and
 * wires the clicks, in that order. On the share button, onClick loops over the ids and stores each
 * receiver's conversation in the conversation field. It then calls sendShareMessage and, when a
 * description was typed, sendTextMessage, and both add their messages to that stored conversation.
 * The image sent is a snapshot of the card layout, saved as a PNG file.
 */
package com.bralarel.ejianli.base.project.historydata;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.project.BaseActivity;
import com.bralarel.ejianli.bean.NewUserInfo;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDetail extends BaseActivity implements View.OnClickListener {
    private TextView tv_share;
    private ImageView iv_type;
    private TextView tv_title_share;
    private TextView tv_content_share;
    private EditText et_describe_share;
    private LinearLayout ll_share;
    /**
     * User ids chosen on the previous screen; each one is both the chat receiver and the
     * conversation key.
     */
    private List<Integer> list;
    private String car_id;
    private String car_type;
    private String car_title;
    private String car_content;
    private String car_navBarTitle;
    private String car_group_id;
    private String car_navBar_title;
    /**
     * Set for each receiver in onClick just before the send methods run, and they add their
     * messages to it; calling them without that step would use the previous receiver's
     * conversation, or null.
     */
    private EMConversation conversation;
    private String textMessage;
    private String from_name;
    private String user_pic;
    private ImageView iv_back_main;
    private String userid;
    private NewUserInfo userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        ViewUtils.inject(this, this);
        ActivityCollector.addActivity(this);
        initUserData();
        initView();
        initData();
        initClick();
    }

    private void initUserData() {
        // The sender's name and picture read here travel as attributes on every image message, so
        // the receiver can show who shared it.
        UserResult currentUser = Util.getCurrentUser(this);
        from_name = currentUser.user.name;
        user_pic = currentUser.user.user_pic;
        userid = currentUser.user.user_id;

    }

    private void initClick() {
        tv_share.setOnClickListener(this);
        iv_back_main.setOnClickListener(this);
    }

    private void initView() {
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_title_share = (TextView) findViewById(R.id.tv_title_share);
        tv_content_share = (TextView) findViewById(R.id.tv_content_share);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        et_describe_share = (EditText) findViewById(R.id.et_describe_share);
        iv_type = (ImageView) findViewById(R.id.iv_type);
        iv_back_main = (ImageView) findViewById(R.id.iv_back_main);
    }

    private void initData() {
        Intent intent = getIntent();
        // The list extra must be present: a missing extra gives null and the size call below
        // throws. An empty list is allowed and makes the share button send nothing.
        list = intent.getIntegerArrayListExtra("list");
        for (int i = 0; i < list.size(); i++) {
            Log.i("list i", "" + String.valueOf(list.get(i)));
        }
        car_id = intent.getStringExtra("car_id");
        car_title = intent.getStringExtra("car_title");
        car_type = intent.getStringExtra("car_type");
        car_navBarTitle = intent.getStringExtra("car_navBarTitle");
        car_content = intent.getStringExtra("car_content");
        Log.i("sharecontent", list.toString());
        tv_content_share.setText(car_content);
        // The group id comes from stored preferences rather than from the intent, and it is null
        // when nothing was stored.
        car_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", null);
        car_navBar_title = SpUtils.getInstance(getApplicationContext()).get("proname", null);
        tv_title_share.setText(car_title);
        // car_type must be present, since equals is called on it; the value "0" picks the alert
        // icon and any other value picks the second image.
        if (car_type.equals("0")) {
            iv_type.setImageResource(R.drawable.triggered_alert);
        } else {
            iv_type.setImageResource(R.drawable.project_de_img4);
        }
        if (et_describe_share.getText() != null) {
            textMessage = et_describe_share.getText().toString();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                // An empty list sends nothing, yet the screen still shows the success toast and
                // closes.
                for (int i = 0; i < list.size(); i++) {
                    // The receiver id becomes a string because conversations and receipts are
                    // keyed by strings; for id 42 both use "42".
                    conversation = EMChatManager.getInstance().getConversation("" + String.valueOf(list.get(i)));
                    sendShareMessage("" + String.valueOf(list.get(i)));
                    // The trimmed text decides whether to send, so a description of only spaces
                    // sends no text message, while a non-blank one is sent untrimmed.
                    if (!(et_describe_share.getText().toString().trim().equals(""))) {
                        sendTextMessage("" + String.valueOf(list.get(i)));
                    }
                }
                // The toast and finish happen as soon as the sends are queued; the callbacks
                // report results later, and a failure is only logged.
                ToastUtils.shortgmsg(getApplicationContext(), getString(R.string.share_success));
                // RESULT_OK with the original intent lets a caller that started this screen for a
                // result see that the share went through.
                setResult(RESULT_OK, getIntent());
                ShareDetail.this.finish();

                break;
            case R.id.iv_back_main:
                finish();
                break;
        }
    }

    private void sendTextMessage(String receiver) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        TextMessageBody txtBody = new TextMessageBody(et_describe_share.getText().toString());

        message.addBody(txtBody);
        message.setReceipt(receiver);

        conversation.addMessage(message);

        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                // This runs after onClick has already finished the activity, so it finishes it a
                // second time.
                ShareDetail.this.finish();
            }

            @Override
            public void onError(int i, String s) {
                Log.i("分享失败", "文字" + s.toString() + "--" + i);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    private void sendShareMessage(String receiver) {
        // The card is captured on each loop pass, so every receiver gets its own file of the same
        // picture.
        Bitmap bitmap = createBirmap(ll_share);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);

        // Naming the file after the new message id gives each message its own file under /sdcard.
        String imagename = "" + message.getMsgId();
        String filepath = savebitmap(imagename, bitmap);
        Log.i("sharpath", filepath);
        ImageMessageBody imageBody = new ImageMessageBody(new File(filepath));
        Log.i("sharpath", imageBody.toString());
        // Asks the chat library to send the full-size PNG rather than a compressed copy.
        imageBody.setSendOriginalImage(true);
        message.addBody(imageBody);
        /**
         * car_title：标题
         * car_id：title的id car_navBarTitle：来源工程名称 car_content：具体内容
         * car_group_id ：工程的group_id；
         */



        JSONObject obj = new JSONObject();
        try {
            obj.put("car_type", car_type);
            obj.put("car_id", car_id);
            obj.put("car_title", car_title);
            obj.put("car_group_id", car_group_id);
            obj.put("car_content", car_content);
            obj.put("car_navBarTitle", car_navBarTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON under car_rtf carries the item's type, id, title, group, content and source
        // title so the receiving side can rebuild it; a JSONException leaves out any fields not
        // yet put.
        message.setAttribute("car_rtf", obj);
        message.setAttribute("from_name", from_name);
        message.setAttribute("user_pic", user_pic);
        message.setReceipt(receiver);

        conversation.addMessage(message);

        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
                Log.i("分享失败", "图片" + s.toString() + "--" + i);
            }

            @Override
            public void onProgress(int i, String s) {

            }


        });
    }

    /**
     * Writes the bitmap as /sdcard/<fileName>.png and returns that path even if writing failed. The
     * quality value 100 is ignored for PNG, which is lossless.
     */
    private String savebitmap(String fileName, Bitmap bitmap) {
        File f = new File("/sdcard/" + fileName + ".png");
        try {
            f.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(f);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getPath();
    }


    /**
     * 创建bitmap
     *
     * @param view
     */
    private Bitmap createBirmap(View view) {
        // The view must already be laid out, because Bitmap.createBitmap rejects a width or height
        // of zero; this works only once the screen is shown.
        int width = view.getWidth();
        int height = view.getHeight();
        // ARGB_8888 uses four bytes per pixel, so a 720 by 300 card takes 720 x 300 x 4 = 864,000
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
