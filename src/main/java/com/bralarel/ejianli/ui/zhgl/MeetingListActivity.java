/*
 * Shows meetings in three swipeable pages, each a MettingFragment told its page type (0, 1 or 2)
 * through arguments, with a row of tabs that selects the page. The right title icon opens a menu
 * to add or search meetings. Every fragment is also kept as a refresh listener. All pages reload
 * when MeetingNewActivity returns RESULT_OK or when SendMessageValue is called through
 * CallBackValue.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseFragmentPagerAdapter;
import com.bralarel.ejianli.fragment.MettingFragment;
import com.bralarel.ejianli.listener.OnFragmentRefreshListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.CallBackValue;
import com.bralarel.ejianli.view.BasePopWindow;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class MeetingListActivity extends BaseActivity implements CallBackValue {

    private LinearLayout ll_tab;
    private MainViewPager vp;
    /**
     * Filled in initData with the same fragment instances given to the pager, so refresh calls
     * reach the pages that are shown.
     */
    private List<OnFragmentRefreshListener> refreshListenersList = new ArrayList<OnFragmentRefreshListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitle(R.layout.activity_metting_list);

        fetchIntent();
        bindViews();
        // bindListeners and initDatas both rely on the views found by bindViews, so it must run
        // first.
        bindListeners();
        initDatas();
    }

    private void fetchIntent(){}

    private void bindViews(){
        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        vp = (MainViewPager) findViewById(R.id.vp);
    }

    private void initDatas(){
        setBaseTitle(getString(R.string.meeting));
        setRight1ResouceId(R.drawable.meeting_more);
        int[] pageTypeArr = new int[]{0, 1, 2};
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        for(int i=0;i<pageTypeArr.length;i++){
            Fragment fragment = new MettingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pageType", pageTypeArr[i]);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            // The cast requires MettingFragment to implement OnFragmentRefreshListener; otherwise
            // it throws ClassCastException when the activity is created.
            refreshListenersList.add((OnFragmentRefreshListener) fragment);
        }
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        vp.setAdapter(adapter);
        // A limit equal to the page count keeps all three fragments alive, so refreshing every
        // listener reaches fragments that still have their views.
        vp.setOffscreenPageLimit(pageTypeArr.length);
        changeTab(0);
    }

    /**
     * Tab i is mapped to page i. Each tab child must be a LinearLayout whose first child is the
     * label and second is the underline, or the casts fail.
     */
    private void changeTab(int index){
        vp.setCurrentItem(index);
        for(int i=0;i<ll_tab.getChildCount();i++){
            LinearLayout ll = (LinearLayout)ll_tab.getChildAt(i);
            TextView tv = (TextView)ll.getChildAt(0);
            View line = ll.getChildAt(1);
            if(i==index){
                line.setVisibility(View.VISIBLE);
                tv.setTextColor(getResources().getColor(R.color.base_title_bg));
            }else{
                line.setVisibility(View.INVISIBLE);
                tv.setTextColor(getResources().getColor(R.color.font_gray));
            }
        }
    }

    private void bindListeners(){
        for(int i=0;i<ll_tab.getChildCount();i++){
            LinearLayout ll = (LinearLayout)ll_tab.getChildAt(i);
            // Copied into a final local so each listener keeps its own tab index.
            final int index = i;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTab(index);
                }
            });
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        showChoosePW();
    }

    private void showChoosePW() {
        List<String> list = new ArrayList<String>();
        List<Integer> iconList = new ArrayList<Integer>();
        List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        // Labels, icons and listeners are matched by position, so the three lists must stay in the
        // same order.
        list.add(getString(R.string.add_conference));
        list.add(getString(R.string.search_conference));

        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MeetingNewActivity.class);
                // Started for a result so that onActivityResult can refresh the pages on
                // RESULT_OK. The search screen below is started without expecting a result.
                startActivityForResult(intent, TO_ADD_MEET);
            }
        });
        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MeetingSearchActivity.class);
                startActivity(intent);
            }
        });

        iconList.add(R.drawable.add_change_task);
        iconList.add(R.drawable.search);
        final BasePopWindow pw = new BasePopWindow(context, list, iconList, listenerList, 3, 0, 0);
        pw.setTextColor(getResources().getColor(R.color.white));
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw));
        pw.showPopupWindow(findViewById(R.id.iv_base_right1));
    }

    @Override
    public void SendMessageValue(Object object) {
        refershAllFragment();
    }

    public void refershAllFragment(){
        if(refreshListenersList != null){
            for(OnFragmentRefreshListener listener : refreshListenersList){
                // Called for all three pages, including those that are not visible.
                listener.onRefreshFragment(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TO_ADD_MEET:
                if (resultCode == RESULT_OK) {
                    refershAllFragment();
                }
                break;
        }
    }

    /**
     * Request code matched in onActivityResult. A final field with a literal initializer is a
     * constant, which lets it be used as a switch label.
     */
    private final int TO_ADD_MEET = 0;
}
