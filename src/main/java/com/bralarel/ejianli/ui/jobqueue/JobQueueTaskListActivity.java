/*
 * Hosts three pages, tasks, meetings and notices, behind a fixed tab bar, with badge counts taken
 * from an "eachCount" extra in the launching Intent. onCreate reads the extra before building the
 * pager because the tab setup reads it for the badges. The fragments list backs the pager adapter,
 * and a tab listener keeps the selected tab's label in the title color and the others gray. The
 * back area finishes the activity, and tapping the title opens the schedule task screen.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.JobTaskBean;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.dailymanager.StatusBarUtil;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;

public class JobQueueTaskListActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private TextView tv_title;

    /**
     * Page fragments in tab order; the adapter serves them by position, so the list is filled
     * before the adapter is set.
     */
    private ArrayList<BaseFragment> fragments;
    /**
     * Null when the Intent carries no eachCount extra; each badge check tests for that.
     */
    private JobTaskBean.EachCount eachCount;

    private MainViewPager view_pager;
    private TabLayout tab_layout;
    private View  view_top;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<>();
        setContentView(R.layout.activity_job_queue);

        // On Lollipop and later the status bar is made transparent and view_top is shown to take
        // its place; earlier versions hide view_top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        view_top=findViewById(R.id.view_top);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            view_top.setVisibility(View.VISIBLE);
        }else{
            view_top.setVisibility(View.GONE);
        }
        // Order matters: initViewPager reads eachCount and the views found by bindViews, and
        // bindListeners works on the tabs it creates.
        fetchIntent();
        bindViews();
        initViewPager();
        bindListeners();
    }
    private void fetchIntent() {
        eachCount= (JobTaskBean.EachCount) getIntent().getSerializableExtra("eachCount");
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        view_pager = (MainViewPager) findViewById(R.id.view_pager);
    }

    private void initViewPager() {
        JobQueueTaskFragment jobqueueFragment = new JobQueueTaskFragment();
        JobQueueMeetingFragment jobQueueMeetingFragment = new JobQueueMeetingFragment();
        JobQueueNoticeFragment jobQueueNoticeFragment = new JobQueueNoticeFragment();
        fragments.add(jobqueueFragment);
        fragments.add(jobQueueMeetingFragment);
        fragments.add(jobQueueNoticeFragment);

        JobQueueChildrenAdapter childrenAdapter = new JobQueueChildrenAdapter(getSupportFragmentManager());
        view_pager.setAdapter(childrenAdapter);
        view_pager.setCurrentItem(0);
        // setupWithViewPager creates one tab per adapter page, so getTabAt below finds all three
        // tabs.
        tab_layout.setupWithViewPager(view_pager);
        tab_layout.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tabAt = tab_layout.getTabAt(i);
            tabAt.setCustomView(R.layout.tab_item_add);
            TextView textView = (TextView) tabAt.getCustomView().findViewById(R.id.tv_name);
            ImageView iv_change = (ImageView) tabAt.getCustomView().findViewById(R.id.iv_change);
            RelativeLayout rl_job_count= (RelativeLayout) tabAt.getCustomView().findViewById(R.id.rl_job_count);
            TextView tv_number_job= (TextView) tabAt.getCustomView().findViewById(R.id.tv_number_job);

            // Tab 0 starts selected, so only its label gets the title color and only its iv_change
            // is hidden.
            switch (i) {
                case 0:
                    textView.setText(getString(R.string.task));
                    textView.setTextColor(getResources().getColor(R.color.base_title_bg));
                    iv_change.setVisibility(View.GONE);
                    // A badge shows only for a non-empty count above zero: "3" shows 3, while "0"
                    // or an empty string hides it.
                    if(eachCount!=null&&!TextUtils.isEmpty(eachCount.smTaskCount)&&Integer.parseInt(eachCount.smTaskCount)>0){
                        rl_job_count.setVisibility(View.VISIBLE);
                        tv_number_job.setText(eachCount.smTaskCount);
                    }else{
                        rl_job_count.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    textView.setText(getString(R.string.meeting));
                    iv_change.setVisibility(View.VISIBLE);
                    if(eachCount!=null&&!TextUtils.isEmpty(eachCount.meetingCount)&&Integer.parseInt(eachCount.meetingCount)>0){
                        rl_job_count.setVisibility(View.VISIBLE);
                        tv_number_job.setText(eachCount.meetingCount);
                    }else{
                        rl_job_count.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    textView.setText(getString(R.string.title_activity_notice));
                    iv_change.setVisibility(View.VISIBLE);
                    if(eachCount!=null&&!TextUtils.isEmpty(eachCount.noticeCount)&&Integer.parseInt(eachCount.noticeCount)>0){
                        rl_job_count.setVisibility(View.VISIBLE);
                        tv_number_job.setText(eachCount.noticeCount);
                    }else{
                        rl_job_count.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private void bindListeners() {
        rl_back.setOnClickListener(this);
        tv_title.setOnClickListener(v -> startActivity(new android.content.Intent(this, com.bralarel.ejianli.ui.schedule.ScheduleMyTaskMainActivity.class)));
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with the tapped tab; the label colors match those set in
                // initViewPager.
                view_pager.setCurrentItem(tab.getPosition());
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
                textView.setTextColor(getResources().getColor(R.color.base_title_bg));
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
                textView.setTextColor(getResources().getColor(R.color.font_gray));
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only rl_back is routed here, through setOnClickListener(this).
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 子页面的Adapter
     */
    class JobQueueChildrenAdapter extends FragmentPagerAdapter {

        public JobQueueChildrenAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the shared fragments list, so getCount is the three pages built in
            // initViewPager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
