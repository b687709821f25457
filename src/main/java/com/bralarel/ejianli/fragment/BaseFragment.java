package com.bralarel.ejianli.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralarel.ejianli.ui.BaseViewHelper;

/**
 * Base of the app's fragments. The view is the one initView returns; createViewLoad and
 * createViewTitleAndLoad build it with the load-state view (and a title bar) as BaseActivity does.
 * The reload button of the no-network state comes to onClick and goes on to onReloadClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    protected Activity activity;
    /** True until a subclass has shown its first automatic load. */
    protected boolean isFirst = true;
    private BaseViewHelper baseViewHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    /** Builds and returns the fragment's view. */
    public abstract View initView();

    /** The view contentViewId (or the whole layout when 0) is swapped for the load states. */
    public View createViewLoad(int layoutResId, int headerViewId, int contentViewId) {
        baseViewHelper = new BaseViewHelper(activity, layoutResId, false, true, contentViewId, this);
        return baseViewHelper.getRoot();
    }

    /** Title bar (without back button) above the layout; the layout is swapped for the load states. */
    public View createViewTitleAndLoad(int layoutResId) {
        baseViewHelper = new BaseViewHelper(activity, layoutResId, true, true, 0, this);
        baseViewHelper.setLeftVisible(View.GONE);
        return baseViewHelper.getRoot();
    }

    public void setBaseTitle(String title) {
        if (baseViewHelper != null) {
            baseViewHelper.setTitle(title);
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

    @Override
    public void onClick(View v) {
        if (baseViewHelper != null && baseViewHelper.isReload(v)) {
            onReloadClick();
        }
    }
}
