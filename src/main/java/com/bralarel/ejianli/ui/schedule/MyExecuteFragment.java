/*
 * Builds a four-tab task screen. It reads rang, type, file_id and sm_id from its arguments and
 * creates four ScheduleMyTaskListFragment pages. Each page gets those same values plus its own
 * status code: 1, 3, 6 and 9 in page order. The pages are shown in a MainViewPager, and the
 * children of ll_title act as the tabs, so tapping child i highlights it and moves the pager to
 * page i. initView fixes the call order: arguments are read before the page bundles copy them, and
 * views are bound before the pager and the listeners use them.
 */
package com.bralarel.ejianli.ui.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我执行的任务-主页面
 */
public class MyExecuteFragment extends BaseFragment {

    View view;
    private int rang;
    private int type;
    private String sm_id;
    private String file_id;
    private LinearLayout ll_title;
    private TextView tv_tobe_executed;
    private TextView tv_complete;
    private TextView tv_rejected;
    private TextView tv_has_confirmed;
    private MainViewPager mvp_schedule_task_list;
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    @Override
    public View initView() {
        view = this.createViewLoad(R.layout.fragment_my_execute, R.id.ll_title, R.id.mvp_schedule_task_list);
        fetchIntent();
        bindViews();
        initViewPager();
        bindListener();
        return view;
    }

    private void bindListener() {
        // Every child of ll_title is cast to TextView, so that row must hold only TextViews, in
        // the same order as the pages. The loop variable is copied into a final local so each
        // listener keeps its own tab position.
        for (int i = 0; i < ll_title.getChildCount(); i++) {
            final int index = i;
            TextView tv = (TextView) ll_title.getChildAt(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap resets every tab: only the tapped one ends up selected and red, and
                    // all the others go back to unselected and black.
                    for (int j = 0; j < ll_title.getChildCount(); j++) {
                        TextView tv = (TextView) ll_title.getChildAt(j);
                        if (index == j) {
                            tv.setSelected(true);
                            tv.setTextColor(getResources().getColor(R.color.font_red));
                            mvp_schedule_task_list.setCurrentItem(j);
                        } else {
                            tv.setSelected(false);
                            tv.setTextColor(getResources().getColor(R.color.font_black));
                        }
                    }
                }
            });
        }
    }

    private void initViewPager() {

        BaseFragment executeFragment = new ScheduleMyTaskListFragment();
        Bundle executeBundle = new Bundle();
        executeBundle.putInt("rang", rang);
        executeBundle.putInt("type", type);
        // A null file_id or sm_id is left out of the bundle instead of being stored under its key.
        // The same rule is repeated for each of the four pages.
        if (file_id != null) {
            executeBundle.putString("file_id", file_id);
        }
        if (sm_id != null) {
            executeBundle.putString("sm_id", sm_id);
        }
        executeBundle.putInt("status", 1);//待执行
        executeFragment.setArguments(executeBundle);

        BaseFragment submitFragment = new ScheduleMyTaskListFragment();
        Bundle submitBundle = new Bundle();
        submitBundle.putInt("rang", rang);
        submitBundle.putInt("type", type);
        if (file_id != null) {
            submitBundle.putString("file_id", file_id);
        }
        if (sm_id != null) {
            submitBundle.putString("sm_id", sm_id);
        }
        submitBundle.putInt("status", 3);
        submitFragment.setArguments(submitBundle);

        BaseFragment rejectFragment = new ScheduleMyTaskListFragment();
        Bundle rejectBundle = new Bundle();
        rejectBundle.putInt("rang", rang);
        rejectBundle.putInt("type", type);
        if (file_id != null) {
            rejectBundle.putString("file_id", file_id);
        }
        if (sm_id != null) {
            rejectBundle.putString("sm_id", sm_id);
        }
        rejectBundle.putInt("status", 6);//被拒绝
        rejectFragment.setArguments(rejectBundle);

        BaseFragment confirmedFragment = new ScheduleMyTaskListFragment();
        Bundle confirmedBundle = new Bundle();
        confirmedBundle.putInt("rang", rang);
        confirmedBundle.putInt("type", type);
        if (file_id != null) {
            confirmedBundle.putString("file_id", file_id);
        }
        if (sm_id != null) {
            confirmedBundle.putString("sm_id", sm_id);
        }
        confirmedBundle.putInt("status", 9);
        confirmedFragment.setArguments(confirmedBundle);

        // Clearing first keeps the list at exactly four pages if initView runs again for a new
        // view, instead of appending another four.
        fragments.clear();
        fragments.add(executeFragment);
        fragments.add(submitFragment);
        fragments.add(rejectFragment);
        fragments.add(confirmedFragment);

        // getChildFragmentManager makes the pages children of this fragment rather than of the
        // activity.
        mvp_schedule_task_list.setAdapter(new VpContentAdapter(getChildFragmentManager()));
        mvp_schedule_task_list.setCurrentItem(0);
        // The first tab is marked by hand to match page 0, because no tap has happened yet to set
        // it.
        ll_title.getChildAt(0).setSelected(true);
        ((TextView)ll_title.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_red));
    }

    private void bindViews() {
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        tv_tobe_executed = (TextView) view.findViewById(R.id.tv_tobe_executed);
        tv_complete = (TextView) view.findViewById(R.id.tv_complete);
        tv_rejected = (TextView) view.findViewById(R.id.tv_rejected);
        tv_has_confirmed = (TextView) view.findViewById(R.id.tv_has_confirmed);
        mvp_schedule_task_list = (MainViewPager) view.findViewById(R.id.mvp_schedule_task_list);

    }

    private void fetchIntent() {
        // getArguments() must not be null here. A missing rang or type reads as 0, and a missing
        // file_id or sm_id reads as null.
        Bundle arguments = getArguments();
        rang = arguments.getInt("rang");
        type = arguments.getInt("type");
        file_id = arguments.getString("file_id");
        sm_id = arguments.getString("sm_id");
    }

    /**
     * Serves pages straight from the fragments list, so a page position is its list index.
     * FragmentPagerAdapter calls getItem only for a position whose fragment it has not already
     * added.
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
