/*
 * Draws a horizontal result bar for one measured value: a coloured label and triangle marker at
 * the top, a background strip with a rounded coloured fill whose length follows the value, and
 * optional tick marks with a caption for the normal range underneath. setResult stores the value
 * and starts a background thread that advances the shared resultX and animX fields and requests
 * redraws. onDraw reads those fields, picks bitmaps and colours from ResultType plus the isReverse
 * and isMiddleNormal flags, and stacks the three layers top to bottom. getCustomProgressLength
 * turns a value into a pixel length, both for the fill target and for the range ticks. The fill
 * target uses the range values current when the animation thread starts, so ranges set later only
 * affect later results and the ticks, which are recomputed on every draw.
 */
package com.dalsatro.ba200.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.tools.Constants;
import com.dalsatro.ba200.tools.ResultType;
import com.dalsatro.ba200.tools.Utils;

public class DetectProgressBar extends AppCompatImageView {

    /**
     * Bitmap sets chosen by progressType in the constructor; the fill bitmaps are cropped to bg's
     * height, so each must be at least as tall as bg.
     */
    Bitmap progressOrange,
            progressGreen,
            progressRed,
            bg,
            redBg,
            orangeBg,
            progress,
            triangleGreen,
            triangleRed,
            triangleOrange;
    /**
     * Last value passed to setResult; zero or negative means no data and selects the "-" label and
     * the green defaults.
     */
    private float result = 0f;
    float resultFontSize;
    /**
     * Label and marker x offset from the bar start, capped at the background width; animX is the
     * fill width and is clamped only when drawn.
     */
    private int resultX = 0;
    private int animX = 0;
    boolean animStart = true;
    /**
     * Added to the centred bar start in onDraw; drawResult also moves an empty (zero) result 5
     * times this to the right.
     */
    int padding = 5;
    Bitmap roundedFill;
    Paint paint;
    int progressType = 0;
    float max,
            normalMax,
            normalMin,
            severeLow = -1,
            low;
    boolean showResult = false;
    boolean showRange = false;

    String unit = "v";
    int decimalPoint = 1;
    String normal_range;
    boolean isReverse = false;
    boolean isMiddleNormal = false;
    /**
     * Overrides the formatted label when non-null; only the two-argument setResult sets it, so it
     * stays in effect for later single-argument calls.
     */
    String resultShowString = null;
    /**
     * When true, values are mapped with the two-segment scale in getCustomProgressLength instead
     * of a straight proportion.
     */
    boolean twistRange = true;

    /**
     * The animation loop exits as soon as animThread2 no longer refers to it; volatile makes that
     * replacement visible to the running thread.
     */
    volatile Thread animThread, animThread2;
    Context mContext;

