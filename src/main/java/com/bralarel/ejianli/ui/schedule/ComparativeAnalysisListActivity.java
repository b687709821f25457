/*
 * Hosts three tab pages for one analysis in a MainViewPager, each a fragment given the intent's
 * analyze_id and a type argument, and three header buttons switch between them. The order of the
 * fragments list sets the page indexes: 0 is the assigned page, 1 the executed page and 2 the
 * all-tasks page, and the button cases in onClick rely on that order. The add icon opens
 * AssignComparativeAnalysisTaskActivity with the same analyze_id and file_id, and the back area
 * finishes the activity.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralarel.R;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class ComparativeAnalysisListActivity extends BaseActivity {
    private LinearLayout ll_title; //标题栏
    private LinearLayout ll_back; //返回键
    private Button btn_execute; //我执行的
    private Button btn_assigned; //我布置的
    private Button btn_all; //全部
    private MainViewPager mvp_my_or_all;
    private ImageView iv_add; //添加新任务
    private List<Fragment> fragments = new ArrayList<>();
    private final int MyTask = 1;
    /**
     * Equals the index of the all-tasks page in fragments, which is the page btn_all switches to.
     */
    private final int AllTask = 2;
    private String file_id;
    private String analyze_id;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // fetchIntent must come before initViewPager, whose fragment arguments read analyze_id,
        // and bindViews must come before the pager and button setup.
        setViewLoad(R.layout.activity_comparative_analysis_list, R.id.ll_title, R.id.mvp_my_or_all);
        fetchIntent();
        bindViews();
        initViewPager();
        initData();
        bindListener();
    }

    private void bindListener() {
        // All five views share this activity's onClick, which dispatches on view id.
        btn_execute.setOnClickListener(this);
        btn_assigned.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, and the switch then handles this screen's
        // own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_add:
                Intent intent = new Intent(context, AssignComparativeAnalysisTaskActivity.class);
                intent.putExtra("analyze_id", analyze_id);
                intent.putExtra("file_id", file_id);
                startActivity(intent);
                break;
            case R.id.ll_back:
                finish();
                break;
            // Each tab case marks one button as selected and red and the other two as white, then
            // moves the pager; the three cases and initData must stay consistent with each other.
            case R.id.btn_all:
                btn_assigned.setSelected(false);
                btn_execute.setSelected(false);
                btn_all.setSelected(true);
                btn_assigned.setTextColor(getResources().getColor(R.color.white));
                btn_execute.setTextColor(getResources().getColor(R.color.white));
                btn_all.setTextColor(getResources().getColor(R.color.font_red));
                mvp_my_or_all.setCurrentItem(AllTask);
                break;
            case R.id.btn_assigned:
                btn_assigned.setSelected(true);
                btn_execute.setSelected(false);
                btn_all.setSelected(false);
                btn_assigned.setTextColor(getResources().getColor(R.color.font_red));
                btn_execute.setTextColor(getResources().getColor(R.color.white));
                btn_all.setTextColor(getResources().getColor(R.color.white));
                mvp_my_or_all.setCurrentItem(0);
                break;
            case R.id.btn_execute:
                btn_assigned.setSelected(false);
                btn_execute.setSelected(true);
                btn_all.setSelected(false);
                btn_assigned.setTextColor(getResources().getColor(R.color.white));
                btn_execute.setTextColor(getResources().getColor(R.color.font_red));
                btn_all.setTextColor(getResources().getColor(R.color.white));
                mvp_my_or_all.setCurrentItem(1);
                break;
        }
    }

    /**
     * Starts on the assigned tab at page 0, matching the btn_assigned case in onClick.
     */
    private void initData() {
        btn_assigned.setSelected(true);
        btn_execute.setSelected(false);
        btn_all.setSelected(false);
        btn_assigned.setTextColor(getResources().getColor(R.color.font_red));
        btn_execute.setTextColor(getResources().getColor(R.color.white));
        btn_all.setTextColor(getResources().getColor(R.color.white));
        mvp_my_or_all.setCurrentItem(0);
    }


    /**
     * Each fragment gets its own Bundle with the same analyze_id: the assigned and executed pages
     * get type "1" and the all-tasks page gets type "2". The add order below fixes the page
     * indexes the buttons use.
     */
    private void initViewPager() {
        BaseFragment myTaskFragment = new ComparativeAssignedFragment();
        Bundle bundleMyTask = new Bundle();
        bundleMyTask.putString("analyze_id", analyze_id);
        bundleMyTask.putString("type", "1");
        myTaskFragment.setArguments(bundleMyTask);
        BaseFragment executeFragment = new ComparativeExecutedFragment();
        Bundle bundleExecute = new Bundle();
        bundleExecute.putString("analyze_id", analyze_id);
        bundleExecute.putString("type", "1");
        executeFragment.setArguments(bundleExecute);
        BaseFragment allTaskFragment = new ComparativeAllTaskFragment();
        Bundle bundleAllTask = new Bundle();
        bundleAllTask.putString("analyze_id", analyze_id);
        bundleAllTask.putString("type", "2");
        allTaskFragment.setArguments(bundleAllTask);
        fragments.add(myTaskFragment);
        fragments.add(executeFragment);
        fragments.add(allTaskFragment);
        mvp_my_or_all.setAdapter(new VpContentAdapter(getSupportFragmentManager()));
        mvp_my_or_all.setCurrentItem(0);
    }

    private void bindViews() {
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        btn_execute = (Button) findViewById(R.id.btn_execute);
        btn_assigned = (Button) findViewById(R.id.btn_assigned);
        btn_all = (Button) findViewById(R.id.btn_all);
        mvp_my_or_all = (MainViewPager) findViewById(R.id.mvp_my_or_all);
        iv_add = (ImageView) findViewById(R.id.iv_add);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        analyze_id = intent.getStringExtra("analyze_id");
        file_id = intent.getStringExtra("file_id");

    }

    /**
     * Serves the prebuilt fragments by position, and the pager's page count is the size of
     * fragments, three here.
     */
    class VpContentAdapter extends FragmentPagerAdapter {

        public VpContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
