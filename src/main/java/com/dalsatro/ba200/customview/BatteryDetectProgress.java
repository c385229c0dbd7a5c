/*
 * Draws a flat elliptical ring with a gradient dot moving along it, plus a bitmap and a line of
 * text at the centre, and animates the dot by rescheduling itself. Each onDraw builds annulusPoint
 * if it is empty: an ordered list of pixel points around the ellipse. It then paints in two
 * passes, so the upper half of the ring and dot sit beneath the bitmap and text while the lower
 * half is painted over them. After drawing, onDraw posts run on uiHandler, and run moves
 * currentCircleIndex back along the point list and calls invalidate, which leads to the next
 * onDraw. onSizeChanged empties the point list so the next draw recomputes it for the new size.
 */
package com.dalsatro.ba200.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dalsatro.ba200.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BatteryDetectProgress extends View implements Runnable {

    /**
     * Delay in milliseconds between a drawn frame and the run call that advances the dot.
     */
    private final static long ANIMATION_UPDATE_TIME = 10;
    private Paint annulusPaint;
    private int circleCenterColor;
    private int circleBorderColor;
    private float circleSize;
    private Paint circlePaint;
    private Bitmap eclipseBitmap;
    private Paint testingPaint;
    private int testingTextColor;
    private String testingStr;
    private int testingTextSize;
    /**
     * Points around the ellipse in screen-clockwise order: the upper half from left to right, then
     * the lower half from right to left. An empty list means the points are not yet built for the
     * current size.
     */
    private List<Point> annulusPoint=new ArrayList<>();
    private Handler uiHandler = new Handler();
    /**
     * Position of the dot, taken modulo the point count when drawing; run keeps it non-negative.
     */
    private int currentCircleIndex;

    public BatteryDetectProgress(Context context) {
        super(context);
        init(null);
    }

    public BatteryDetectProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BatteryDetectProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Starts from built-in defaults and replaces each one when the XML gives that attribute. The
     * default ring and dot sizes are used as raw pixels, while the default text size is converted
     * from 16sp.
     */
    private void init(AttributeSet attrs) {
        int annulusColor=0xff0FA4F7;
        float annulusSize=12f;
        circleCenterColor =0xff0BF35F;
        circleBorderColor =0xff00FFFD;
        circleSize=18f;
        testingTextColor=0xff0FA4F7;
        testingStr="xxxxx";
        testingTextSize=sp2px(16f);
        if(attrs!=null){
            TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.BatteryDetectProgress);
            annulusColor=typedArray.getColor(R.styleable.BatteryDetectProgress_annulusColor,annulusColor);
            annulusSize=typedArray.getDimension(R.styleable.BatteryDetectProgress_annulusSize,annulusSize);
            circleCenterColor =typedArray.getColor(R.styleable.BatteryDetectProgress_circleCenterColor, circleCenterColor);
            circleBorderColor =typedArray.getColor(R.styleable.BatteryDetectProgress_circleBorderColor, circleBorderColor);
            circleSize=typedArray.getDimension(R.styleable.BatteryDetectProgress_circleSize, circleSize);
            testingTextColor=typedArray.getColor(R.styleable.BatteryDetectProgress_testingTextColor, testingTextColor);
            // getString gives null when the attribute is absent, so the default text is restored
            // below.
            testingStr=typedArray.getString(R.styleable.BatteryDetectProgress_testingStr);
            if(testingStr==null)
                testingStr="xxxxx";
            testingTextSize=typedArray.getDimensionPixelSize(R.styleable.BatteryDetectProgress_testingTextSize, testingTextSize);
            typedArray.recycle();
        }
        annulusPaint =new Paint();
        annulusPaint.setStyle(Paint.Style.STROKE);
        annulusPaint.setColor(annulusColor);
        annulusPaint.setStrokeWidth(annulusSize);
        annulusPaint.setAntiAlias(true);

        circlePaint=new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        testingPaint=new Paint();
        testingPaint.setAntiAlias(true);
        testingPaint.setColor(testingTextColor);
        testingPaint.setTextSize(testingTextSize);
    }

    @Override
    public void run() {
        // Steps backward by one hundredth of the point count, or by 1 when that is zero or the
        // view has no width. With 176 points, 176/100 is 1; with 600 points the dot jumps 6 points
        // per frame.
        currentCircleIndex -= getWidth() > 0 && annulusPoint.size() / 100 > 0 ? annulusPoint.size() / 100:1;
        // When the index goes negative it restarts at Integer.MAX_VALUE, and the remainder of that
        // by the point count decides where the dot resumes.
        if(currentCircleIndex<0)
            currentCircleIndex=Integer.MAX_VALUE;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Makes calculatePathData rebuild the points for the new size on the next draw.
        annulusPoint.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth=getWidth()-getPaddingStart()-getPaddingEnd();
        int contentCenterX=getWidth()/2;
        int contentCenterY=getHeight()/2;
        calculatePathData(contentWidth,contentCenterX,contentCenterY);
        // The upper pass comes first so the bitmap and text cover it. The lower pass at the end is
        // painted on top, so the dot appears to pass behind the centre and then in front of it.
        drawAnnulus(canvas,true);
        drawAnimationCircle(canvas,true);
        drawEclipse(canvas, contentCenterX, contentCenterY);
        drawTestString(canvas);
        drawAnnulus(canvas,false);
        drawAnimationCircle(canvas,false);
        // Each drawn frame schedules the next run, so the loop stops while the view is not visible
        // or is in the layout editor, and it restarts on the next draw.
        if(getVisibility()== View.VISIBLE&&!isInEditMode()) {
            uiHandler.postDelayed(this,ANIMATION_UPDATE_TIME);
        }
    }

    private void calculatePathData(int contentWidth,int contentCenterX,int contentCenterY){
        // Builds the points once per size. radiusX is half the content width and radiusY a quarter
        // of that, so 400 px gives an ellipse of 200 by 50. With 400 px the list holds 4 extreme
        // points plus 76 sampled along x and 96 along y, 176 points in all.
        if(annulusPoint.size()<=0) {
            final int radiusX = contentWidth / 2;
            int radiusY=radiusX/4;
            List<Point> pointsUp=new ArrayList<>();
            pointsUp.add(new Point(contentCenterX-contentWidth/2,contentCenterY));
            pointsUp.add(new Point(contentCenterX,contentCenterY-radiusY));
            pointsUp.add(new Point(contentCenterX+contentWidth/2,contentCenterY));
            pointsUp.add(new Point(contentCenterX,contentCenterY+radiusY));
            pointsUp.addAll(calculatePathDataBaseX(contentWidth,contentCenterX,contentCenterY,radiusX,radiusY));
            pointsUp.addAll(calculatePathDataBaseY(contentWidth,contentCenterX,contentCenterY,radiusX,radiusY));

            List<Point> pointsDown=new ArrayList<>();
            // Walking backwards lets remove(i) run without shifting indices still to be visited.
            // Points strictly below the centre line go to the lower list; the left and right
            // extremes lie on the line and stay in the upper one.
            for(int i=pointsUp.size()-1;i>=0;i--){
                Point tmp=pointsUp.get(i);
                if(tmp.y>contentCenterY){
                    pointsDown.add(tmp);
                    pointsUp.remove(i);
                }
            }
            // Sorting the upper points by rising x and the lower points by falling x joins them
            // into one clockwise loop.
            Collections.sort(pointsUp, new Comparator<Point>() {
                @Override
                public int compare(Point point, Point t1) {
                    return point.x-t1.x;
                }
            });

            Collections.sort(pointsDown, new Comparator<Point>() {
                @Override
                public int compare(Point point, Point t1) {
                    return t1.x-point.x;
                }
            });
            annulusPoint.addAll(pointsUp);
            annulusPoint.addAll(pointsDown);
        }
    }

    /**
     * Samples every 10 px across the width and solves the ellipse equation for both y values,
     * skipping the left edge and the centre x that the extreme points already cover. At 100 px
     * right of centre with radii 200 and 50, y = 50·sqrt(1−0.25) ≈ 43, so the points lie 43 px
     * above and below the centre.
     */
    private List<Point> calculatePathDataBaseX(int contentWidth,int contentCenterX,int contentCenterY,int radiusX,int radiusY){
        List<Point> list=new ArrayList<>();
        int xScale = 10;
        for(int x=contentCenterX-contentWidth/2;x<contentCenterX-contentWidth/2+contentWidth;x+=xScale){
            if(x!=contentCenterX-contentWidth/2&&x!=contentCenterX) {
                int y = (int) Math.sqrt(Math.pow(radiusY, 2) * (1 - (Math.pow(x - contentCenterX, 2) / Math.pow(radiusX, 2))));
                list.add(new Point(x, y*-1+contentCenterY));
                list.add(new Point(x, y*1+contentCenterY));
            }
        }
        return list;
    }

    /**
     * Samples every 2 px of height and solves for both x values. This adds points near the left
     * and right ends, where the curve is steep and 10 px x steps leave wide gaps. The top row and
     * the centre row are skipped because they are already covered.
     */
    private List<Point> calculatePathDataBaseY(int contentWidth,int contentCenterX,int contentCenterY,int radiusX,int radiusY){
        List<Point> list=new ArrayList<>();
        int yScale = 2;
        for(int y=contentCenterY-radiusY;y<contentCenterY+radiusY;y+=yScale){
            if(y!=contentCenterY&&y!=contentCenterY-radiusY) {
                int x = (int) Math.sqrt(Math.pow(radiusX, 2) * (1 - (Math.pow(y - contentCenterY, 2) / Math.pow(radiusY, 2))));
                list.add(new Point(x*-1+contentCenterX,y));
                list.add(new Point(x*1+contentCenterX,y));
            }
        }
        return list;
    }

    /**
     * The arc's bounding box comes from the point list. Index 0 is the leftmost point, and the
     * points at a quarter, a half and three quarters of the list lie near the top, the right and
     * the bottom.
     */
    private void drawAnnulus(Canvas canvas,boolean upPart){
        if(annulusPoint.size()>0) {
            float left=annulusPoint.get(0).x;
            float top=annulusPoint.get(annulusPoint.size()/4).y;
            float right=annulusPoint.get(annulusPoint.size()/2).x;
            float bottom=annulusPoint.get(annulusPoint.size()*3/4).y;
            RectF rectF=new RectF(left,top,right,bottom);
            if(upPart) {
                // Starts at 175° and sweeps 190°, ending at 5°, so the upper arc runs 5° into the
                // lower half at each side and meets the lower arc without a gap.
                canvas.drawArc(rectF, 175f, 190f, false, annulusPaint);
            }else {
                // A negative sweep from 180° back to 0° passes through 90°, the bottom of the
                // ellipse.
                canvas.drawArc(rectF, 180f, -180f, false, annulusPaint);
            }
        }
    }

    private void drawEclipse(Canvas canvas, int contentCenterX, int contentCenterY) {
        if(!isInEditMode()) {
            // The bitmap is scaled to the view height once and kept for later frames, then centred
            // on the view centre.
            if (eclipseBitmap == null) {
                eclipseBitmap=scaleImg(R.drawable.home_ring,getHeight());
            }
            int left = contentCenterX - eclipseBitmap.getWidth() / 2;
            int top = contentCenterY - eclipseBitmap.getHeight() / 2;
            canvas.drawBitmap(eclipseBitmap, left, top, annulusPaint);
        }
    }

    private void drawTestString(Canvas canvas){
        float textWidth=testingPaint.measureText(testingStr);
        // The width of "M" serves as an approximate text height, and the baseline is placed that
        // far plus 3dp below the centre.
        float textHeight=testingPaint.measureText("M");
        float x=getWidth()/2f-textWidth/2;
        float y=getHeight()/2f+textHeight+dip2px(3);
        canvas.drawText(testingStr,x,y,testingPaint);
    }

    private void drawAnimationCircle(Canvas canvas,boolean upPart){
        // Decides which pass draws the dot, with i the index modulo the point count n. The upper
        // pass needs i ≥ 30 or i ≤ n/2 − 30; the lower pass needs i < 30 or i > n/2 − 30. With 176
        // points n/2 − 30 is 58, so the upper pass draws at every index and the lower pass at all
        // but 30 to 58. Only in that range does the dot stay under the bitmap and text.
        if(annulusPoint.size()>0&&(!upPart||currentCircleIndex%annulusPoint.size()>=30||currentCircleIndex%annulusPoint.size()<=annulusPoint.size()/2-30)&&(upPart||currentCircleIndex%annulusPoint.size()<30||currentCircleIndex%annulusPoint.size()>annulusPoint.size()/2-30)) {
            Point point = annulusPoint.get(currentCircleIndex % annulusPoint.size());
            // A new radial gradient centred on the current point fades from the centre colour to
            // the border colour over circleSize.
            RadialGradient shader=new RadialGradient(point.x,point.y,circleSize, circleCenterColor, circleBorderColor, Shader.TileMode.REPEAT);
            circlePaint.setShader(shader);
            canvas.drawCircle(point.x,point.y,circleSize,circlePaint);
        }
    }

    private Bitmap scaleImg(int resid, int height) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resid);
        Matrix m = new Matrix();
        // The same factor on both axes keeps the aspect ratio: a 300 px tall image in a 150 px
        // tall view is scaled by 0.5.
        m.postScale(height * 1.0f / bmp.getHeight(), height * 1.0f / bmp.getHeight());
        Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        // createBitmap may hand back the source itself when no scaling is needed
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }

    private int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 16sp at scaledDensity 1.3 is
        // 20.8, which becomes 21.
        return (int) (spValue * fontScale + 0.5f);
    }

    private int dip2px(float dipValue) {
        // 3dp at density 2.625 is 7.875; adding 0.5 and truncating gives 8.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
