/*
 * Draws a line chart of voltage against time: seven voltage labels from 18.0V down to 0.0V on the
 * left, seven one-second labels along the bottom, a grid, and an orange path through the supplied
 * points. setData keeps the list, rewrites the time labels so they start at the whole second of
 * the first point, and asks for a redraw. The animated overload hands growing prefixes of the list
 * to that method from a background thread, posting each one through a Handler. onDraw recomputes
 * the content area from the view size and padding on every pass, and every drawing helper reads
 * that shared width and height.
 */
package com.dalsatro.ba200.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dalsatro.ba200.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class StartVolStatisticsGraphView extends View {
    private Paint scalePaint;//画刻度数字的画笔
    private Paint coordinatePaint;//画坐标的画笔
    private Paint graphPaint;
    /**
     * Drawn from top to bottom, so index 0 sits on the top grid line; the values match the 0 to 18
     * V range that drawGraph scales points into.
     */
    private String yScales[] = {"18.0V", "15.0V", "12.0V", "9.0V", "6.0V", "3.0V", "0.0V"};
    /**
     * Rewritten in place by caculateXScale; its seven entries make six intervals across the plot
     * width, matching the 6000 ms span used in drawGraph.
     */
    private String xScales[] = {"0s", "1s", "2s", "3s", "4s", "5s", "6s"};//x坐标轴刻度数组
    /**
     * Start of the visible time window in ms, rounded down to a whole second; drawGraph subtracts
     * it from each point's x so that the window starts at the left axis.
     */
    private long xZero = 0;
    private List<GraphPoint> list;
    /**
     * Left band reserved for the voltage labels; the vertical axis and the plot start just right
     * of it.
     */
    private int yScaleWidth;//y刻度宽度
    /**
     * Bottom band reserved for the time labels; the bottom grid line sits just above it.
     */
    private int xScaleHeight;//x刻度高度
    /**
     * Set in onDraw before any helper runs, so these values are only valid during drawing.
     */
    float contentWidth;//内容区宽度
    float contentHeight;//内容区高度
    Context mContext;

    public StartVolStatisticsGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }


    private void init() {
        //初始化两个刻度值的宽高度
        yScaleWidth = Utils.dip2px(getContext(), 40);//y刻度的宽度定义为40dp
        xScaleHeight = Utils.dip2px(getContext(), 15);//x刻度的高度定义为15dp

        //初始化刻度画笔
        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);//设置避免锯齿
        //画笔颜色
        scalePaint.setColor(0xff666666);
        //画笔字体大小
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        scalePaint.setTextSize(tv.getTextSize());

        //初始化坐标画笔
        coordinatePaint = new Paint();
        coordinatePaint.setAntiAlias(true);
        //画笔颜色
        coordinatePaint.setColor(0xFF4C4C4C);
        coordinatePaint.setStrokeWidth(1.2f);

        //绘图画笔
        graphPaint = new Paint();
        //取消抗锯齿
        graphPaint.setAntiAlias(false);
        // Stroke only, so the Path is drawn as a line rather than a filled shape.
        graphPaint.setStyle(Paint.Style.STROKE);
        //画笔颜色
        graphPaint.setColor(0xFFEB5910);
        // The 2dp stroke width also sets the radius of the dot drawn when there is only one point.
        graphPaint.setStrokeWidth(Utils.dip2px(mContext, 2));
    }


    //设置数据
    public void setData(List<GraphPoint> list) {
        // The list is kept by reference, so a caller that changes it in place must call
        // notifyDataSetChanged to redraw.
        this.list = list;
        caculateXScale();
        invalidate();
    }

    /**
     * 设置数据
     *
     * @param list
     * @param showAnim 是否需要显示动画
     */
    public void setData(final List<GraphPoint> list, boolean showAnim) {
        if (!showAnim) {//不需要动画
            setData(list);
        } else {//需要动画
            // new Handler() binds to the calling thread's Looper, so this overload must be called
            // on a thread that has one, normally the UI thread, where the posted setData calls
            // then run.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<GraphPoint> tmp = new ArrayList<>();
                    // Each pass adds two more points, or one when only one is left, and posts a
                    // snapshot; a 10-point list reaches the view in five steps of 2, 4, 6, 8 and
                    // 10 points, about 20 ms apart.
                    for (int i = 0; i < list.size(); i += 2) {
                        tmp.add(list.get(i));
                        if (i + 1 < list.size()) {
                            tmp.add(list.get(i + 1));
                        }
                        // The view gets a copy, since this thread goes on adding to tmp while
                        // the UI thread draws.
                        final List<GraphPoint> step = new ArrayList<>(tmp);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setData(step);
                            }
                        });
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 通知数据改变
     */
    public void notifyDataSetChanged() {
        caculateXScale();
        invalidate();
    }

    private void caculateXScale() {
        // With a null or empty list, xZero and the time labels keep their previous values.
        if (list != null && !list.isEmpty()) {
            // Integer division drops the part below a second: x = 12345 gives xZero = 12000, and
            // the labels become 12s to 18s.
            xZero = list.get(0).x / 1000 * 1000;//取整秒
            for (int i = 0; i < xScales.length; i++) {
                xScales[i] = String.valueOf((xZero + i * 1000) / 1000) + "s";
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on each draw because the view's size or padding may have changed since the
        // last pass.
        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        drawScale(canvas);
        drawCoordinate(canvas);
        drawGraph(canvas);
    }

    //绘制刻度值
    private void drawScale(Canvas canvas) {
        drawXScale(canvas);
        drawYScale(canvas);
    }

    //绘制x轴刻度
    private void drawXScale(Canvas canvas) {
        // Spacing between time labels is the width to the right of the voltage labels divided into
        // six gaps.
        float temp = (contentWidth - yScaleWidth) / (xScales.length - 1);
        // Baselines sit on the bottom padding edge, so the labels fall inside the xScaleHeight
        // band below the grid.
        float startY = getHeight() - getPaddingBottom();
        float textWidth = scalePaint.measureText(xScales[0]);
        // Centres each label under its grid line using the width of the first label for all of
        // them, nudged 3 px to the left.
        float startX = getPaddingLeft() + yScaleWidth - textWidth / 2 - 3;
        for (int i = 0; i < xScales.length; i++) {
            canvas.drawText(xScales[i], startX, startY, scalePaint);
            startX += temp;
        }
    }

    //绘制y轴刻度
    private void drawYScale(Canvas canvas) {
        // Same spacing as the horizontal grid lines, so each voltage label lines up with its line.
        float temp = (contentHeight - xScaleHeight) / (yScales.length - 1);
        scalePaint.measureText("M");
        // The first baseline is at the top padding, level with the top grid line, so that label's
        // text sits just above the line.
        float startY = getPaddingTop();
        for (int i = 0; i < yScales.length; i++) {
            float textWidth = scalePaint.measureText(yScales[i]);
            // Right-aligns each label, ending 12 px left of the vertical axis.
            float startX = getPaddingLeft() + yScaleWidth - textWidth - 12;
            canvas.drawText(yScales[i], startX, startY, scalePaint);
            startY += temp;
        }
    }

    //绘制坐标
    private void drawCoordinate(Canvas canvas) {
        drawYcoordinate(canvas);
        drawXcoordinate(canvas);
    }

    //绘制y轴坐标
    private void drawYcoordinate(Canvas canvas) {
        // Seven horizontal lines, from the top padding down to the top of the time-label band, one
        // per voltage label.
        float temp = (contentHeight - xScaleHeight) / (yScales.length - 1);
        float startX = getPaddingLeft() + yScaleWidth;
        float startY = getPaddingTop();
        // Each line runs from the vertical axis to the right padding edge.
        float stopX = getWidth() - getPaddingRight();//stopX-startX就是y轴坐标的长度
        float stopY = getPaddingTop();
        for (int i = 0; i < yScales.length; i++) {
            canvas.drawLine(startX, startY, stopX, stopY, coordinatePaint);
            startY += temp;
            stopY += temp;
        }
    }

    //绘制x轴坐标
    private void drawXcoordinate(Canvas canvas) {
        float temp = (contentWidth - yScaleWidth) / (xScales.length - 1);
        float startX = getPaddingLeft() + yScaleWidth;
        float startY = getPaddingTop();
        float stopX = getPaddingLeft() + yScaleWidth;
        // Vertical lines stop at the top of the time-label band, so the labels below stay clear.
        float stopY = getHeight() - xScaleHeight - getPaddingBottom();
        for (int i = 0; i < xScales.length; i++) {
            canvas.drawLine(startX, startY, stopX, stopY, coordinatePaint);
            startX += temp;
            stopX += temp;
        }
    }

    //绘制图形
    private void drawGraph(Canvas canvas) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // 6000 ms span the plot width; with a 600 px plot that is 0.1 px per ms, so a point 1500
        // ms after xZero lands 150 px right of the axis.
        float tempX = (contentWidth - yScaleWidth) / 6000f;
        // 18 V span the plot height; with a 360 px plot that is 20 px per volt, so 12 V is drawn
        // 240 px above zeroY.
        float tempY = (contentHeight - xScaleHeight) / 18f;
        float zeroX = getPaddingLeft() + yScaleWidth;
        // zeroY is the bottom grid line, the 0.0V level; larger voltages move up, toward smaller
        // y.
        float zeroY = getHeight() - getPaddingBottom() - xScaleHeight;
        if (list.size() == 1) {
            GraphPoint bean = list.get(0);
            float x = zeroX + bean.x * tempX - xZero * tempX;
            float y = zeroY - bean.y * tempY;
            // A lone point gets a small circle instead of a path, because a path with one point
            // would draw nothing.
            canvas.drawCircle(x, y, graphPaint.getStrokeWidth() / 2, graphPaint);
        } else {

            GraphPoint bean = list.get(0);
            Path path = new Path(); //定义Path对象
            float x = zeroX + bean.x * tempX - xZero * tempX;
            float y = zeroY - bean.y * tempY;
            // Voltages above 18 V are clamped to the top grid line; points below 0 V or beyond the
            // six-second window are not clamped.
            if (y < getPaddingTop()) {
                y = getPaddingTop();
            }
            path.moveTo(x, y); //移动起点
            for (int i = 0; i < list.size(); i++) {
                bean = list.get(i);
                x = zeroX + bean.x * tempX - xZero * tempX;
                y = zeroY - bean.y * tempY;
                if (y < getPaddingTop()) {
                    y = getPaddingTop();
                }
                path.lineTo(x, y);

            }
            canvas.drawPath(path, graphPaint);
        }

    }

    /**
     * One sample: x is a time in ms, which is why it is split into 1000 ms seconds and a 6000 ms
     * window, and y is a voltage on the 0 to 18 V scale.
     */
    public static class GraphPoint {
        long x;
        float y;

        public GraphPoint(long x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
