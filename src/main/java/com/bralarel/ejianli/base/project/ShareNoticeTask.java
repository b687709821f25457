/*
 * Shows one notice that was shared to the user and lets them view its pictures or share it again.
 * The "car_rtf" extra carries a JSON ShareMessage whose car_id is the notice id. onCreate sends an
 * authorized GET for that notice and, when the response's errcode is 200, fills the views with
 * finish time, status, title, level, specialty and content. The parsed response is kept in
 * noticedetailinfo, which the share icon needs. The picture button uses only the id from the
 * ShareMessage, so it works even before the reply arrives.
 */
package com.bralarel.ejianli.base.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.base.project.historydata.SharePeople;
import com.bralarel.ejianli.bean.NoticeDetailInfo;
import com.bralarel.ejianli.bean.NoticeDetailsInfo;
import com.bralarel.ejianli.bean.NoticeDetailsMimes;
import com.bralarel.ejianli.bean.ShareMessage;
import com.bralarel.ejianli.ui.NoticeDetailsPhoto;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享的通知信息页
 */
public class ShareNoticeTask extends Activity{

    private RelativeLayout layout1;
    private ImageView imageView1,imageView2,imageView3,imageView4,imageView5,iv_share;
    private TextView textView1,textView2,textVeiw3,textView4,textView5,textView6,textView7,textView8;
    private Button btn1;
    private List<NoticeDetailsMimes> mData;
    private NoticeDetailsInfo info;
    /**
     * Despite its name, notice_id holds the raw ShareMessage JSON from the "car_rtf" extra, not an
     * id.
     */
    private String notice_id;
    /**
     * Set only in onSuccess when errcode is 200. It stays null after a failure, after any other
     * errcode, or while the reply is pending.
     */
    private NoticeDetailInfo noticedetailinfo;
    /**
     * Parsed from notice_id. Its car_id is the notice id used both for the request and for the
     * picture screen.
     */
    private ShareMessage sharemessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_notice_task);
        // The views are looked up before the request is sent because the callback writes to them.
        textView1 = (TextView) findViewById(R.id.no_details_text2);//时间
        textView2 = (TextView) findViewById(R.id.no_details_text3);//状态
        textVeiw3 = (TextView) findViewById(R.id.no_details_text4);//标题
        textView4 = (TextView) findViewById(R.id.nd_text3);
        textView5 = (TextView) findViewById(R.id.nd_text5);
        textView6 = (TextView) findViewById(R.id.nd_text7);
        textView7 = (TextView) findViewById(R.id.nd_text8);//专业
        textView8 = (TextView) findViewById(R.id.nd_text9);//内容

        btn1 = (Button) findViewById(R.id.nd_button1);//查看图片
        iv_share = (ImageView) findViewById(R.id.iv_share);//分享
        layout1 = (RelativeLayout) findViewById(R.id.notice_details_layout1);//头布局
        Intent intent=getIntent();
        // The stored login token, or null if none was saved, goes into the Authorization header
        // unchanged.
        String token = SpUtils.getInstance(getApplication()).get("token", null);
        notice_id = intent.getStringExtra("car_rtf");
         sharemessage = JsonUtils.ToGson(notice_id, ShareMessage.class);
        Log.i("SDASDAjkk",notice_id);
        String id = sharemessage.getCar_id();
        // The id is sent twice: appended to the getNotice path and again as the notice_id query
        // parameter.
        String url =  ConstantUtils.getNotice+id;

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);
        params.addQueryStringParameter("notice_id", id);
        // The request runs asynchronously, so the click listeners below are set up without waiting
        // for its reply.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            // On failure a message is shown, and noticedetailinfo stays null.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(getApplicationContext(), "数据请求不成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // errcode is read as a string and compared as an int. Any value other than 200
                    // shows the same toast as a network failure.
                    String code = jsonObject.getString("errcode");
                    if (Integer.parseInt(code)==200) {
                        noticedetailinfo = JsonUtils.ToGson(responseInfo.result, NoticeDetailInfo.class);
                        int finishDt = noticedetailinfo.getMsg().getNotice().getFinish_dt();//时间戳
                        SimpleDateFormat format =  new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                        // finish_dt is in seconds. Widening to long before multiplying by 1000
                        // keeps the milliseconds from overflowing int: a finishDt of 1,500,000,000
                        // becomes 1,500,000,000,000, far past the int limit of 2,147,483,647.
                        long seconds = new Long(finishDt);
                        textView1.setText(format.format(new Date(seconds*1000)));//转成字符串格式

                        int status =  noticedetailinfo.getMsg().getNotice().getStatus();
                        // Status codes 0 to 3 map to labels. Any other value leaves textView2 with
                        // whatever the layout set.
                        switch (status){
                            case 0:
                                textView2.setText("未处理");
                                break;
                            case 1:
                                textView2.setText("签收");
                                break;
                            case 2:
                                textView2.setText("销项");
                                break;
                            case 3:
                                textView2.setText("拒绝");
                                break;
                            default:
                                break;

                        }



                        textVeiw3.setText(noticedetailinfo.getMsg().getNotice().getTitle());  //标题
                        // highlight the view matching the notice level
                        int level = noticedetailinfo.getMsg().getNotice().getLevel();
                        // Level 1 marks textView6, level 2 textView5 and level 3 textView4, so a
                        // higher number marks an earlier view. Other levels mark none.
                        switch (level){
                            case 1:
                                textView6.setBackgroundColor(Color.RED);
                                break;
                            case 2:
                                textView5.setBackgroundColor(Color.RED);
                                break;
                            case 3:
                                textView4.setBackgroundColor(Color.RED);
                                break;

                            default:
                                break;

                        }

                        //1-土建，2-水暖，3-机电，4-安全，5-资料 99-其他
                        int specialty = noticedetailinfo.getMsg().getNotice().getSpecialty();
                        // A specialty outside the listed codes leaves textView7 unchanged.
                        switch (specialty){
                            case 1:
                                textView7.setText("土建");
                                break;
                            case 2:
                                textView7.setText("水暖");
                                break;
                            case 3:
                                textView7.setText("机电");
                                break;
                            case 4:
                                textView7.setText("安全");
                                break;
                            case 5:
                                textView7.setText("资料");
                                break;
                            case 99:
                                textView7.setText("其他");
                                break;

                            default:
                                break;

                        }

                        textView8.setText(noticedetailinfo.getMsg().getNotice().getContent());   //内容

                    }else {
                        Toast.makeText(getApplicationContext(), "数据请求不成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "数据请求不成功", Toast.LENGTH_SHORT).show();
                }
            }

        });


        //1.图片查看事件
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2=new Intent(ShareNoticeTask.this,NoticeDetailsPhoto.class);
                // Nothing is put on intent2. The notice's id is stored for the next screen under
                // "details_notice_id", saved before startActivity.
                SpUtils.getInstance(getApplicationContext()).save("details_notice_id", sharemessage.getCar_id());

                Log.i("BFSDAjkmk",SpUtils.getInstance(getApplicationContext()).getString("details_notice_id", null));
                startActivity(intent2);

            }
        });

        // Tapping the header layout closes only this screen.
        layout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // noticedetailinfo is set only after a response with errcode 200. Before that the
                // tap does nothing.
                if (noticedetailinfo == null) {
                    return;
                }
                // The group id is read from stored preferences, not from the notice, and may be
                // null.
                String car_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", null);
                Intent intent1 = new Intent(ShareNoticeTask.this, SharePeople.class);
                intent1.putExtra("car_title",noticedetailinfo.getMsg().getNotice().getTitle());
                // car_type "0" goes to SharePeople unchanged. car_id is the response's notice_id,
                // turned into a string with + "".
                intent1.putExtra("car_type","0");
                intent1.putExtra("car_id",noticedetailinfo.getMsg().getNotice().getNotice_id()+"");
                intent1.putExtra("car_group_id",car_group_id);
                intent1.putExtra("car_content",noticedetailinfo.getMsg().getNotice().getContent());
                ShareNoticeTask.this.startActivity(intent1);
            }
        });
    }
}
