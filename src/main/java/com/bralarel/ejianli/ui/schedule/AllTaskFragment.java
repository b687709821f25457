/*
 * Shows a four-page task list for the values this fragment receives (rang, type, file_id and
 * sm_id) by building four ScheduleMyTaskListFragment pages and hosting them in a MainViewPager.
 * All four pages get the same arguments except for a different "status" value. The children of
 * ll_title act as tabs: tapping one paints it red and selected, paints the others black and moves
 * the pager to the same index. initView fixes the call order: arguments first, then view lookup,
 * then pager setup, then tab listeners. Each step reads fields that the step before it fills.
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

public class AllTaskFragment extends BaseFragment {

    View view;
    private LinearLayout ll_title;
    private TextView tv_tobe_executed;
    private TextView tv_tobe_confirm;
    private TextView tv_rejected;
    private TextView tv_has_confirmed;
    private MainViewPager mvp_schedule_task_list;
    /**
     * Pages in tab order. Index i here is the page for the i-th child of ll_title, and
     * VpContentAdapter reads this list directly.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    private int rang;
    private int type;
    private String file_id;
    private String sm_id;

    @Override
    public View initView() {
        view = createViewLoad(R.layout.fragment_all_task, R.id.ll_title, R.id.mvp_schedule_task_list);
        fetchIntent();
        bindViews();
        initViewPager();
        bindListener();
        return view;
    }

    /**
     * 绑定标题栏点击监听,切换选中项颜色和页面
     *
     */
    private void bindListener() {
        // Every child of ll_title is cast to TextView, so the title row must hold only TextViews,
        // and their count should match the four pages.
        for(int i=0;i<ll_title.getChildCount();i++){
            // A final copy of the loop index is needed because the anonymous listener captures it.
            final int index = i;
            final TextView tv = (TextView) ll_title.getChildAt(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row is repainted on each tap, so only the tapped tab stays
                    // selected and red. For example, tapping the third child sets index 2 red and
                    // moves the pager to page 2.
                    for(int j = 0;j<ll_title.getChildCount();j++){
                        TextView tv = (TextView) ll_title.getChildAt(j);
                        if(index==j){
                            tv.setSelected(true);
                            tv.setTextColor(getResources().getColor(R.color.font_red));
                            mvp_schedule_task_list.setCurrentItem(j);
                        }else {
                            tv.setSelected(false);
                            tv.setTextColor(getResources().getColor(R.color.font_black));
                        }
                    }

                }
            });
        }
    }

    /**
     * 初始化vp
     *
     */
    private void initViewPager() {
        // Each page gets the same rang and type plus a distinct status value, in the same order as
        // the title tabs.
        BaseFragment executeFragment= new ScheduleMyTaskListFragment();
        Bundle executeBundle = new Bundle();
        executeBundle.putInt("rang",rang);
        executeBundle.putInt("type",type);
        // A null file_id or sm_id is left out of the bundle, so the child reads null for it, just
        // as fetchIntent did here.
        if(file_id!=null){
            executeBundle.putString("file_id", file_id);
        }
        if(sm_id!=null){
            executeBundle.putString("sm_id",sm_id);
        }
        executeBundle.putInt("status",8);
        executeFragment.setArguments(executeBundle);

        BaseFragment submitFragment= new ScheduleMyTaskListFragment();
        Bundle submitBundle = new Bundle();
        submitBundle.putInt("rang",rang);
        submitBundle.putInt("type",type);
        if(file_id!=null){
            submitBundle.putString("file_id", file_id);
        }
        if(sm_id!=null){
            submitBundle.putString("sm_id",sm_id);
        }
        submitBundle.putInt("status",2);
        submitFragment.setArguments(submitBundle);

        BaseFragment rejectFragment= new ScheduleMyTaskListFragment();
        Bundle rejectBundle = new Bundle();
        rejectBundle.putInt("rang",rang);
        rejectBundle.putInt("type",type);
        if(file_id!=null){
            rejectBundle.putString("file_id", file_id);
        }
        if(sm_id!=null){
            rejectBundle.putString("sm_id",sm_id);
        }
        rejectBundle.putInt("status",5);
        rejectFragment.setArguments(rejectBundle);

        BaseFragment confirmedFragment= new ScheduleMyTaskListFragment();
        Bundle confirmedBundle = new Bundle();
        confirmedBundle.putInt("rang",rang);
        confirmedBundle.putInt("type",type);
        if(file_id!=null){
            confirmedBundle.putString("file_id", file_id);
        }
        if(sm_id!=null){
            confirmedBundle.putString("sm_id",sm_id);
        }
        confirmedBundle.putInt("status",4);
        confirmedFragment.setArguments(confirmedBundle);

        // Clearing first means a repeated initView keeps exactly four pages instead of appending
        // duplicates.
        fragments.clear();
        fragments.add(executeFragment);
        fragments.add(submitFragment);
        fragments.add(rejectFragment);
        fragments.add(confirmedFragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        mvp_schedule_task_list.setAdapter(new VpContentAdapter(getChildFragmentManager()));

        // The click listeners only paint on a tap, so the first tab's selected state and red
        // colour are set here to match the initial page.
        mvp_schedule_task_list.setCurrentItem(0);
        ll_title.getChildAt(0).setSelected(true);
        ((TextView) ll_title.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_red));
    }

    class VpContentAdapter extends FragmentPagerAdapter {

        public VpContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet;
            // it hands back the prebuilt instance from fragments.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 进行控件初始化,没啥好说的
     *
     */
    private void bindViews() {
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        tv_tobe_executed = (TextView) view.findViewById(R.id.tv_tobe_executed);
        tv_tobe_confirm = (TextView) view.findViewById(R.id.tv_tobe_confirm);
        tv_rejected = (TextView) view.findViewById(R.id.tv_rejected);
        tv_has_confirmed = (TextView) view.findViewById(R.id.tv_has_confirmed);
        mvp_schedule_task_list = (MainViewPager) view.findViewById(R.id.mvp_schedule_task_list);
    }

    /**
     * 获取上个fragment传递进来的参数
     *
     */
    private void fetchIntent() {
        // getArguments() must be non-null. A missing int key reads as 0 and a missing string key
        // reads as null.
        rang =  getArguments().getInt("rang");
        type =  getArguments().getInt("type");
        file_id = getArguments().getString("file_id");
        sm_id = getArguments().getString("sm_id");
    }
}
