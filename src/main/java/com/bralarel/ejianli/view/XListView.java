/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both driven from
 * onTouchEvent. The header is a row at position 0 whose visible height starts at zero and grows
 * with downward drags at the top; released taller than headerHeight, it stays open and onRefresh
 * fires until stopRefresh collapses it. The footer is added with the first adapter: upward drags
 * at the last row build up footerPull, and a release past pullLoadDelta or a tap on its text calls
 * onLoadMore, which the loading flag holds off until it is cleared by stopLoadMore,
 * setPullLoadEnable or setPullLoadFinish. setHeaderVisibleHeight and updateFooter rebuild the hint
 * texts from the flags, and every event still reaches ListView afterwards.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView。
 * 自带一个头部(位置0)和一个底部；下拉超过头部高度松开后回调onRefresh，
 * 在底部上拉超过一定距离或点击底部回调onLoadMore。数据加载完后调用stopRefresh/stopLoadMore。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 拉动距离与头部/底部伸出距离之比，让下拉有阻尼感
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listener;

    private final LinearLayout headerView;
    private final LinearLayout headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    /**
     * headerHeight (60 dp) is the release threshold and also the header's height while refreshing.
     */
    private final int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean refreshing;

    private final LinearLayout footerView;
    private final TextView footerHint;
    /**
     * pullLoadDelta is the damped upward pull, 50 dp, past which a release loads more.
     */
    private final int pullLoadDelta;
    /**
     * Ensures addFooterView runs only once, however many adapters are set.
     */
    private boolean footerReady;
    private boolean enablePullLoad;
    private boolean loading;
    /**
     * loadFinish keeps the footer shown with its finished text even when pull loading is disabled.
     */
    private boolean loadFinish;
    /**
     * Damped upward pull in pixels during the current gesture, reset on release.
     */
    private int footerPull;

    /**
     * -1 means there is no reference point; the next event takes its own raw Y, so its delta is 0.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        pullLoadDelta = (int) (50 * density);

        // 头部：可见高度由headerContent的高度控制，初始为0
        headerView = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setTextColor(Color.parseColor("#888888"));
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        headerTime.setTextColor(Color.parseColor("#888888"));
        headerTime.setTextSize(12);
        headerTime.setVisibility(View.GONE);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        // Zero height hides the header until it is pulled.
        headerView.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable row, it becomes adapter position 0.
        addHeaderView(headerView, null, false);

        // 底部：点击加载更多
        footerView = new LinearLayout(context);
        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        footerHint.setTextColor(Color.parseColor("#888888"));
        footerHint.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        footerView.addView(footerHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter, so it stays the last row.
        if (!footerReady) {
            footerReady = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Collapses the header so that it cannot stay half open once pulling is disabled.
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 是否允许加载更多；不允许时底部不显示
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // Enabling clears the finished state; disabling keeps it, so the finished text can
            // still show.
            loadFinish = false;
        }
        loading = false;
        updateFooter();
    }

    /**
     * 全部数据已加载：底部显示"已加载全部"，不再回调onLoadMore
     */
    public void setPullLoadFinish() {
        loadFinish = true;
        loading = false;
        updateFooter();
    }

    public void setRefreshTime(String time) {
        headerTime.setText("上次更新时间：" + time);
        headerTime.setVisibility(View.VISIBLE);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
        }
        // The header collapses whether or not a refresh was running.
        setHeaderVisibleHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        updateFooter();
    }

    private void startLoadMore() {
        // One onLoadMore per load: further pulls and taps are ignored while loading or after
        // everything is loaded.
        if (!enablePullLoad || loadFinish || loading) {
            return;
        }
        loading = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void startRefresh() {
        refreshing = true;
        // The header is held at exactly headerHeight during the refresh, not at the height it was
        // pulled to.
        setHeaderVisibleHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void updateFooter() {
        if (loadFinish) {
            footerHint.setText("已加载全部");
        } else if (loading) {
            footerHint.setText("正在加载...");
        } else if (footerPull > pullLoadDelta) {
            footerHint.setText("松开载入更多");
        } else {
            footerHint.setText("查看更多");
        }
        // Shown when pulling is enabled or when everything is loaded; otherwise hidden and taking
        // no space.
        footerHint.setVisibility(enablePullLoad || loadFinish ? View.VISIBLE : View.GONE);
    }

    private int getHeaderVisibleHeight() {
        // Reads the height last set, not a measured height, so it reflects the pull immediately.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
        // The hint is chosen after resizing, e.g. a header pulled to 70 dp (above 60) asks the
        // user to release.
        if (refreshing) {
            headerHint.setText("正在刷新...");
        } else if (lp.height > headerHeight) {
            headerHint.setText("松开刷新数据");
        } else {
            headerHint.setText("下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the top the header grows when the user pulls down and shrinks when pulling
                // back up once it is showing; setHeaderVisibleHeight floors it at 0. The break
                // skips the footer check but not the call to ListView.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // Pulling down at the top stretches the header.
                    setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
                    break;
                }
                // getCount includes the header and footer rows, so this checks that the footer row
                // is on screen.
                if (enablePullLoad && !loadFinish && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || deltaY < 0)) {
                    // Pulling up at the bottom counts towards loading more.
                    footerPull = Math.max(0, (int) (footerPull - deltaY / OFFSET_RADIO));
                    updateFooter();
                }
                break;
            default:
                // Lift and cancel land here and end the gesture for both the header and the
                // footer.
                lastY = -1;
                // A header released taller than headerHeight starts a refresh; otherwise it
                // collapses unless a refresh is already running.
                if (enablePullRefresh && !refreshing && getHeaderVisibleHeight() > headerHeight) {
                    startRefresh();
                } else if (!refreshing) {
                    setHeaderVisibleHeight(0);
                }
                // footerPull is reset before startLoadMore so that the footer text is rebuilt from
                // the loading state rather than the release prompt.
                if (footerPull > pullLoadDelta) {
                    footerPull = 0;
                    startLoadMore();
                } else {
                    footerPull = 0;
                    updateFooter();
                }
                break;
        }
        // Every event also goes to ListView, so the list keeps scrolling and clicking while the
        // header or footer is pulled.
        return super.onTouchEvent(ev);
    }
}
