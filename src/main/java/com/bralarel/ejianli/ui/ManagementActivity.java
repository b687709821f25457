/*
 * Hub screen that shows eight image tiles and opens a different screen for each. onCreate binds
 * the views and the click handlers; onResume runs initDatas(), which sets the title, rereads the
 * project group id from shared preferences, picks English or default tile images by the current
 * language and schedules resizeImageHeight() for each tile. resizeImageHeight() waits until a tile
 * has a measured width and then sets its height so the tile keeps its image's aspect ratio. The
 * monthly report and notice handlers pass the stored project group id to the screens they open.
 */
package com.bralarel.ejianli.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.project.MonthWeekDayReportActivity;
import com.bralarel.ejianli.ui.personnel.CheckOnWorkActivity;
import com.bralarel.ejianli.ui.zhgl.HistoricalDataActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingListActivity;
import com.bralarel.ejianli.ui.zhgl.ReferenceMaterialActivity;
import com.bralarel.ejianli.ui.zhgl.StatisticalModeActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewInformListActivity;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.Util;

public class ManagementActivity extends BaseActivity {
    /* 实时监控 */
    private ImageView iv_monitoring;
    /* 统计报表 */
    private ImageView iv_tongji;
    /* 月度汇报 */
    private ImageView iv_monthly_report;
    /* 会议 */
    private ImageView iv_meeting;
    /* 拟制通知 */
    private ImageView iv_notice;
    /* 人员管理 */
    private ImageView iv_personnel_management;
    /* 参考资料 */
    private ImageView iv_reference_material;
    /* 历史数据 */
    private ImageView iv_historical_data;
    private RelativeLayout rl_historical_data;
    /**
     * Empty string when nothing is stored; it is reread on every resume and the click handlers
     * read the field at click time, so they always pass the latest value.
     */
    private String projectGroupId;
    private String projectGroupName;
    private TextView tv_monitoring_number;
    private TextView tv_tongji_number;
    private TextView tv_monthly_report_number;
    private TextView tv_historical_data_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_management);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {

    }

    private void bindViews() {

        iv_monitoring = (ImageView) findViewById(R.id.iv_monitoring);
        tv_monitoring_number = (TextView) findViewById(R.id.tv_monitoring_number);
        iv_tongji = (ImageView) findViewById(R.id.iv_tongji);
        tv_tongji_number = (TextView) findViewById(R.id.tv_tongji_number);
        iv_monthly_report = (ImageView) findViewById(R.id.iv_monthly_report);
        tv_monthly_report_number = (TextView) findViewById(R.id.tv_monthly_report_number);
        iv_meeting = (ImageView) findViewById(R.id.iv_meeting);
        iv_notice = (ImageView) findViewById(R.id.iv_notice);
        iv_historical_data = (ImageView) findViewById(R.id.iv_historical_data);
        tv_historical_data_number = (TextView) findViewById(R.id.tv_historical_data_number);
        iv_personnel_management = (ImageView) findViewById(R.id.iv_personnel_management);
        iv_reference_material = (ImageView) findViewById(R.id.iv_reference_material);
        // Clicks for the historical data tile are taken on this enclosing layout, not on its image
        // view.
        rl_historical_data = (RelativeLayout) findViewById(R.id.rl_historical_data);


    }

    /**
     * Runs from onResume, so a language or project change made on another screen shows up when the
     * user returns here.
     */
    private void initDatas() {
        setBaseTitle(getString(R.string.generic_manager));
        projectGroupId = SpUtils.getInstance(context).getString("project_group_id", "");
        projectGroupName = SpUtils.getInstance(context).getString("proname", "");
        // Both branches set the same eight tiles and differ only in the drawable set; each tile is
        // resized against the same drawable it shows as background.
        boolean isEnglish = Util.isCurrentEnvironmentEnglish(context);

        if (isEnglish) {
            iv_monitoring.setBackgroundResource(R.drawable.en_zhgl_monitor_back);
            iv_tongji.setBackgroundResource(R.drawable.en_zhgl_statistics_report);
            iv_monthly_report.setBackgroundResource(R.drawable.en_zhgl_monthly_report);
            iv_meeting.setBackgroundResource(R.drawable.en_zhgl_meeting);
            iv_notice.setBackgroundResource(R.drawable.en_zhgl_notice);
            iv_historical_data.setBackgroundResource(R.drawable.en_zhgl_historical_data);
            iv_personnel_management.setBackgroundResource(R.drawable.en_zhgl_persernal_management);
            iv_reference_material.setBackgroundResource(R.drawable.en_zhgl_reference_material);

            resizeImageHeight(iv_monitoring, R.drawable.en_zhgl_monitor_back);
            resizeImageHeight(iv_tongji, R.drawable.en_zhgl_statistics_report);
            resizeImageHeight(iv_monthly_report, R.drawable.en_zhgl_monthly_report);
            resizeImageHeight(iv_meeting, R.drawable.en_zhgl_meeting);
            resizeImageHeight(iv_notice, R.drawable.en_zhgl_notice);
            resizeImageHeight(iv_historical_data, R.drawable.en_zhgl_historical_data);
            resizeImageHeight(iv_personnel_management, R.drawable.en_zhgl_persernal_management);
            resizeImageHeight(iv_reference_material, R.drawable.en_zhgl_reference_material);
        } else {
            iv_monitoring.setBackgroundResource(R.drawable.zhgl_monitor_back);
            iv_tongji.setBackgroundResource(R.drawable.zhgl_statistics_report);
            iv_monthly_report.setBackgroundResource(R.drawable.zhgl_monthly_report);
            iv_meeting.setBackgroundResource(R.drawable.zhgl_meeting);
            iv_notice.setBackgroundResource(R.drawable.zhgl_notice);
            iv_historical_data.setBackgroundResource(R.drawable.zhgl_historical_data);
            iv_personnel_management.setBackgroundResource(R.drawable.zhgl_persernal_management);
            iv_reference_material.setBackgroundResource(R.drawable.zhgl_reference_material);

            resizeImageHeight(iv_monitoring, R.drawable.zhgl_monitor_back);
            resizeImageHeight(iv_tongji, R.drawable.zhgl_statistics_report);
            resizeImageHeight(iv_monthly_report, R.drawable.zhgl_monthly_report);
            resizeImageHeight(iv_meeting, R.drawable.zhgl_meeting);
            resizeImageHeight(iv_notice, R.drawable.zhgl_notice);
            resizeImageHeight(iv_historical_data, R.drawable.zhgl_historical_data);
            resizeImageHeight(iv_personnel_management, R.drawable.zhgl_persernal_management);
            resizeImageHeight(iv_reference_material, R.drawable.zhgl_reference_material);
        }

    }

    /**
     * Sets the view's height from its measured width and the drawable's aspect ratio; resourceId
     * must be the drawable shown as the view's background so the height fits what is drawn.
     */
    private void resizeImageHeight(ImageView iv, final int resourceId) {
        final ImageView finalIv = iv;
        ViewTreeObserver viewTreeObserver = iv.getViewTreeObserver();
        // A pre-draw listener runs after measuring, so getMeasuredWidth is already valid. The
        // listener removes itself after its first run, so repeated calls do not stack listeners.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                finalIv.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = finalIv.getMeasuredWidth();
                // The bitmap is decoded only to read its size; density scaling changes both sides
                // alike, so the ratio still holds.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                double btimapHeight = bitmap.getHeight();
                double btimapWidth = bitmap.getWidth();
                ViewGroup.LayoutParams fl = finalIv.getLayoutParams();
                // Example: a measured width of 1080 and a 600x300 bitmap give 1080 * (300 / 600.0)
                // = 540; the ratio is taken in double so it is not cut to zero before multiplying.
                int height = (int) (width * (btimapHeight / btimapWidth));
                // Only a changed height is set: new params ask for another layout, and so for
                // another pre-draw, which would otherwise never end.
                if (fl.height != height) {
                    fl.height = height;
                    finalIv.setLayoutParams(fl);
                }
                // Returning true lets the current frame draw; a changed height takes effect on the
                // layout pass that setLayoutParams requests.
                return true;
            }
        });
    }

    private void bindListeners() {

        iv_monitoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagementActivity.this, RealTimeMonitorListActivity.class);
                startActivity(intent);
            }
        });
        // The statistics, meeting, historical data, personnel and reference tiles open their
        // screens with no extras.
        iv_tongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StatisticalModeActivity.class);
                startActivity(intent);
            }
        });
        iv_monthly_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 月周日报表 */
                Intent Month = new Intent(context, MonthWeekDayReportActivity.class);
                // The report screen receives the project group id under the key
                // "project_group_id".
                Month.putExtra("project_group_id", projectGroupId);
                startActivity(Month);
            }
        });
        // A long press on the same tile opens Schedules with the same id; returning true consumes
        // the press so the normal click does not also fire.
        iv_monthly_report.setOnLongClickListener(v -> { startActivity(new Intent(context, com.bralarel.ejianli.base.project.Schedules.class).putExtra("project_group_id", projectGroupId)); return true; });
        iv_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MeetingListActivity.class);
                startActivity(intent);
            }
        });
        iv_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Inform = new Intent(context, NewInformListActivity.class);
                // The notice list receives the same id under the key "projectId" instead.
                Inform.putExtra("projectId", projectGroupId);
                startActivity(Inform);
            }
        });

        rl_historical_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HistoricalDataActivity.class);
                startActivity(intent);
            }
        });
        iv_personnel_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent personnel_management = new Intent(context, CheckOnWorkActivity.class);
                startActivity(personnel_management);
            }
        });
        iv_reference_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReferenceMaterialActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // initDatas() sits here rather than in onCreate so the title, tile images and project id
        // are refreshed each time the screen returns to the front.
        super.onResume();
        initDatas();
    }

}
