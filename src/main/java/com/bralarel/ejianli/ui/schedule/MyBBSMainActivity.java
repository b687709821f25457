/*
 * Shows the user's forum activity as four pages in a MainViewPager, switched by tapping one of
 * four tabs. onCreate binds the views, builds the fragment list, attaches a pager adapter that
 * reads that list, and registers this activity as the click listener for each tab's layout and
 * label. A tap hides all four labels and deselects all four icons, then marks the chosen tab,
 * shows its label, moves the pager to that tab's index and sets view_line. The page indices used
 * in onClick depend on the order in which fragments are added to the shared list.
 */
package com.bralarel.ejianli.ui.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

//我的bbs
public class MyBBSMainActivity extends BaseActivity {

    private TextView tv_bbs_my_collection;
    private TextView tv_bbs_my_publish;
    private TextView tv_bbs_my_msg;
    private LinearLayout ll_bbs_my_msg;
    private LinearLayout ll_bbs_my_publish;
    private LinearLayout ll_bbs_recent_browsing;
    private LinearLayout ll_bbs_my_collection;
    private TextView tv_bbs_recent_browsing;
    private ImageView iv_bbs_recent;
    private ImageView iv_bbs_my_collection;
    private ImageView iv_bbs_my_publish;
    private ImageView iv_bbs_my_msg;
    private MainViewPager mvp_my_bbs;
    /**
     * Shared with VpContentAdapter, which serves pages straight from this list, so the order of
     * its entries fixes each tab's page index.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private View view_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindViews, whose findViewById lookups need the layout this sets.
        setViewTitleAndLoad(R.layout.activity_my_bbs_main);
        fetchIntent();
        // bindViews must run before initViewPager and bindListener, because both use the fields it
        // fills.
        bindViews();
        initViewPager();
        bindListener();
        initData();
    }

    private void initViewPager() {
        //我的评论
        BaseFragment iCommentFragment = new ICommentFragment();
        //初始化Bundle
        Bundle iComment = new Bundle();
        // The comment page gets an empty Bundle; the other three pages are the same fragment
        // class, told apart only by the "type" argument it reads when its view is built.
        iCommentFragment.setArguments(iComment);

        //我的发布
        BaseFragment bbsMyPublishFragment = new MyBbsMSgFragment();
        //初始化Bundle
        Bundle bbsMyPublishBundle = new Bundle();
        bbsMyPublishBundle.putString("type","1");
        bbsMyPublishFragment.setArguments(bbsMyPublishBundle);

        //最近浏览
        BaseFragment bbsRecentBrowsingFragment = new MyBbsMSgFragment();
        //初始化Bundle
        Bundle bbsRecentBrowsingBundle = new Bundle();
        bbsRecentBrowsingBundle.putString("type","2");
        bbsRecentBrowsingFragment.setArguments(bbsRecentBrowsingBundle);


        //我的收藏
        BaseFragment bbsMyCollectionFragment = new MyBbsMSgFragment();
        //初始化Bundle
        Bundle bbsMyCollectionBundle = new Bundle();
        bbsMyCollectionBundle.putString("type","3");
        bbsMyCollectionFragment.setArguments(bbsMyCollectionBundle);

        // Added in the order comment, publish, collection, recent browsing, so collection (type 3)
        // is page 2 and recent browsing (type 2) is page 3. This matches the indices in onClick,
        // not the order in which the fragments were created above.
        fragments.add(iCommentFragment);
        fragments.add(bbsMyPublishFragment);
        fragments.add(bbsMyCollectionFragment);
        fragments.add(bbsRecentBrowsingFragment);

        mvp_my_bbs.setAdapter(new VpContentAdapter(getSupportFragmentManager()));
        // Starts on page 0 with its icon selected and its label shown, as a tap on the comment tab
        // would; view_line is left as the layout sets it.
        mvp_my_bbs.setCurrentItem(0);
        setSelect(iv_bbs_my_msg);
        tv_bbs_my_msg.setVisibility(View.VISIBLE);
    }

    private void initData() {
        setBaseTitle(getString(R.string.my_bbs));
    }

    private void bindListener() {
        // Each tab registers both its layout and its label, and onClick handles the two ids the
        // same way, so a tap on either switches to the same page.
        ll_bbs_my_msg.setOnClickListener(this);
        ll_bbs_my_publish.setOnClickListener(this);
        ll_bbs_recent_browsing.setOnClickListener(this);
        ll_bbs_my_collection.setOnClickListener(this);
        tv_bbs_my_msg.setOnClickListener(this);
        tv_bbs_my_publish.setOnClickListener(this);
        tv_bbs_recent_browsing.setOnClickListener(this);
        tv_bbs_my_collection.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The base class sees the click first; the switch then acts only on the eight tab ids and
        // ignores any other view.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_bbs_my_msg://我的评论
                clearTextSelect();
                setSelect(iv_bbs_my_msg);
                tv_bbs_my_msg.setVisibility(View.VISIBLE);
                mvp_my_bbs.setCurrentItem(0);
                // view_line is hidden only on the comment page and shown on the other three.
                view_line.setVisibility(View.GONE);
                break;
            case R.id.tv_bbs_my_msg://我的评论
                clearTextSelect();
                setSelect(iv_bbs_my_msg);
                tv_bbs_my_msg.setVisibility(View.VISIBLE);
                mvp_my_bbs.setCurrentItem(0);
                view_line.setVisibility(View.GONE);
                break;
            case R.id.ll_bbs_my_publish://我的发布
                clearTextSelect();
                setSelect(iv_bbs_my_publish);
                tv_bbs_my_publish.setVisibility(View.VISIBLE);
                mvp_my_bbs.setCurrentItem(1);
                view_line.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_bbs_my_publish://我的发布
                clearTextSelect();
                setSelect(iv_bbs_my_publish);
                tv_bbs_my_publish.setVisibility(View.VISIBLE);
                mvp_my_bbs.setCurrentItem(1);
                view_line.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_bbs_my_collection://我的收藏
                clearTextSelect();
                setSelect(iv_bbs_my_collection);
                tv_bbs_my_collection.setVisibility(View.VISIBLE);
                mvp_my_bbs.setCurrentItem(2);
                view_line.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_bbs_my_collection://我的收藏
                clearTextSelect();
                setSelect(iv_bbs_my_collection);
                tv_bbs_my_collection.setVisibility(View.VISIBLE);
                mvp_my_bbs.setCurrentItem(2);
                view_line.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_bbs_recent_browsing://最近浏览
                clearTextSelect();
                setSelect(iv_bbs_recent);
                tv_bbs_recent_browsing.setVisibility(View.VISIBLE);
                mvp_my_bbs.setCurrentItem(3);
                view_line.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_bbs_recent_browsing://最近浏览
                clearTextSelect();
                setSelect(iv_bbs_recent);
                tv_bbs_recent_browsing.setVisibility(View.VISIBLE);
                mvp_my_bbs.setCurrentItem(3);
                view_line.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Exactly one icon ends up selected: all four are cleared before the given one is set, so the
     * previous tab's selection never lingers.
     */
    private void setSelect(ImageView imageView) {
        iv_bbs_my_msg.setSelected(false);
        iv_bbs_my_publish.setSelected(false);
        iv_bbs_my_collection.setSelected(false);
        iv_bbs_recent.setSelected(false);
        imageView.setSelected(true);
    }

