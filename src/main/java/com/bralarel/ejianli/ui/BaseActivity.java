package com.bralarel.ejianli.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens. setViewTitle, setViewTitleAndLoad and setViewLoad set the content
 * layout, with the title bar above it and/or the load-state view in place of its content view.
 * Title-bar clicks come to onClick and go on to onLeftClick, onRight1Click and onRight2Click; the
 * reload button of the no-network state goes to onReloadClick.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Context context;
    private BaseViewHelper baseViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /** Title bar above the layout, no load state. */
    public void setViewTitle(int layoutResId) {
        setBaseView(new BaseViewHelper(this, layoutResId, true, false, 0, this));
    }

    /** Title bar above the layout; the whole layout is swapped for the load states. */
    public void setViewTitleAndLoad(int layoutResId) {
        setBaseView(new BaseViewHelper(this, layoutResId, true, true, 0, this));
    }

    /**
     * The layout brings its own header (headerViewId); the view contentViewId (or the whole
     * layout when 0) is swapped for the load states.
     */
    public void setViewLoad(int layoutResId, int headerViewId, int contentViewId) {
        setBaseView(new BaseViewHelper(this, layoutResId, false, true, contentViewId, this));
    }

    private void setBaseView(BaseViewHelper helper) {
        baseViewHelper = helper;
        setContentView(helper.getRoot());
    }

    public void setBaseTitle(String title) {
        if (baseViewHelper != null) {
            baseViewHelper.setTitle(title);
        }
    }

    public void setLeftVisible(int visibility) {
        if (baseViewHelper != null) {
            baseViewHelper.setLeftVisible(visibility);
        }
    }

    public void setRight1Text(String text) {
        if (baseViewHelper != null) {
            baseViewHelper.setRight1Text(text);
        }
    }

    public void setRight1ResouceId(int resId) {
        if (baseViewHelper != null) {
            baseViewHelper.setRight1ResourceId(resId);
        }
    }

    public void setRight2Text(String text) {
        if (baseViewHelper != null) {
            baseViewHelper.setRight2Text(text);
        }
    }

    public void loadStart() {
        if (baseViewHelper != null) {
            baseViewHelper.loadStart();
        }
    }

    public void loadSuccess() {
        if (baseViewHelper != null) {
            baseViewHelper.loadSuccess();
        }
    }

    public void loadNonet() {
        if (baseViewHelper != null) {
            baseViewHelper.loadNonet();
        }
    }

    public void loadNoData() {
        if (baseViewHelper != null) {
            baseViewHelper.loadNoData();
        }
    }

    /** Reload button of the no-network state: shows the loading state again. */
    public void onReloadClick() {
        loadStart();
    }

    public void onLeftClick() {
        finish();
    }

    public void onRight1Click() {
    }

    public void onRight2Click() {
    }

    @Override
    public void onClick(View v) {
        if (baseViewHelper == null) {
            return;
        }
        if (baseViewHelper.isLeft(v)) {
            onLeftClick();
        } else if (baseViewHelper.isRight1(v)) {
            onRight1Click();
        } else if (baseViewHelper.isRight2(v)) {
            onRight2Click();
        } else if (baseViewHelper.isReload(v)) {
            onReloadClick();
        }
    }
}
