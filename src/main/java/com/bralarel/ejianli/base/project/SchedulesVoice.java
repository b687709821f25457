/*
 * Shows a grid of the audio attachments of one schedule entry and opens a tapped one in an outside
 * app. The entry arrives as JSON in the "jsoninfo" extra. getData parses it into a ScheduleInfo
 * and strips every item whose type is not 3 from its files and reply-files lists. The "type" extra
 * then selects the list: "mine" uses PhotoAdapter over files, and "reply" uses ReplyPhotoAdapter
 * over replyfiles. Each click listener reads the same list its adapter shows, so the tapped
 * position maps to the right URL.
 */
package com.bralarel.ejianli.base.project;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.ScheduleInfo;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 进度音频
 */
public class SchedulesVoice extends Activity {


    /**
     * These views are filled by ViewUtils.inject in onCreate and are null until then.
     */
    @ViewInject(R.id.iv_back_main)
    private ImageView iv_back_main;
    @ViewInject(R.id.iv_title_project)
    private ImageView iv_title_project;
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.gv_risk_photo)
    private GridView gv_risk_photo;

    /**
     * Only the adapter matching type is ever created.
     */
    private ReplyPhotoAdapter replyPhotoAdapter;
    private PhotoAdapter photoAdapter;
    private String json;
    private BitmapUtils bitmapUtils;
    private ScheduleInfo scheduleInfo;
    /**
     * After getData, these hold only audio items. Each stays null when the JSON has no such list.
     */
    private List<ScheduleInfo.MsgEntity.ScheduleEntity.FilesEntity> files;
    private List<ScheduleInfo.MsgEntity.ScheduleEntity.ReplyFilesEntity> replyfiles;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedules_voice);
        // Needs the layout set just above so the annotated views can be found, and must precede
        // every use of them.
        ViewUtils.inject(this,this);
        // Sets type, files and replyfiles, so it must run before the adapter branch that reads
        // them.
        getData();
        title.setText("相关音频");
        iv_title_project.setVisibility(View.INVISIBLE);
        iv_back_main.setVisibility(View.VISIBLE);
        iv_back_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon calls ActivityCollector.finishAll instead of finish().
                ActivityCollector.finishAll();
            }
        });


        // Any type other than "mine" or "reply" leaves the grid without an adapter.
        if (type.equals("mine")){
            photoAdapter = new PhotoAdapter();
            gv_risk_photo.setAdapter(photoAdapter);
            gv_risk_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item's getMime value serves as the URL of the audio to open.
                    String url =  files.get(position).getMime();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri path = Uri.parse(url);
                    intent.setData(path);
                    // ACTION_VIEW with only a URI lets any installed app that accepts it play the
                    // audio. If none exists, a toast says so.
                    Util.openSanfangIntent(SchedulesVoice.this, intent);
                }
            });
        }else if(type.equals("reply")){
            replyPhotoAdapter = new ReplyPhotoAdapter();
            gv_risk_photo.setAdapter(replyPhotoAdapter);
            gv_risk_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String url = replyfiles.get(position).getMime();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri path = Uri.parse(url);
                    intent.setData(path);
                    Util.openSanfangIntent(SchedulesVoice.this, intent);
                }
            });
        }


    }

    /**
     * Reads "jsoninfo" and "type", parses the JSON, and narrows both lists in place to type 3.
     */
    private void getData() {
        Intent intent = getIntent();
        json = intent.getStringExtra("jsoninfo");
        type = intent.getStringExtra("type");
        Log.i("json",json.toString());
        scheduleInfo = JsonUtils.ToGson(json,ScheduleInfo.class);
        // keep only audio files (type 3)
        if (scheduleInfo.getMsg().getSchedule().getFiles() != null){
            files = scheduleInfo.getMsg().getSchedule().getFiles();
            // Stepping i back after a removal re-checks the element that slid into slot i. With
            // types [3, 1, 1]: the 3 stays at i=0; at i=1 the first 1 is removed, and the second 1
            // takes its place and is removed next, leaving [3].
            for (int i = 0;i < files.size();i++){
                if (files.get(i).getType() != 3){
                    files.remove(i);
                    i--;
                }
            }
        }
        if (scheduleInfo.getMsg().getSchedule().getReplyFiles() != null){
            replyfiles = scheduleInfo.getMsg().getSchedule().getReplyFiles();
            for (int i = 0;i < replyfiles.size();i++){
                if (replyfiles.get(i).getType() != 3){
                    replyfiles.remove(i);
                    i--;
                }
            }
        }


    }

    /**
     * Binds replyfiles to the grid. PhotoAdapter below is identical except that it reads files.
     */
    class ReplyPhotoAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return replyfiles.size();
        }

        @Override
        public Object getItem(int position) {
            return replyfiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when no recycled view is passed in. Reused cells get
            // their image view back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_risk_pohto, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.iv_risk_photo);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The load source is the item's getMime URL. On failure, the risk_voice drawable is
            // shown in its place.
            bitmapUtils = new BitmapUtils(getApplicationContext());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.risk_voice);
            bitmapUtils.display(holder.imageview, replyfiles.get(position).getMime());

            return convertView;
        }
    }

    class PhotoAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_risk_pohto, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.iv_risk_photo);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bitmapUtils = new BitmapUtils(getApplicationContext());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.risk_voice);
            bitmapUtils.display(holder.imageview, files.get(position).getMime());

            return convertView;
        }
    }
    /**
     * Caches a cell's single image view; used by both adapters.
     */
    static class ViewHolder {

        public ImageView imageview;

    }



}
