/*
 * Hosts four ComparativeAnalysisListFragment pages in a pager, each given the same analyze_id and
 * type from this fragment's arguments, plus a status of 1, 2, 5 and 4 in page order. The children
 * of ll_title act as tabs: child j switches the pager to page j and is the only one marked
 * selected and drawn in font_red, while the rest are drawn in font_black. initView reads the
 * arguments first and then binds views, because initViewPager packs analyze_id and type into each
 * page's bundle and needs the pager and the title row.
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

public class ComparativeAllTaskFragment extends BaseFragment {
    private LinearLayout ll_title;
    private TextView tv_tobe_executed;
    private TextView tv_tobe_confirm;
    private TextView tv_has_confirmed;
    private MainViewPager mvp_schedule_task_list;
    private List<BaseFragment> fragments = new ArrayList<>();
    private View view;
    private String analyze_id;
    private String type;

    @Override
    public View initView() {
        view = createViewLoad(R.layout.fragment_comparative_assigned, R.id.ll_title, R.id.mvp_schedule_task_list);
        fetcIntent();
        bindViews();
        initViewPager();
        bindListener();
        initDatas();
        return view;
    }

    private void initDatas() {
    }

    private void bindListener() {
        // Every child of ll_title is cast to TextView, so the title layout must hold only
        // TextViews, one per pager page and in the same order.
        for (int i = 0; i < ll_title.getChildCount(); i++) {
            final int index = i;
            final TextView tv = (TextView) ll_title.getChildAt(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click repaints all the tabs, so only the tapped one stays selected and
                    // red.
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    /**
     * Each page gets its own bundle, and the pages differ only in status.
     */
    private void initViewPager() {
        BaseFragment comparativeAnalysisListFragment1 = new ComparativeAnalysisListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("analyze_id", analyze_id);
        // The concatenation passes type as a String; a null type arrives as the text "null".
        bundle1.putString("type", type + "");
        bundle1.putInt("status", 1);
        comparativeAnalysisListFragment1.setArguments(bundle1);

        BaseFragment comparativeAnalysisListFragment2 = new ComparativeAnalysisListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("analyze_id", analyze_id);
        bundle2.putString("type", type + "");
        bundle2.putInt("status", 2);
        comparativeAnalysisListFragment2.setArguments(bundle2);

        BaseFragment comparativeAnalysisListFragment3 = new ComparativeAnalysisListFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("analyze_id", analyze_id);
        bundle3.putString("type", type + "");
        bundle3.putInt("status", 5);
        comparativeAnalysisListFragment3.setArguments(bundle3);

        BaseFragment comparativeAnalysisListFragment4 = new ComparativeAnalysisListFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString("analyze_id", analyze_id);
        bundle4.putString("type", type + "");
        bundle4.putInt("status", 4);
        comparativeAnalysisListFragment4.setArguments(bundle4);
        // Clearing first keeps a repeated initView from stacking extra pages onto the list.
        fragments.clear();
        fragments.add(comparativeAnalysisListFragment1);
        fragments.add(comparativeAnalysisListFragment2);
        fragments.add(comparativeAnalysisListFragment3);
        fragments.add(comparativeAnalysisListFragment4);
        mvp_schedule_task_list.setAdapter(new VpContentAdapter(getChildFragmentManager()));
        mvp_schedule_task_list.setCurrentItem(0);
        // Tab 0 is marked directly to match the pager's starting page, because no click has run
        // yet.
        ll_title.getChildAt(0).setSelected(true);
        ((TextView) ll_title.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_red));

    }

    private void fetcIntent() {
        // The fragment must be created with arguments, or getArguments() returns null and this
        // line throws.
        analyze_id = getArguments().getString("analyze_id");
        type = getArguments().getString("type");
    }

    private void bindViews() {
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        tv_tobe_executed = (TextView) view.findViewById(R.id.tv_tobe_executed);
        tv_tobe_confirm = (TextView) view.findViewById(R.id.tv_tobe_confirm);
        tv_has_confirmed = (TextView) view.findViewById(R.id.tv_has_confirmed);
        mvp_schedule_task_list = (MainViewPager) view.findViewById(R.id.mvp_schedule_task_list);
    }

    /**
     * Pages come from the prebuilt fragments list, so getItem gives the pager the same instances
     * set up in initViewPager, and getCount is that list's size, four.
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
