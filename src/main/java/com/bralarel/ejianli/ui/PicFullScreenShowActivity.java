/*
 * Shows a list of image paths or URLs full screen in a ViewPager, starting at a requested index,
 * with an "n/total" counter that follows page changes; tapping any image closes the screen.
 */
package com.bralarel.ejianli.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片全屏浏览：extra imgPath（图片地址或本地路径的列表）从 startIndex 开始左右翻看，点图片返回
 */
public class PicFullScreenShowActivity extends BaseActivity {

    private ViewPager vp;
    private TextView tv_index;
    private List<String> imgPath;
    private BitmapUtils bitmapUtils;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_full_screen_show);
        vp = (ViewPager) findViewById(R.id.vp_pic_full_screen);
        tv_index = (TextView) findViewById(R.id.tv_pic_index);
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or list becomes an empty list, so the adapter and counter also work
        // with zero images.
        imgPath = bundle == null ? null : (List<String>) bundle.getSerializable("imgPath");
        if (imgPath == null) {
            imgPath = new ArrayList<String>();
        }
        int startIndex = bundle == null ? 0 : bundle.getInt("startIndex", 0);
        // An out-of-range start index falls back to 0, e.g. index 5 with 3 images opens the first.
        if (startIndex < 0 || startIndex >= imgPath.size()) {
            startIndex = 0;
        }
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);
        vp.setAdapter(new PicAdapter());
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The counter is set directly as well, so it is correct even when no page-change callback
        // fires.
        vp.setCurrentItem(startIndex);
        showIndex(startIndex);
    }

    private void showIndex(int position) {
        // The counter is 1-based, e.g. position 0 of 4 shows "1/4"; an empty list shows "0/0".
        tv_index.setText(imgPath.size() == 0 ? "0/0" : (position + 1) + "/" + imgPath.size());
    }

    class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgPath.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView that BitmapUtils fills asynchronously, falling back to
            // the configured fail image.
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bitmapUtils.display(iv, imgPath.get(position));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the view itself as the page key, so the object passed back
            // here is that view and can be removed directly.
            container.removeView((View) object);
        }
    }
}
