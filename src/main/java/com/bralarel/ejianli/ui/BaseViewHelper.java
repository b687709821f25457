package com.bralarel.ejianli.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralarel.R;

/**
 * Builds the screen of BaseActivity and BaseFragment: an optional title bar (base_title_bar)
 * above the content layout, and a load-state view (base_load_state) that takes the place of the
 * content view while loading, without network or without data.
 */
public class BaseViewHelper {

    private View root;
    private View titleBar;
    private TextView tv_base_left;
    private TextView tv_base_title;
    private TextView tv_base_right1;
    private TextView tv_base_right2;
    private ImageView iv_base_right1;
    private TextView tv_base_right1_word;

    /** The view swapped for the load-state view; null when the screen has no load state. */
    private View target;
    /** True when target is hidden with GONE (linear parent), false when covered (INVISIBLE). */
    private boolean targetGone;
    private View loadView;
    private View ll_base_loading;
    private View ll_base_nonet;
    private View tv_base_nodata;
    private View btn_base_reload;

    /**
     * @param layoutRes     content layout
     * @param withTitle     put the title bar above the content
     * @param withLoad      add the load-state view
     * @param contentViewId id of the view in the content layout that the load state replaces; 0
     *                      for the whole content layout
     * @param listener      receives the clicks of the title bar and of the reload button
     */
    public BaseViewHelper(Context context, int layoutRes, boolean withTitle, boolean withLoad,
                          int contentViewId, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout contentFrame = new FrameLayout(context);
        View content = inflater.inflate(layoutRes, contentFrame, false);
        contentFrame.addView(content);
        if (withTitle) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            titleBar = inflater.inflate(R.layout.base_title_bar, ll, false);
            ll.addView(titleBar);
            ll.addView(contentFrame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            root = ll;
            tv_base_left = (TextView) titleBar.findViewById(R.id.tv_base_left);
            tv_base_title = (TextView) titleBar.findViewById(R.id.tv_base_title);
            tv_base_right1 = (TextView) titleBar.findViewById(R.id.tv_base_right1);
            tv_base_right2 = (TextView) titleBar.findViewById(R.id.tv_base_right2);
            iv_base_right1 = (ImageView) titleBar.findViewById(R.id.iv_base_right1);
            tv_base_right1_word = (TextView) titleBar.findViewById(R.id.tv_base_right1_word);
            tv_base_left.setOnClickListener(listener);
            tv_base_right1.setOnClickListener(listener);
            tv_base_right2.setOnClickListener(listener);
            iv_base_right1.setOnClickListener(listener);
        } else {
            root = contentFrame;
        }
        if (withLoad) {
            target = content;
            if (contentViewId != 0) {
                View v = content.findViewById(contentViewId);
                if (v != null) {
                    target = v;
                }
            }
            // A scroll view holds one child only, so the load view goes beside the scroll view.
            ViewParent p = target.getParent();
            if (p instanceof ScrollView || p instanceof HorizontalScrollView
                    || p instanceof NestedScrollView) {
                target = (View) p;
            }
            ViewGroup parent = (ViewGroup) target.getParent();
            loadView = inflater.inflate(R.layout.base_load_state, parent, false);
            ViewGroup.LayoutParams lp = copyLayoutParams(target.getLayoutParams());
            targetGone = parent instanceof LinearLayout;
            parent.addView(loadView, parent.indexOfChild(target) + 1, lp);
            ll_base_loading = loadView.findViewById(R.id.ll_base_loading);
            ll_base_nonet = loadView.findViewById(R.id.ll_base_nonet);
            tv_base_nodata = loadView.findViewById(R.id.tv_base_nodata);
            btn_base_reload = loadView.findViewById(R.id.btn_base_reload);
            btn_base_reload.setOnClickListener(listener);
            ll_base_nonet.setOnClickListener(listener);
        }
    }

    private static ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp);
        } else if (lp instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else if (lp != null) {
            return new ViewGroup.LayoutParams(lp);
        }
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public View getRoot() {
        return root;
    }

    public boolean isLeft(View v) {
        return v != null && v == tv_base_left;
    }

    public boolean isRight1(View v) {
        return v != null && (v == tv_base_right1 || v == iv_base_right1);
    }

    public boolean isRight2(View v) {
        return v != null && v == tv_base_right2;
    }

    public boolean isReload(View v) {
        return v != null && (v == btn_base_reload || v == ll_base_nonet);
    }

    public void setTitle(String title) {
        if (tv_base_title != null) {
            tv_base_title.setText(title);
        }
    }

    public void setLeftVisible(int visibility) {
        if (tv_base_left != null) {
            tv_base_left.setVisibility(visibility);
        }
    }

    /** An empty or null text hides the text button. */
    public void setRight1Text(String text) {
        setText(tv_base_right1, text);
    }

    public void setRight2Text(String text) {
        setText(tv_base_right2, text);
    }

    /**
     * Resource 0 hides the image button. The image is a placeholder, so its word (the string
     * word_&lt;drawable name&gt;) shows beside it.
     */
    public void setRight1ResourceId(int resId) {
        if (iv_base_right1 == null) {
            return;
        }
        if (resId == 0) {
            iv_base_right1.setImageDrawable(null);
            iv_base_right1.setVisibility(View.GONE);
            setText(tv_base_right1_word, null);
        } else {
            iv_base_right1.setImageResource(resId);
            iv_base_right1.setVisibility(View.VISIBLE);
            Resources res = iv_base_right1.getResources();
            int word = res.getIdentifier("word_" + res.getResourceEntryName(resId), "string",
                    res.getResourcePackageName(resId));
            setText(tv_base_right1_word, word == 0 ? null : res.getString(word));
        }
    }

    private static void setText(TextView tv, String text) {
        if (tv == null) {
            return;
        }
        tv.setText(text);
        tv.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void loadStart() {
        showState(ll_base_loading);
    }

    public void loadNonet() {
        showState(ll_base_nonet);
    }

    public void loadNoData() {
        showState(tv_base_nodata);
    }

    public void loadSuccess() {
        if (loadView == null) {
            return;
        }
        loadView.setVisibility(View.GONE);
        target.setVisibility(View.VISIBLE);
    }

    private void showState(View state) {
        if (loadView == null) {
            return;
        }
        ll_base_loading.setVisibility(state == ll_base_loading ? View.VISIBLE : View.GONE);
        ll_base_nonet.setVisibility(state == ll_base_nonet ? View.VISIBLE : View.GONE);
        tv_base_nodata.setVisibility(state == tv_base_nodata ? View.VISIBLE : View.GONE);
        target.setVisibility(targetGone ? View.GONE : View.INVISIBLE);
        loadView.setVisibility(View.VISIBLE);
    }
}
