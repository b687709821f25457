/*
 * Draws a bar chart of Depart entries: one colored bar per entry, its count plus "人" above it and
 * its KindName below, over a gray L-shaped axis. init fixes all geometry once from the screen
 * width and dp sizes. setData stores the list and requests a redraw. onDraw scales every bar
 * against the largest count from getMaxNumber and colors it by Kind through getColor. onMeasure
 * always reports the width and height set in init, ignoring the parent's measure specs.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.bralarel.R;
import com.bralarel.ejianli.bean.DeptKindResult;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;

import java.util.List;

/**
 * 按类别显示人数的柱状图
 */
public class MultiDayHuizhongView extends View {

    /**
     * Slot count used only to size the bars; onDraw still draws every entry in the list.
     */
    private int maxNumber = 5;// 用于计算柱子宽度的柱子个数
    private float originX, originY;// 定义坐标系原点
    private List<DeptKindResult.Depart> list;
    private Paint paint;
    private int maxHeight;// y轴最大高度
    private int heght;// 控件的最大高度
    private int width;
    private int textSize;// 写文字的字体大小

    @SuppressWarnings("unused")
    public MultiDayHuizhongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        paint = new Paint();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();
        width = screenWidth - Util.dip2px(mContext, 20);
        maxHeight = Util.dip2px(mContext, 300);
        heght = Util.dip2px(mContext, 360);

        // The usable width, less a 40dp margin, is split into maxNumber*3 parts: one part per bar
        // and two for the gap before it, so five bar slots fill the width.
        columnChartWidth = (width - lineWidth - Util.dip2px(mContext, 40))
                / (maxNumber * 3);// 平均直方图的宽度。
        jiange = columnChartWidth * 2;

        lineWidth = Util.dip2px(mContext, 1);
        UtilLog.e("tag", "自己设定的" + width + "--" + heght);
        setMeasuredDimension(width, heght);// 设置控件的宽高

        originX = 0;
        // The x axis sits about 330dp down, leaving roughly 30dp of the 360dp height for the names
        // under the bars.
        originY = Util.dip2px(mContext, 330) + lineWidth;// X轴所在的Y坐标

        textSize = (int) (columnChartWidth / 2.2);

    }

    private int lineWidth;// 线条的宽度
    private Context mContext;
    private int columnChartWidth;// 柱状图的宽度
    private int jiange;// 两个柱子之间的间距

    /**
     * 传入数据。
     * 
     * @param list
     */
    public void setData(List<DeptKindResult.Depart> list) {
        this.list = list;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        UtilLog.e("tag", getMeasuredWidth() + "--" + getMeasuredHeight());
        paint.setStyle(Paint.Style.FILL);

        // Pixels per person, chosen so the largest count reaches exactly maxHeight; e.g. 300px and
        // a largest count of 10 give 30px. With no entries or all counts zero it stays 0, which
        // avoids dividing by zero.
        double onePointHeght = 0;// 每一个单位y轴占用的像素
        if (getMaxNumber() != 0) {
            onePointHeght = maxHeight * 1.0 / getMaxNumber();
        }
        if (list != null && list.size() > 0) {

            // 先绘制直方图
            for (int i = 0; i < list.size(); i++) {

                DeptKindResult.Depart depart = list.get(i);
                // Bar i starts one gap past the previous slot; with bar width 10 and gap 20, bar 0
                // spans 20–30 and bar 1 spans 50–60.
                float left = (jiange + columnChartWidth) * i + jiange;
                float top = (float) (originY - depart.count * onePointHeght);
                float right = (jiange + columnChartWidth) * (i + 1);
                float bottom = originY;
                paint.setColor(getColor(depart));// 设置不同颜色
                canvas.drawRect(left, top, right, bottom, paint);
                float wordY = originY + textSize + Util.dip2px(mContext, 2);// 写文字的位置

                float wordZhongjianX = (jiange + columnChartWidth) * i + jiange + columnChartWidth / 2;
                // Integer division of the name length, so 4- and 5-character names both start 2
                // text widths left of the bar center.
                float wordX = wordZhongjianX - depart.KindName.length() / 2 * textSize;

                paint.setColor(mContext.getResources().getColor(R.color.font_black));
                String numberText = depart.count + "人";
                // Characters are drawn one at a time, textSize apart, so the label is centered as
                // if each were textSize wide; it sits 2dp above the bar top.
                float numberX = wordZhongjianX - (textSize) * numberText.length() / 2;
                for (int j = 0; j < numberText.length(); j++) {
                    paint.setTextSize(textSize);
                    float textX = numberX + textSize * j;
                    float textY = top - Util.dip2px(mContext, 2);
                    canvas.drawText("" + numberText.charAt(j), textX, textY, paint);
                }

                paint.setTextSize(textSize);
                String name = depart.KindName;
                for (int j = 0; j < name.length(); j++) {
                    float textX = wordX + textSize * j;
                    float textY = wordY;
                    canvas.drawText("" + name.charAt(j), textX, textY, paint);
                }
            }

        }

        // 绘画坐标系
        paint.setColor(mContext.getResources().getColor(R.color.bg_gray));

        // 绘画y轴坐标
        paint.setStrokeWidth(lineWidth);
        // Y axis from the origin up to the top edge, then the x axis across the full chart width.
        canvas.drawLine(originX, originY, originX, 0, paint);
        canvas.drawLine(originX, originY, originX + width, originY, paint);

    }

    /**
     * 根据type获取颜色
     * 
     * @param depart
     * @return
     */
    private int getColor(DeptKindResult.Depart depart) {
        int color;
        // Kind must be a numeric string, or parseInt throws NumberFormatException. Kinds 1 to 4
        // get their own colors and any other number gets the fallback.
        int type = Integer.parseInt(depart.Kind);
        if (type == 1) {
            color = Color.parseColor("#f1cca0");
        } else if (type == 2) {
            color = Color.parseColor("#a1cff0");
        } else if (type == 3) {
            color = Color.parseColor("#f0a7a1");
        } else if (type == 4) {
            color = Color.parseColor("#c7efb4");
        } else {
            color = Color.parseColor("#eda285");
        }
        return color;
    }

    private int getMaxNumber() {
        // Largest count, or 0 for a null or empty list.
        int maxNumber = 0;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DeptKindResult.Depart depart = list.get(i);
                if (maxNumber <= depart.count) {
                    maxNumber = depart.count;
                }
            }
        }
        return maxNumber;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, heght);
    }
}
