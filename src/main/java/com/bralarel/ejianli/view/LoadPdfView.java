/*
 * A progress display inflated from base_load_pdf: a bar, a percent text and a layout whose left
 * padding tracks the bar. getProgress turns a current and a total value into a percentage and
 * posts it in a Message to the given Handler. upDataView reads that Message's arg1 and obj back to
 * update the views, so the two are linked only through those fields.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;

public class LoadPdfView extends RelativeLayout {
    private View layout;
    private ProgressBar progressBar;
    private TextView tv_progress;
    private LayoutInflater inflater;
    private RelativeLayout rl_layout;
    public static final int onLoading = 0;

    private float mTotalProgress;// 文件总大小
    private float mCurrentProgress;// 当前进度

    /**
     * Each constructor inflates the layout before calling init, so the child views exist when the
     * bar's range is set.
     */
    public LoadPdfView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        bindView();
        init();

    }

    public LoadPdfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        bindView();
        init();
    }

    public LoadPdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        bindView();
        init();
    }

    private void bindView() {
        // Inflating with this as the root attaches base_load_pdf's views into this RelativeLayout
        // and returns this, so the lookups below search the view itself.
        layout = inflater.inflate(R.layout.base_load_pdf, this);
        progressBar = (ProgressBar) layout.findViewById(R.id.pB);
        tv_progress = (TextView) layout.findViewById(R.id.tv_progress);
        rl_layout = (RelativeLayout) layout.findViewById(R.id.rl_layout);
    }

    private void init() {
        progressBar.setProgress(0);
        // A maximum of 100 lets the whole percentage sent in arg1 go to setProgress unchanged.
        progressBar.setMax(100);
        progressBar.setEnabled(true);

    }

    /**
     * 获取当前进度
     * 
     * @param handler
     *            消息发送到主线程
     * @param currentProgress
     *            当前进度
     * @param totalProgress
     *            总进度
     */
    public void getProgress(Handler handler, float currentProgress, float totalProgress) {

        // Values are kept only when the total is positive and the new value is not smaller, so the
        // shown progress never moves backwards.
        if (totalProgress > 0 && mCurrentProgress <= currentProgress) {
            mCurrentProgress = currentProgress;

            mTotalProgress = totalProgress;
        }

        // Uses the kept fields rather than the arguments, so a rejected smaller value re-sends the
        // last accepted percentage; e.g. 4.5 of 10 gives 45.0.
        float progress = (mCurrentProgress * 100 / mTotalProgress);
        // pro is the text before the percent sign: below 10 the integer part (7.9 gives "7"), from
        // 10 to under 100 the first two characters (45.678 gives "45"), and from 100 the first
        // three ("100.0" gives "100").
        String pro = null;

        if (progress >= 0 && (progress) < 10)// 控制进度显示的位数，最后一个参数控制的是位数的规定。
                                             // 按需求来
            pro = String.valueOf((int) progress);
        else if (progress >= 10 && progress < 100)
            pro = String.valueOf(progress).substring(0, 2);
        else if (progress >= 100)
            pro = String.valueOf(progress).substring(0, 3);

        // The Message carries what=onLoading, the whole percent in arg1 and the text in obj, which
        // are exactly the fields upDataView reads.
        Message msg = Message.obtain();

        msg.arg1 = (int) progress;

        msg.what = onLoading;

        msg.obj = pro;// 要显示的是一个String类型变量

        handler.sendMessage(msg);
    }

    /**
     * 更新View
     * 
     * @param msg
     */
    public void upDataView(Message msg) {

        String pro = msg.obj + "%";
        int progress = msg.arg1;

        tv_progress.setText(pro);

        progressBar.setProgress(progress);
        // Left padding follows the filled end of the bar, e.g. a 500px bar at 40 gives 200px;
        // getWidth is 0 until the bar has been laid out.
        rl_layout.setPadding((int) (progressBar.getWidth() * progress / 100.0F)
                , 0, 0, 0);
    }

}
