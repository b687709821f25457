/*
 * Loads one schedule task by the id passed in car_id and fills a detail screen with its name, due
 * or finish time, month or week cycle, unit, delay, assignees and result text. onCreate reads the
 * extras and token, binds views and listeners, sets the title, then getDataFromNet sends an
 * authorized GET. On errcode "200" the raw body is kept in jsoninfo and the parsed task in
 * scheduleEntity, and parseData renders them. parseData also reveals one button per file type
 * found in the task's files and reply files, plus the template button when a template exists.
 * onClick passes the raw JSON with "mine" or "reply" to the matching file screen, opens the share
 * screen, or hands the template URI to a VIEW intent.
 */
package com.bralarel.ejianli.base.project;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.project.historydata.SharePeople;
import com.bralarel.ejianli.bean.ScheduleInfo;
import com.bralarel.ejianli.bean.ShareMessage;
import com.bralarel.ejianli.ui.BaseActivityAddController;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进度任务详情
 */
public class SchedulesDetail extends BaseActivityAddController implements View.OnClickListener {
    private RelativeLayout rl_project_title;
    private ImageView iv_back,iv_back_main;
    private TextView tv_title;
    private ImageView iv_title_project,iv_share;
    private LinearLayout ll_content;

    private TextView tv_title_task_detail;
    private TextView tv_time_task_detail_history;
    private TextView tv_cycle_share;
    private TextView tv_units_name_share;
    private TextView tv_delay_share,tv_people_task_detail,tv_content_task_detail;

    private TextView tv_phote_task,tv_voice_task,tv_document_task,tv_video_task,tv_pdf_task;//任务文件类型
    private TextView tv_phote_reply_task,tv_voice_reply_task,tv_video_reply_task,tv_pdf_reply_task,tv_word_reply_task;//回复文件类型
    private TextView tv_modle;

    /**
     * Task id from the previous screen; appended to the request path.
     */
    private String  car_id;
    private String  car_type;
    private String car_title;
    private String  url;
    private String  token;
    private String car_group_id;
    /**
     * Raw response body, set only after a "200" reply and otherwise null; every file screen
     * receives it whole.
     */
    private String jsoninfo;
    private String car_navBar_title;

    private HttpUtils httpUtils;
    private ScheduleInfo scheduleInfo;
    /**
     * Stays null until a successful load, which the share handler checks before reading it.
     */
    private ScheduleInfo.MsgEntity.ScheduleEntity scheduleEntity;
    private List<ScheduleInfo.MsgEntity.ScheduleEntity.FilesEntity> files;  //任务相关文件
    private List<ScheduleInfo.MsgEntity.ScheduleEntity.ReplyFilesEntity> replyFiles; //任务相关回复文件
    private ScheduleInfo.MsgEntity.ScheduleEntity.TemplateEntity templateEntity; //模板