    public DetectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.DetectProgressBar);
        progressType = typeArray.getInteger(R.styleable.DetectProgressBar_progressType, 0);
        showRange = typeArray.getBoolean(R.styleable.DetectProgressBar_showRange, true);
        // -1 marks the attribute as absent; it is replaced by 16 dp below and applied to the paint
        // again on every drawResult.
        resultFontSize = typeArray.getDimension(R.styleable.DetectProgressBar_resultFontSize, -1);
        unit = typeArray.getString(R.styleable.DetectProgressBar_unit);
        unit = unit == null ? "" : unit;
        decimalPoint = typeArray.getInteger(R.styleable.DetectProgressBar_decimalPoint, 1);
        twistRange = typeArray.getBoolean(R.styleable.DetectProgressBar_twistRange, true);

        // Defaults come from the idling-voltage constants until setNormalRange replaces them.
        max = Constants.idling_max_vol;
        normalMax = Constants.idling_normal_max_vol;
        normalMin = Constants.idling_normal_min_vol;
        if (progressType == 0) {
            progressOrange = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_org)).getBitmap();
            progressGreen = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_green)).getBitmap();
            progressRed = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_red)).getBitmap();
            bg = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_bg)).getBitmap();
            redBg = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_bg_red)).getBitmap();
            orangeBg = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_bg_org)).getBitmap();
        } else {
            progressOrange = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_org2)).getBitmap();
            progressGreen = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_green2)).getBitmap();
            progressRed = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_red2)).getBitmap();
            bg = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_bg2)).getBitmap();
            redBg = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_bg_red2)).getBitmap();
            orangeBg = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.home_load_bg_org2)).getBitmap();
        }
        progress = progressGreen;

        triangleGreen = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_triangle_green)).getBitmap();
        triangleRed = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_triangle_red)).getBitmap();
        triangleOrange = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_triangle_org)).getBitmap();

        paint = new Paint();
        paint.setAntiAlias(true);
        if (resultFontSize != -1) {
            paint.setTextSize(resultFontSize);
        } else {
            resultFontSize = Utils.dip2px(mContext, 16f);
        }
        // Fixed at 1, so every division by density in the drawing code leaves pixel sizes
        // unchanged.
        density = 1f;
        normal_range = context.getResources().getString(R.string.normal_range);
        fontDensity = context.getApplicationContext().getResources().getDisplayMetrics().density;
        typeArray.recycle();
    }

    /**
     * 正常范围
     */
    public void setNormalRange(float normalMin, float normalMax, float max) {
        this.max = max;
        this.normalMax = normalMax;
        this.normalMin = normalMin;
    }

    /**
     * 预警范围
     *
     * @param severeLow 预警最低值
     * @param low       预警最高值
     */
    public void setWarningRange(float severeLow, float low) {
        this.severeLow = severeLow;
        this.low = low;
    }

    public void setReverse(boolean b) {
        isReverse = b;
    }

    public void setNormalMiddle(boolean b) {
        isMiddleNormal = b;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    float density;
    float fontDensity;

    /**
     * Maps a value to a fill length in bitmap pixels, capping the value at max first. With
     * twistRange on, the value is split at 80 % of itself: that part takes 2/5 of the width (1/5
     * when isMiddleNormal), and the rest of the range up to max takes 3/5 (4/5). Example: width
     * 500, max 100, value 90 gives preResult 72 and normalResult 28, so 72 × 200/72 + 18 × 300/28
     * ≈ 392.9 px; a value of 120 is capped to 100 and gives exactly 500 px.
     */
    private float getCustomProgressLength(float result) {
        if (result > max) {
            result = max;
        }
        float progressLength;
        // A value of -1, which is severeLow's default, is scaled proportionally, giving a negative
        // length of one unit step.
        if (result == -1) {
            progressLength = (int) ((bg.getWidth() / max) * result / density);
        } else if (twistRange == false) {
            progressLength = (bg.getWidth() / max) * result;
        } else {
            float preResult, normalResult, pre, normal;
            preResult = result * 0.8f;
            normalResult = max - preResult;


            if (result > preResult) {
                pre = preResult;
            } else {
                pre = result;
            }

            if (result > preResult) {
                normal = result - preResult;
            } else {
                normal = 0;
            }
            float preUnitLength, normalUnitLength;
            if (isMiddleNormal) {
                preUnitLength = (float) (bg.getWidth() / 5.0) / (preResult);
                normalUnitLength = (float) (bg.getWidth() / 5.0 * 4) / (normalResult);
            } else {
                preUnitLength = (float) (bg.getWidth() / 5.0 * 2) / (preResult);
                normalUnitLength = (float) (bg.getWidth() / 5.0 * 3) / (normalResult);
            }

            float preLength = preUnitLength * pre;//前半段的线段长度
            progressLength = preLength + (normal > 0 ? normal * normalUnitLength : 0);

        }

        return progressLength;
    }

    /**
     * Sets the label override before the value so the first redraw from the animation already
     * shows the given text.
     */
    public void setResult(float result, String resultShowString) {
        this.resultShowString = resultShowString;
        setResult(result);
    }

    /**
     * Non-positive results skip the animation and draw the empty state directly. Otherwise a
     * background thread grows the bar toward its target in 4 px steps every 10 ms, redrawing
     * through postInvalidate. Either way a running animation of an earlier result stops.
     */
    public void setResult(final float result) {
        this.result = result;
        showResult = true;
        if (result <= 0) {
            animThread2 = null;
            animX = resultX = 0;
            postInvalidate();
        } else {
            animThread2 = new Thread(new Runnable() {
                @Override
                public void run() {
                    resultX = 0;
                    animX = 0;
                    int resultAll = (int) getCustomProgressLength(result);
                    // The loop also stops at the background width, since the bar can't be longer,
                    // and once a later setResult has replaced this thread.
                    // Because of the 4 px step, animX can pass the target by up to 3 px and,
                    // unlike resultX, is not capped; the draw methods clamp it.
                    while (animThread2 == Thread.currentThread() && resultX < resultAll && resultX < bg.getWidth()) {
                        resultX += 4;
                        animX = resultX;
                        if (resultX > bg.getWidth()) {
                            resultX = bg.getWidth();
                        }
                        postInvalidate();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            animThread2.start();
        }
    }


    private Bitmap drawProgress(Canvas canvas, Rect src, Rect src1) {
        Bitmap b = null;
        // Same as animX because density is 1; each branch clamps it to its fill bitmap's width
        // before cropping.
        int progressWidth = (int) (animX * density);
        ResultType resultType = ResultType.getType(result, normalMax, normalMin, low, severeLow);

        // If the type matches none of these three cases, b stays null, no background is drawn
        // here, and onDraw draws no fill.
        switch (resultType) {
            case isNormal:
                b = setNormal(canvas, src, src1, progressWidth);
                break;
            case low:
                b = setLow(canvas, src, src1, progressWidth);
                break;
            case severeLow:
                b = setSevereLow(canvas, src, src1, progressWidth);
                break;
        }
        return b;
    }

    /**
     * Draws the background chosen for a normal result and returns the fill cropped from the left
     * edge to progressWidth. Normal is shown in green only when neither isReverse nor
     * isMiddleNormal is set; otherwise the red background and fill are used.
     */
    private Bitmap setNormal(Canvas canvas, Rect src, Rect src1, int progressWidth) {
        Bitmap b;//进度条中间填充的线条
        Bitmap progressBackground;//背景

        if (isMiddleNormal) {
            progressBackground = redBg;
        } else {
            if (isReverse) {
                progressBackground = redBg;
            } else {
                progressBackground = bg;
            }
        }

        canvas.drawBitmap(progressBackground, src, src1, paint);//progressBackground 进度条的背景图，本图上层的进度条填充是根据此背景图的大小来的
        // The clamp is taken from the green bitmap while the red one may be cropped, so
        // createBitmap assumes all fill bitmaps share one width.
        if (progressWidth > progress.getWidth()) {
            progressWidth = progress.getWidth();
        }


        if (isReverse) {
            b = Bitmap.createBitmap(progressRed, 0, 0, progressWidth, bg.getHeight());
        } else if (isMiddleNormal) {
            b = Bitmap.createBitmap(progressRed, 0, 0, progressWidth, bg.getHeight());
        } else {
            b = Bitmap.createBitmap(progress, 0, 0, progressWidth, bg.getHeight());
        }
        return b;
    }

    /**
     * A low result uses the orange fill on the red background normally, and the green fill on the
     * plain background when isMiddleNormal treats low as the middle band.
     */
    private Bitmap setLow(Canvas canvas, Rect src, Rect src1, int progressWidth) {
        Bitmap b;//进度条中间填充的线条
        Bitmap progressBackground;//背景

        if (isMiddleNormal) {
            progressBackground = bg;
        } else {
            progressBackground = redBg;
        }

        canvas.drawBitmap(progressBackground, src, src1, paint);

        if (progressWidth > progressRed.getWidth()) {
            progressWidth = progressRed.getWidth();
        }


        if (isMiddleNormal) {
            b = Bitmap.createBitmap(progress, 0, 0, progressWidth, bg.getHeight());
        } else {
            b = Bitmap.createBitmap(progressOrange, 0, 0, progressWidth, bg.getHeight());
        }
        return b;
    }

    /**
     * Severe-low picks red fill and background by default, green fill on the plain background when
     * isReverse, and orange when isMiddleNormal; the orange background is used only for this last
     * case.
     */
    private Bitmap setSevereLow(Canvas canvas, Rect src, Rect src1, int progressWidth) {
        Bitmap b;//进度条中间填充的线条
        Bitmap progressBackground;//背景

        if (isMiddleNormal) {
            progressBackground = orangeBg;
        } else {
            if (isReverse) {
                progressBackground = bg;
            } else {
                progressBackground = redBg;
            }
        }
        canvas.drawBitmap(progressBackground, src, src1, paint);
        if (progressWidth > progressOrange.getWidth()) {
            progressWidth = progressOrange.getWidth();
        }

        if (isReverse) {
            b = Bitmap.createBitmap(progressGreen, 0, 0, progressWidth, bg.getHeight());
        } else if (isMiddleNormal) {
            b = Bitmap.createBitmap(progressOrange, 0, 0, progressWidth, bg.getHeight());
        } else {
            b = Bitmap.createBitmap(progressRed, 0, 0, progressWidth, bg.getHeight());
        }
        return b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int canvasWidth = this.getWidth();
        // Centres the background inside the view and shifts it right by padding: view width 600
        // and bg width 500 give 5 + 50 = 55.
        int startX = padding + (canvasWidth - bg.getWidth()) / 2;
        // The label and triangle are drawn first because their height decides where the bar
        // begins.
        float y = drawResult(canvas, startX);
        Rect src = new Rect();
        src.left = 0;
        src.top = 0;
        src.bottom = bg.getHeight();
        src.right = bg.getWidth();
        float barStartY=y;
        Rect src1 = new Rect();
        src1.left = startX;
        src1.top = (int) barStartY;
        src1.bottom = (int) (bg.getHeight() / density + barStartY);
        src1.right = (int) (bg.getWidth() / density) + startX;

        Bitmap b = null;//进度条中间填充的线条
        // animX is 0 for empty results, so only the plain background is drawn and no crop with
        // zero width is attempted.
        if (animX > 0) {
            b = drawProgress(canvas, src, src1);
        } else {
            canvas.drawBitmap(bg, src, src1, paint);
        }

        if (b != null && animX > 0) {
            // The 25 is converted from dp to pixels inside toRoundCorner, so the corner radius
            // follows screen density.
            roundedFill = toRoundCorner(mContext, b, 25);//圆角Bitmap
            Rect src2 = new Rect();
            src2.left = 0;
            src2.top = 0;
            src2.bottom = roundedFill.getHeight();
            src2.right = roundedFill.getWidth();

            Rect dst2 = new Rect();

            dst2.left = startX;
            dst2.top = (int) barStartY;
            dst2.bottom = (int) (b.getHeight() / density + barStartY);
            dst2.right = (int) (roundedFill.getWidth() / density) + startX;
            canvas.drawBitmap(roundedFill, src2, dst2, paint);
        }
        // roundedFill is a new bitmap every frame, so it is recycled right after drawing. The isRecycled
        // check keeps onDetachedFromWindow from recycling it twice.
        if (roundedFill != null && !roundedFill.isRecycled()) {
            roundedFill.recycle();
        }
        // Moves below the bar so the range ticks start at its bottom edge.
        y+=(bg.getHeight() / density);
        if (showRange) {
            drawNormalRange(canvas, y, startX);
        }
    }

    /**
     * Draws two white ticks 6 dp tall at the ends of the normal band, or from severeLow to
     * normalMin when isMiddleNormal, with the caption centred between them. It changes the shared
     * paint's colour, text size and stroke width; drawResult sets colour and size again on the
     * next frame.
     */
    private void drawNormalRange(Canvas canvas, float startY, int startPadding) {
        int barWidth = (int) (bg.getWidth() / density);
        paint.setStrokeWidth(2);
        float normalLineHeight = Utils.dip2px(mContext, 6f);

        // Uses the same value-to-length mapping as the fill, so the ticks line up with where a
        // value at that bound would end.
        float start = getCustomProgressLength(isMiddleNormal ? severeLow : normalMin) + startPadding;

        paint.setColor(Color.WHITE);
        canvas.drawLine(start, startY, start, startY + normalLineHeight, paint);

        float stop = getCustomProgressLength(isMiddleNormal ? normalMin : normalMax) + startPadding;
        canvas.drawLine(stop, startY, stop, startY + normalLineHeight, paint);


        int fontSize = Utils.dip2px(mContext, 12f);
        paint.setTextSize(fontSize);

        float textHeight = getFontHeight(fontSize) / density;
        float tipWith = paint.measureText(normal_range);
        // Centres the caption in the gap between ticks: start 100, stop 300 and text width 80 put
        // it at x 160, with its baseline 6 px below one font height under the ticks.
        canvas.drawText(normal_range, (stop - start - tipWith) / 2 + start, textHeight + startY + 6, paint);
    }


    /**
     * Label colour for the current result; it follows the same mapping as getResultTriangle so
     * label and marker always agree. isMiddleNormal shows normal red, low green and severe-low
     * orange; otherwise isReverse swaps green and red for normal and severe-low.
     */
    private int getResultTextColor() {
        int redColor = R.color.result_color_red;
        int greenColor = R.color.result_color_green;
        int color = getResources().getColor(R.color.result_color_green);
        if (result <= 0) {
            // 空数据
        } else {
            ResultType resultType = ResultType.getType(result, normalMax, normalMin, low, severeLow);
            switch (resultType) {
                case isNormal:
                    if (isMiddleNormal) {
                        color = getResources().getColor(R.color.result_color_red);
                    } else {
                        color = getResources().getColor(isReverse ? redColor : greenColor);
                    }
                    break;
                case low:
                    if (isMiddleNormal) {
                        color = getResources().getColor(R.color.result_color_green);
                    } else {
                        color = getResources().getColor(R.color.result_color_orange);
                    }
                    break;
                case severeLow:
                    if (isMiddleNormal) {
                        color = getResources().getColor(R.color.result_color_orange);
                    } else {
                        color = getResources().getColor(isReverse ? greenColor : redColor);
                    }
                    break;
            }
        }
        return color;
    }

    /**
     * Marker bitmap for the current result, chosen case by case like the label colour; empty
     * results keep green.
     */
    private Bitmap getResultTriangle() {
        Bitmap b = triangleGreen;
        if (result <= 0) {
            // 空数据
        } else {
            ResultType resultType = ResultType.getType(result, normalMax, normalMin, low, severeLow);
            switch (resultType) {
                case isNormal:
                    if (isMiddleNormal) {
                        b = triangleRed;
                    } else {
                        if (isReverse) {
                            b = triangleRed;
                        } else {
                            b = triangleGreen;
                        }
                    }
                    break;
                case low:
                    if (isMiddleNormal) {
                        b = triangleGreen;
                    } else {
                        b = triangleOrange;
                    }
                    break;
                case severeLow:
                    if (isMiddleNormal) {
                        b = triangleOrange;
                    } else {
                        if (isReverse) {
                            b = triangleGreen;
                        } else {
                            b = triangleRed;
                        }
                    }
                    break;
            }
        }
        return b;
    }

    /**
     * @return bar start y
     */
    private float drawResult(Canvas canvas, int padding) {
        // Draws the label and triangle at the top of the view, both centred on startX, and returns
        // the triangle's bottom edge as the bar's top.
        Bitmap resultTrangle = getResultTriangle();

        paint.setColor(getResultTextColor());
        // Uses the capped resultX, so the marker stops at the bar's end even when animX
        // overshoots.
        int startX = resultX + padding + (result == 0 ? this.padding * 5 : 0);

        paint.setTextSize(resultFontSize);

        String resultShowString;
        if (this.resultShowString != null) {
            resultShowString = this.resultShowString;
        } else if (result > 0) {
            // The label is built on every draw, so a changed unit or decimalPoint takes effect at
            // the next redraw.
            resultShowString = Utils.formatDecimals(decimalPoint, result) + unit;
        } else {
            resultShowString = "-" + unit;
        }

        float textHeight = getFontHeight(resultFontSize) / density;

        float fontWidth = paint.measureText(resultShowString) / density;

        if (showResult) {
            // Shifts the text left by however far its right edge would pass the view: startX 590,
            // text width 40 and view width 600 give an overflow of 10, so the text is drawn from
            // 560 to 600.
            float tmpBeyond = (startX - fontWidth / 2 + fontWidth) - this.getWidth();
            if (tmpBeyond < 0) {
                tmpBeyond = 0;
            }
            // The baseline sits one font height from the top, and the triangle is placed directly
            // below it.
            canvas.drawText(resultShowString, startX - fontWidth / 2 - tmpBeyond, textHeight, paint);
        }

        Rect src1 = new Rect();
        src1.left = 0;
        src1.top = 0;
        src1.bottom = resultTrangle.getHeight();
        src1.right = resultTrangle.getWidth();

        Rect src2 = new Rect();
        src2.left = (int) (startX - (resultTrangle.getWidth() / 2) / density);
        src2.top = (int) (textHeight);
        src2.bottom = (int) (resultTrangle.getHeight() / density + textHeight);
        src2.right = (int) (resultTrangle.getWidth() / 2 / density + startX);
        canvas.drawBitmap(resultTrangle, src1, src2, paint);
        return resultTrangle.getHeight() / density + textHeight;
    }


    /**
     * Returns a new ARGB bitmap of the same size: an opaque rounded rectangle is painted first,
     * then the source is drawn with SRC_IN, which keeps its pixels only where the rectangle is.
     */
    public static Bitmap toRoundCorner(Context context, Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = Utils.dip2px(context, pixels);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the last fill if the view is detached before onDraw could recycle it.
        if (roundedFill != null && !roundedFill.isRecycled()) {
            roundedFill.recycle();
        }
    }

    /**
     * Text height as the span from the font's top to its descent, rounded up, plus 2 px of
     * spacing; drawResult uses it as the label baseline.
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