    /**
     * INVISIBLE rather than GONE keeps each label's space in the layout while hiding it.
     */
    private void clearTextSelect() {
        tv_bbs_my_msg.setVisibility(View.INVISIBLE);
        tv_bbs_my_publish.setVisibility(View.INVISIBLE);
        tv_bbs_recent_browsing.setVisibility(View.INVISIBLE);
        tv_bbs_my_collection.setVisibility(View.INVISIBLE);
    }

    private void bindViews() {
        ll_bbs_my_msg = (LinearLayout) findViewById(R.id.ll_bbs_my_msg);
        tv_bbs_my_msg = (TextView) findViewById(R.id.tv_bbs_my_msg);
        ll_bbs_my_publish = (LinearLayout) findViewById(R.id.ll_bbs_my_publish);
        tv_bbs_my_publish = (TextView) findViewById(R.id.tv_bbs_my_publish);
        ll_bbs_recent_browsing = (LinearLayout) findViewById(R.id.ll_bbs_recent_browsing);
        tv_bbs_recent_browsing = (TextView) findViewById(R.id.tv_bbs_recent_browsing);
        ll_bbs_my_collection = (LinearLayout) findViewById(R.id.ll_bbs_my_collection);
        tv_bbs_my_collection = (TextView) findViewById(R.id.tv_bbs_my_collection);
        iv_bbs_recent = (ImageView) findViewById(R.id.iv_bbs_recent);
        iv_bbs_my_collection = (ImageView) findViewById(R.id.iv_bbs_my_collection);
        iv_bbs_my_publish = (ImageView) findViewById(R.id.iv_bbs_my_publish);
        iv_bbs_my_msg = (ImageView) findViewById(R.id.iv_bbs_my_msg);
        view_line = findViewById(R.id.view_line);

        mvp_my_bbs = (MainViewPager) findViewById(R.id.mvp_my_bbs);

    }

    private void fetchIntent() {
    }

    //主内容适配器
    class VpContentAdapter extends FragmentPagerAdapter {
        public VpContentAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // getItem and getCount read the activity's fragments list, so the list must be filled
            // before this adapter is set on the pager, as initViewPager does.
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