    private ShareMessage sharemessage;  //分享信息

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_schedules_detail, R.id.rl_project_title, R.id.ll_content);
        ViewUtils.inject(this,this);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        // Runs last so every view is bound before the callback writes to it.
        getDataFromNet();

    }

    private void initData() {
        // Joins the task name and the stored project name with no separator; string concatenation
        // turns a null on either side into the text "null".
        tv_title.setText(car_title + SpUtils.getInstance(getApplicationContext()).get("proname", null));

    }

    //点击监听
    private void bindListener() {
        tv_phote_task.setOnClickListener(this);
        tv_video_task.setOnClickListener(this);
        tv_voice_task.setOnClickListener(this);
        tv_document_task.setOnClickListener(this);
        tv_pdf_task.setOnClickListener(this);

        tv_phote_reply_task.setOnClickListener(this);
        tv_pdf_reply_task.setOnClickListener(this);
        tv_word_reply_task.setOnClickListener(this);
        tv_video_reply_task.setOnClickListener(this);
        tv_voice_reply_task.setOnClickListener(this);

        iv_back_main.setOnClickListener(this);
        tv_modle.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    private void bindViews() {
        rl_project_title=(RelativeLayout)findViewById(R.id.rl_project_title);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back_main=(ImageView)findViewById(R.id.iv_back_main);
        tv_title=(TextView)findViewById(R.id.tv_title);
        iv_title_project=(ImageView)findViewById(R.id.iv_title_project);
        iv_share=(ImageView)findViewById(R.id.iv_share);
        tv_title_task_detail=(TextView)findViewById(R.id.tv_title_task_detail);
        tv_time_task_detail_history=(TextView)findViewById(R.id.tv_time_task_detail_history);
        tv_cycle_share=(TextView)findViewById(R.id.tv_cycle_share);
        tv_units_name_share=(TextView)findViewById(R.id.tv_units_name_share);
        tv_delay_share=(TextView)findViewById(R.id.tv_delay_share);
        tv_people_task_detail=(TextView)findViewById(R.id.tv_people_task_detail);
        tv_content_task_detail=(TextView)findViewById(R.id.tv_content_task_detail);

        tv_phote_task=(TextView)findViewById(R.id.tv_phote_task);
        tv_voice_task=(TextView)findViewById(R.id.tv_voice_task);
        tv_document_task=(TextView)findViewById(R.id.tv_document_task);
        tv_video_task=(TextView)findViewById(R.id.tv_video_task);
        tv_pdf_task=(TextView)findViewById(R.id.tv_pdf_task);
        tv_phote_reply_task=(TextView)findViewById(R.id.tv_phote_reply_task);
        tv_voice_reply_task=(TextView)findViewById(R.id.tv_voice_reply_task);
        tv_video_reply_task=(TextView)findViewById(R.id.tv_video_reply_task);
        tv_pdf_reply_task=(TextView)findViewById(R.id.tv_pdf_reply_task);
        tv_word_reply_task=(TextView)findViewById(R.id.tv_word_reply_task);
        tv_modle=(TextView)findViewById(R.id.tv_modle);
        ll_content=(LinearLayout)findViewById(R.id.ll_content);

    }

    //传递过来的数据
    private void fetchIntent() {
        Intent intent=getIntent();
        car_id=intent.getStringExtra("car_id");
        car_title=intent.getStringExtra("car_title"); //navBar标题
        token= SpUtils.getInstance(getApplicationContext()).get("token", null);
    }

    /*数据请求*/
    private void getDataFromNet() {
        // Shows the loading state before sending; each callback then replaces it with success,
        // no-data or no-network.
        loadStart();

        // For a car_id of "42" the path becomes scheduleResult followed by "/42".
        url=ConstantUtils.scheduleResult + "/" + car_id;   //进度任务内容请求
        httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addHeader("Authorization",token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("sharetaskdetail",s.toString());
                loadNonet(); //请求不到数据
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("sharetaskdetail",responseInfo.result.toString());
                // loadSuccess runs before the body is checked, so the branches below may still
                // switch to loadNoData or loadNonet.
                loadSuccess();
                try{
                    JSONObject json_e = new JSONObject(responseInfo.result);
                    String stateMessage = json_e.getString("errcode");
                    // getString throws if msg is missing, so such a reply also takes the
                    // no-network path in the catch.
                    String errmsg = json_e.getString("msg");
                    if(stateMessage.equals("200")) {
                        // Kept before parsing so the file screens can read the same body later.
                        jsoninfo=responseInfo.result;
                        scheduleInfo = JsonUtils.ToGson(responseInfo.result, ScheduleInfo.class);
                        scheduleEntity=scheduleInfo.getMsg().getSchedule();
                        if (scheduleEntity !=null){
                            parseData();  //解析数据
                        } else {
                            loadNoData();  //无数据
                        }
                    } else { //请求不到数据
                        loadNonet();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    //解析数据
    protected void parseData() {
        // Reads the same task that onSuccess already stored, so this method needs scheduleInfo set
        // first.
        scheduleEntity=scheduleInfo.getMsg().getSchedule();
        tv_title_task_detail.setText(scheduleEntity.getName());

        String time="";

        // An unfinished task (is_finish 0) shows its expected end time, any other value its real
        // finish time.
        if(scheduleEntity.getIs_finish()==0){
            time=Integer.toString(scheduleEntity.getExpected_end_time());
        }else{
            time=Integer.toString(scheduleEntity.getReal_finish_time());
        }
        // 1、取得本地时间：
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm" );

        // 2、将时间戳转为字符串
        long seconds = Long.valueOf(time);
        // The server value is in seconds and Date takes milliseconds, so 60 becomes 60000;
        // formatting uses the device's default time zone.
        tv_time_task_detail_history.setText(""+formatter.format(new Date(seconds * 1000)));


        // month_or_week 1 shows the month number, as in 第3月; any other value shows the week
        // number.
        if(scheduleEntity.getMonth_or_week()==1){
            tv_cycle_share.setText("第"+scheduleEntity.getMonth()+"月");
        }else {
            tv_cycle_share.setText("第"+scheduleEntity.getWeek()+"周");
        }

        tv_units_name_share.setText(scheduleEntity.getUnit_name());

        // A negative delay shows as late by its absolute value, so -3 gives 延迟3天; zero or a
        // positive value shows as early, so 0 gives 提前0天.
        if(scheduleEntity.getDelay()<0){
            tv_delay_share.setText("延迟"+Math.abs(scheduleEntity.getDelay()) + "天");
        }else {
            tv_delay_share.setText("提前" + Math.abs(scheduleEntity.getDelay()) + "天");
        }

        List<ScheduleInfo.MsgEntity.ScheduleEntity.UsersEntity> usersEntity=new ArrayList<ScheduleInfo.MsgEntity.ScheduleEntity.UsersEntity>();
        // The empty list made on the line above is replaced straight away by the task's own users.
        usersEntity=scheduleEntity.getUsers();
        StringBuilder strName=new StringBuilder("");
        for (int i=0;i<usersEntity.size();i++){
            // Each name is followed by one space, so users A and B give "A B ".
            strName.append(usersEntity.get(i).getName()+" ");
        }
        tv_people_task_detail.setText(strName.toString());

        tv_content_task_detail.setText(scheduleEntity.getResult());

        files=scheduleEntity.getFiles();
        replyFiles=scheduleEntity.getReplyFiles();
        templateEntity=scheduleEntity.getTemplate();

        // Each file type from 1 to 5 reveals its task button and other values are ignored; types
        // [1, 1, 5] show the photo and PDF buttons, and a repeat just sets visible again.
        if(files!= null){
            for(int i=0;i<files.size();i++){
                int typefile=files.get(i).getType();
                switch (typefile){
                    case 1:
                        tv_phote_task.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        tv_video_task.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        tv_voice_task.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        tv_document_task.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        tv_pdf_task.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        // Same mapping for reply files, except type 4 reveals the word reply button rather than
        // the document button.
        if(replyFiles!=null){
            for(int i=0;i<replyFiles.size();i++){
                int typefile=replyFiles.get(i).getType();
                switch (typefile) {
                    case 1:
                        tv_phote_reply_task.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        tv_video_reply_task.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        tv_voice_reply_task.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        tv_word_reply_task.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        tv_pdf_reply_task.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }


        // The template button is only made visible here, when the task carries a template.
        if(templateEntity!=null){
            tv_modle.setVisibility(View.VISIBLE);
        }



    }
    //点击方法
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_share:
                // The group id comes from shared preferences, not from this screen's extras.
                String car_group_id=SpUtils.getInstance(getApplicationContext()).get("project_group_id", null);
                Intent share=new Intent(SchedulesDetail.this, SharePeople.class);
                // A tap before the task has loaded does nothing, since scheduleEntity is still
                // null.
                if (scheduleEntity == null) {
                    break;
                }
                share.putExtra("car_title",scheduleEntity.getName());
                share.putExtra("car_type","8");
                share.putExtra("car_id",""+scheduleEntity.getSchedule_id());
                share.putExtra("car_group_id",car_group_id);
                share.putExtra("car_content", scheduleEntity.getResult());
                startActivity(share);
                break;
            case R.id.iv_back_main:
                // Closes every activity registered with ActivityCollector, not just this one.
                ActivityCollector.finishAll();
                break;
            // Task-side buttons send "mine" and the reply buttons below send "reply"; each file
            // screen gets the full JSON and picks its own list.
            case R.id.tv_phote_task:
                Intent intent=new Intent(SchedulesDetail.this,SchedulesPhoto.class);
                intent.putExtra("jsoninfo",jsoninfo);
                intent.putExtra("type","mine");
                startActivity(intent);
                break;
            case R.id.tv_voice_task:
                Intent intentvoice=new Intent(SchedulesDetail.this,SchedulesVoice.class);
                intentvoice.putExtra("jsoninfo",jsoninfo);
                intentvoice.putExtra("type","mine");
                startActivity(intentvoice);
                break;
            case R.id.tv_document_task:
                Intent intentword=new Intent(SchedulesDetail.this,SchedulesDocument.class);
                intentword.putExtra("jsoninfo",jsoninfo);
                intentword.putExtra("type","mine");
                startActivity(intentword);
                break;
            case R.id.tv_video_task:
                Intent intentvideo=new Intent(SchedulesDetail.this,SchedulesVideo.class);
                intentvideo.putExtra("jsoninfo",jsoninfo);
                intentvideo.putExtra("type","mine");
                startActivity(intentvideo);
                break;
            case R.id.tv_pdf_task:
                Intent intentpdf=new Intent(SchedulesDetail.this,SchedulesPDF.class);
                intentpdf.putExtra("jsoninfo",jsoninfo);
                intentpdf.putExtra("type","mine");
                startActivity(intentpdf);
                break;

            case R.id.tv_phote_reply_task:
                Intent intentreplyphoto=new Intent(SchedulesDetail.this,SchedulesPhoto.class);
                intentreplyphoto.putExtra("jsoninfo",jsoninfo);
                intentreplyphoto.putExtra("type","reply");
                startActivity(intentreplyphoto);
                break;
            case R.id.tv_voice_reply_task:
                Intent replyvoice=new Intent(SchedulesDetail.this,SchedulesVoice.class);
                replyvoice.putExtra("jsoninfo",jsoninfo);
                replyvoice.putExtra("type","reply");
                startActivity(replyvoice);
                break;
            case R.id.tv_video_reply_task:
                Intent replyvideo=new Intent(SchedulesDetail.this,SchedulesVideo.class);
                replyvideo.putExtra("jsoninfo",jsoninfo);
                replyvideo.putExtra("type","reply");
                startActivity(replyvideo);
                break;
            case R.id.tv_pdf_reply_task:
                Intent replypdf=new Intent(SchedulesDetail.this,SchedulesPDF.class);
                replypdf.putExtra("jsoninfo",jsoninfo);
                replypdf.putExtra("type","reply");
                startActivity(replypdf);
                break;
            case R.id.tv_word_reply_task:
                Intent replyword=new Intent(SchedulesDetail.this,SchedulesDocument.class);
                replyword.putExtra("jsoninfo",jsoninfo);
                replyword.putExtra("type","reply");
                startActivity(replyword);
                break;

            case R.id.tv_modle:
                // The template's mime value is used as the URI string for the VIEW intent.
                String url= templateEntity.getMime();
                Intent intenttemp = new Intent();
                // A plain VIEW intent lets the system pick an app for the URI. If no app can
                // handle it, a toast says so.
                intenttemp.setAction("android.intent.action.VIEW");
                Uri path=Uri.parse(url);
                intenttemp.setData(path);
                Util.openSanfangIntent(SchedulesDetail.this, intenttemp);
                break;

        }

    }
}
