/*
 * Draws a horizontal gauge from top to bottom: a formatted value label, a downward triangle
 * pointer, a rounded bar, and a marked target range with a caption under the bar. The bar's filled
 * part has a vertical gradient with slanted stripes over it. A 0–100 progress sets where the
 * pointer, label and fill end, and a three-state level picks which color set paints the label,
 * pointer, fill and border. onMeasure computes the shared vertical metrics (gap, text height,
 * pointer height) that every draw step and the gradient builder read, so anything built before the
 * first measure sees zeros. Animated updates move a separate drawn progress toward the target
 * through delayed Handler messages, redrawing at each step.
 */
package com.dalsatro.ba200.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dalsatro.ba200.R;

public class StripeProgress extends View implements Handler.Callback {


    private int progress; //进度条的进度 0-100


    private int cornerRadius;//矩形进度条的圆角半径

    private Paint progressBgPaint;//进度条的背景

    private Paint progressBgBorderPaint;//进度条的边框

    private Paint progressPaint1;//进度条条纹颜色1
    private Paint progressPaint2;//进度条条纹颜色2

    private Paint textPaint;//值画笔
    private Paint cursorPaint;//指针画笔

    private Paint standardAreaPaint;//达标区画笔

    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the view. Its only message, what 1, drives the progress animation through
     * handleMessage.
     */
    private Handler uiHandler = new Handler(this);

    /**
     * Value actually used for drawing. It is copied from progress when set directly, or raised
     * toward it in steps when animated. Because progress is still 0 when this initialiser runs, it
     * starts at 0.
     */
    private int drawProgress = progress;//实际绘制执行度

    private int progressBgColorUp;//背景颜色
    private int progressBgColorDown;
    /**
     * Number shown in the label after passing through unitStrFormat; it is independent of
     * progress.
     */
    private float value;
    /**
     * Computed in onMeasure as the height of an equilateral triangle whose side is cursorWidth.
     */
    private float cursorHeight;
    /**
     * Set in onMeasure from the advance width of "M" at the label text size, used as an estimate
     * of text height.
     */
    private float textHeight;
    private String unitStrFormat;
    private int textNormalColor;
    private int textWarningColor;
    private int textSeriousColor;
    private int cursorNormalColor;
    private int cursorWarningColor;
    private int cursorSeriousColor;
    private int cursorWidth;
    /**
     * Set in onMeasure; one gap separates the label from the pointer, and another the pointer from
     * the bar.
     */
    private float gap;

    /**
     * Each level array holds four colors: indices 0 and 1 are the top and bottom of the fill
     * gradient, 2 and 3 the top and bottom of the stripe gradient.
     */
    private int[] progressNormalColors;
    private int[] progressWarningColors;
    private int[] progressSeriousColors;
    private int progressBorderNormalColor;
    private int progressBorderWarningColor;
    private int progressBorderSeriousColor;
    private int progressBorderWidth;

    /**
     * 一分为二的宽度
     */
    private int[] colorDivOffset;
    /**
     * 进度达标区
     */
    private int standardAreaHeight;//达标区高度
    private int standardAreaColor;//达标区颜色
    /**
     * 指定达标结束的进度值
     */
    private int standardAreaEnd;
    /**
     * 指定达标开始的进度值
     */
    private int standardAreaStart;

    private int standardAreaTextSize;
    private String standardAreaText;

    private ResultLevel level;

    public StripeProgress(Context context) {
        super(context);
        init(null);
    }

    public StripeProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StripeProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Height used for the bar when wrapping content. With an exact height, onMeasure overwrites it
     * with the space left. The gradients and the stripe slant are sized from it.
     */
    private int progressBarHeight;

    private void init(AttributeSet attrs) {

        // A software layer makes the canvas.clipPath calls in drawProgress go through the software
        // renderer, which supports path clipping.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        cornerRadius = dip2px(12); //进度条默认圆角
        progressBorderWidth = dip2px(1);//进度条边框宽度
        progressBorderNormalColor = 0xFF000000;
        progressBorderWarningColor = 0xFFFF6D00;
        progressBorderSeriousColor = 0xFFFF001F;

        progressBarHeight = dip2px(22);//进度条高度

        progressBgColorUp = 0xFF251B18;//背景颜色
        progressBgColorDown = 0xFF494848;

        progressNormalColors = new int[]{//正常状态流动条纹
                0xFF39B14A,
                0xFF71CC3F,
                0x33ffffff,
                0xFF39E24A,
        };
        progressWarningColors = new int[]{//警告状态流动条纹
                0xFFEC6300,
                0xFFFBB03B,
                0x33ffffff,
                0xFFF7931E
        };
        progressSeriousColors = new int[]{//危险状态流动条纹
                0xFFBB1C23,
                0xFFEA5041,
                0x33ffffff,
                0xFFE94C41
        };
        colorDivOffset = new int[]{dip2px(12), dip2px(8)};//条纹宽度

        int textSize = sp2px(12);

        textNormalColor = 0xFF8FFF66;//正常状态值字体颜色
        textWarningColor = 0xFFFF6C00;//警告状态值字体颜色
        textSeriousColor = 0xFFFF4949;//危险状态值字体颜色
        unitStrFormat = "%.2fV";//值字体格式

        cursorWidth = dip2px(12);//指针宽度
        cursorNormalColor = 0xFF8FFF66;//指针颜色
        cursorWarningColor = 0xFFFF6C00;
        cursorSeriousColor = 0xFFFF4949;

        level = ResultLevel.NORMAL;//进度状态

        standardAreaHeight = dip2px(16);//达标区高度
        standardAreaColor = 0xFFFFFFFF;//达标区颜色
        standardAreaText = "xxxxx";//达标区文字
        standardAreaTextSize = sp2px(12);
        standardAreaStart = 60;//达标区开始
        standardAreaEnd = 80;//达标区结束

        // The defaults above are passed as fallbacks, so any attribute left out keeps its default.
        // Every setter gets false because the paints do not exist yet and there is nothing to
        // redraw.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StripeProgress);
            // Progress from XML is applied without animation, so drawProgress equals it at once.
            setProgress(typedArray.getInteger(R.styleable.StripeProgress_sp_progress, 0), false);

            setShowValue(typedArray.getFloat(R.styleable.StripeProgress_sp_showValue, value), false);
            // Goes through the private int overload: 1 selects WARNING, 2 SERIOUS, and anything
            // else NORMAL.
            setLevel(typedArray.getInt(R.styleable.StripeProgress_sp_level, 0));
            setCornerRadius(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_sp_cornerRadius, cornerRadius), false);

            setProgressBorderWidth(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_sp_progressBorderWidth, progressBorderWidth), false);
            setProgressBorderNormalColor(typedArray.getColor(R.styleable.StripeProgress_sp_progressBorderNormalColor, progressBorderNormalColor), false);
            setProgressBorderWarningColor(typedArray.getColor(R.styleable.StripeProgress_sp_progressBorderWarningColor, progressBorderWarningColor), false);
            setProgressBorderSeriousColor(typedArray.getColor(R.styleable.StripeProgress_sp_progressBorderSeriousColor, progressBorderSeriousColor), false);

            setProgressBarHeight(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_sp_progressBarHeight, progressBarHeight), false);
            setProgressBgColorUp(typedArray.getColor(R.styleable.StripeProgress_sp_progressBgColorUp, progressBgColorUp), false);
            setProgressBgColorDown(typedArray.getColor(R.styleable.StripeProgress_sp_progressBgColorDown, progressBgColorDown), false);
            setProgressNormalColors(new int[]{
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressNormalColor_color1, progressNormalColors[0]),
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressNormalColor_color2, progressNormalColors[1]),
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressNormalColor_color3, progressNormalColors[2]),
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressNormalColor_color4, progressNormalColors[3])
            }, false);
            setProgressWarningColors(new int[]{
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressWarningColor_color1, progressWarningColors[0]),
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressWarningColor_color2, progressWarningColors[1]),
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressWarningColor_color3, progressWarningColors[2]),
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressWarningColor_color4, progressWarningColors[3])
            }, false);
            setProgressSeriousColors(new int[]{
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressSeriousColor_color1, progressSeriousColors[0]),
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressSeriousColor_color2, progressSeriousColors[1]),
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressSeriousColor_color3, progressSeriousColors[2]),
                    typedArray.getColor(R.styleable.StripeProgress_sp_progressSeriousColor_color4, progressSeriousColors[3])
            }, false);
            setColorDivOffset(new int[]{
                    typedArray.getDimensionPixelSize(R.styleable.StripeProgress_sp_colorDivOffset_offset1, colorDivOffset[0]),
                    typedArray.getDimensionPixelSize(R.styleable.StripeProgress_sp_colorDivOffset_offset2, colorDivOffset[1])
            }, false);

            // The label size has no field or setter; it is read here and applied only to textPaint
            // below.
            textSize = typedArray.getDimensionPixelSize(R.styleable.StripeProgress_sp_textSize, textSize);
            setTextNormalColor(typedArray.getColor(R.styleable.StripeProgress_sp_textNormalColor, textNormalColor), false);
            setTextWarningColor(typedArray.getColor(R.styleable.StripeProgress_sp_textWarningColor, textWarningColor), false);
            setTextSeriousColor(typedArray.getColor(R.styleable.StripeProgress_sp_textSeriousColor, textSeriousColor), false);
            // getString returns null when the attribute is absent, and the setter then keeps the
            // default format; standardAreaText is handled the same way.
            setUnitStrFormat(typedArray.getString(R.styleable.StripeProgress_sp_unitStrFormat), false);

            setCursorWidth(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_sp_cursorWidth, cursorWidth), false);
            setCursorNormalColor(typedArray.getColor(R.styleable.StripeProgress_sp_cursorNormalColor, cursorNormalColor), false);
            setCursorWarningColor(typedArray.getColor(R.styleable.StripeProgress_sp_cursorWarningColor, cursorWarningColor), false);
            setCursorSeriousColor(typedArray.getColor(R.styleable.StripeProgress_sp_cursorSeriousColor, cursorSeriousColor), false);

            setStandardAreaHeight(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_sp_standardAreaHeight, standardAreaHeight), false);
            setStandardAreaColor(typedArray.getColor(R.styleable.StripeProgress_sp_standardAreaColor, standardAreaColor), false);
            setStandardAreaText(typedArray.getString(R.styleable.StripeProgress_sp_standardAreaText), false);
            setStandardAreaTextSize(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_sp_standardAreaTextSize, standardAreaTextSize), false);
            setStandardAreaStart(typedArray.getInteger(R.styleable.StripeProgress_sp_standardAreaStart, standardAreaStart), false);
            setStandardAreaEnd(typedArray.getInteger(R.styleable.StripeProgress_sp_standardAreaEnd, standardAreaEnd), false);
            typedArray.recycle();
        }


        // Paints are created after the attributes are read, so standardAreaPaint below takes the
        // final color and text size. progressBgPaint gets its gradient only in onSizeChanged, once
        // the metrics exist.
        progressBgPaint = new Paint();
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setStyle(Paint.Style.FILL);

        progressBgBorderPaint = new Paint();
        progressBgBorderPaint.setAntiAlias(true);
        progressBgBorderPaint.setStyle(Paint.Style.STROKE);

        progressPaint1 = new Paint();
        progressPaint1.setAntiAlias(true);
        progressPaint1.setStyle(Paint.Style.FILL);

        progressPaint2 = new Paint();
        progressPaint2.setAntiAlias(true);
        progressPaint2.setStyle(Paint.Style.FILL);


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);


        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);

        standardAreaPaint = new Paint();
        standardAreaPaint.setAntiAlias(true);
        standardAreaPaint.setColor(standardAreaColor);
        standardAreaPaint.setTextSize(standardAreaTextSize);
        standardAreaPaint.setStrokeWidth(2);

    }


    /**
     * Content height = padding + textHeight + gap + cursorHeight + gap + bar + standardAreaHeight.
     * For wrap_content (AT_MOST) or UNSPECIFIED the height is computed from the content.
     * For an exact height the bar takes whatever is left.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call sets a provisional measured size, which the exact-height branch
        // keeps; the width always takes the spec size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // These three metrics are recomputed on every measure, and every draw method and
        // calculateProgressShader read them.
        gap = dip2px(3);
        textHeight = textPaint.measureText("M");
        // sin 60° times the side gives the triangle height, so a cursorWidth of 24 px yields about
        // 20.78 px.
        cursorHeight = (float) Math.sin(Math.PI / 3) * cursorWidth;

        // For wrap_content or unspecified, the height is the sum of the content parts and is not
        // limited to heightSize.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(w,
                    (int) (getPaddingTop() + getPaddingBottom() +
                            textHeight + gap + cursorHeight + gap + progressBarHeight + standardAreaHeight));
        } else {
            if (heightMode == MeasureSpec.EXACTLY) {
                // With heightSize = 200, no padding, textHeight 20, gap 6, cursorHeight 20.78 and
                // standardAreaHeight 32, the bar gets 200 − 20 − 6 − 20.78 − 6 − 32 = 115.22,
                // which truncates to 115.
                progressBarHeight = (int) (heightSize - getPaddingTop() - getPaddingBottom() - textHeight - gap - cursorHeight - gap- standardAreaHeight);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The background gradient depends on the vertical metrics from onMeasure, so it is rebuilt
        // whenever the size changes.
        progressBgPaint.setShader(calculateProgressShader(progressBgColorUp, progressBgColorDown));
    }

    /**
     * Each call removes any pending message so only one chain runs, adds 3 to drawProgress, clamps
     * it to progress and schedules the next step after 25 ms; handleMessage redraws. With progress
     * 10 the drawn value goes 3, 6, 9, 10. The next message finds it equal, invalidates once more
     * and schedules nothing, which ends the chain. A target of 0 invalidates at once.
     */
    private void sendAnimationMsg() {
        uiHandler.removeMessages(1);
        if (drawProgress < progress) {
            drawProgress += 3;
            if (drawProgress > progress) {
                drawProgress = progress;
            }
            uiHandler.sendEmptyMessageDelayed(1, 25);
        } else {
            invalidate();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            sendAnimationMsg();
            invalidate();
        }
        // Returning false lets the Handler's own handleMessage run as well, which a plain Handler
        // leaves empty.
        return false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters for the bar: background first, then fill, then the border on top so the
        // fill never hides the outline.
        drawText(canvas);//绘制字

        drawCursor(canvas);//绘制指针

        drawProgressBackground(canvas);//绘制背景

        drawProgress(canvas);//绘制进度

        drawProgressBorder(canvas);//绘制边框

        drawStandardArea(canvas);//绘制达标区
    }

    private void drawProgressBackground(Canvas canvas) {
        canvas.drawPath(getBackgroundPath(), progressBgPaint);
    }

    private void drawText(Canvas canvas) {
        float textX;
        float textY;
        textPaint.setColor(getTextColor());
        String textStr;
        // If formatting throws, for example on a conversion that does not accept a float, the
        // format string itself is shown.
        try {
            textStr = String.format(unitStrFormat, value);
        } catch (Exception e) {
            textStr = unitStrFormat;
        }
        float textWidth = textPaint.measureText(textStr);
        // Same x as the pointer tip: the track starts at paddingStart + cursorWidth/2 and spans
        // the width minus padding and one cursorWidth. With width 400, no padding and cursorWidth
        // 24, drawProgress 50 gives 12 + 376 × 0.5 = 200, and the label is centred there.
        textX = getPaddingStart() + cursorWidth / 2f + (getWidth() - getPaddingStart() - getPaddingEnd() - cursorWidth) * (drawProgress / 100f);
        textX = textX - textWidth / 2f;
        textY = getPaddingTop() + textHeight;

        // These clamps keep the label inside the view at both ends; the left clamp uses 0, not the
        // padding.
        if (textX < 0) {
            textX = 0;
        }

        if (textX + textWidth > getWidth()) {
            textX = getWidth() - textWidth;
        }

        canvas.drawText(textStr, textX, textY, textPaint);
    }

    private void drawCursor(Canvas canvas) {
        cursorPaint.setColor(getCursorColor());
        float topX = getPaddingStart() + cursorWidth / 2f + (getWidth() - getPaddingStart() - getPaddingEnd() - cursorWidth) * (drawProgress / 100f);
        // The tip sits one gap above the bar top, and the base one cursorHeight higher, which is
        // one gap below the label baseline. The path is rebuilt on every draw.
        float topY = getPaddingTop() + textHeight + cursorHeight + gap;
        Path cursorPath = new Path();
        cursorPath.moveTo(topX, topY);
        cursorPath.lineTo(topX - cursorWidth / 2f, topY - cursorHeight);
        cursorPath.lineTo(topX - cursorWidth / 2f + (float) cursorWidth, topY - cursorHeight);
        cursorPath.close();

        canvas.drawPath(cursorPath, cursorPaint);
    }

    private void drawProgress(Canvas canvas) {
        // drawProgress is clamped to 0..100 here; at 0 the fill and stripes are skipped entirely.
        if (drawProgress > 100) {
            drawProgress = 100;
        }
        if (drawProgress < 0) {
            drawProgress = 0;
        }
        if (drawProgress > 0) {

            int colors[] = getProgressColors();

            Path progressPath = new Path();

            // The fill width uses the same track as the pointer, so the fill ends under the tip;
            // left halves cursorWidth with integer division.
            float width = (getWidth() - getPaddingStart() - getPaddingEnd() - cursorWidth) * (drawProgress / 100f);
            float left = getPaddingStart() + cursorWidth / 2;
            float top = getPaddingTop() + textHeight + cursorHeight + 2 * gap;
            RectF progressRectF = new RectF(left, top, left + width, getHeight() - getPaddingBottom() - standardAreaHeight);
            progressPath.addRoundRect(progressRectF, cornerRadius, cornerRadius, Path.Direction.CCW);

            canvas.save();
            // Clipping to the background outline keeps a short fill, narrower than two corner
            // radii, inside the bar's rounded ends.
            canvas.clipPath(getBackgroundPath(), Region.Op.INTERSECT);

            progressPaint1.setShader(calculateProgressShader(colors[0], colors[1]));
            canvas.drawPath(progressPath, progressPaint1);
            // The second clip limits the stripes to the filled part. Both clips are undone by
            // restore below, before the border is drawn.
            canvas.clipPath(progressPath, Region.Op.INTERSECT);
            Path path = new Path();
            // Starting one bar height left of the content ensures the first stripes, whose tops
            // lean right, still cover the left edge of the fill.
            int startX = (getPaddingStart() + progressBarHeight) * -1;
            int startY = (int) top;
            // endY reaches the bottom padding, past the bar; the clip trims the stripes to the
            // fill.
            int endY = getHeight() - getPaddingBottom();
            progressPaint2.setShader(calculateProgressShader(colors[2], colors[3]));
            Path colorDivPath;
            int offsetIndex = 0;
            // Steps alternate: even steps leave a gap of colorDivOffset[0], and odd steps draw a
            // stripe of colorDivOffset[1]. At density 2 with no padding, the defaults give 24, 16
            // and a bar height of 44. startX then goes −44, −20 (stripe), −4, 20 (stripe), and so
            // on: one 16 px stripe every 40 px. Both offsets must be positive for startX to
            // advance and the loop to end.
            while (startX <= getWidth() - getPaddingEnd()) {
                if (offsetIndex % 2 == 1) {
                    path.reset();
                    colorDivPath = getColorDivPath(startX, startY, endY, colorDivOffset[offsetIndex % 2], progressBarHeight);
                    path.set(colorDivPath);
                    canvas.drawPath(path, progressPaint2);
                }
                startX = startX + colorDivOffset[offsetIndex % 2];
                offsetIndex++;
            }
            canvas.restore();
        }
    }

    private void drawProgressBorder(Canvas canvas) {
        // The stroke is centred on the same outline as the background, so half of it falls outside
        // the background.
        progressBgBorderPaint.setStrokeWidth(progressBorderWidth);
        progressBgBorderPaint.setColor(getProgressBorderColor());
        canvas.drawPath(getBackgroundPath(), progressBgBorderPaint);
    }

    /**
     * 绘制达标区标志与文字
     */
    private void drawStandardArea(Canvas canvas) {
        // A height of 0 or less hides the ticks and the caption.
        if (standardAreaHeight > 0) {
            float textHeight = standardAreaPaint.measureText("M");
            float width = getWidth() - getPaddingStart() - getPaddingEnd() - cursorWidth;
            float leftX = getPaddingStart() + cursorWidth / 2f;
            // Start and end are percentages on the same track as the pointer and are not clamped.
            // With width 400, no padding and cursorWidth 24, values 60 and 80 put the ticks at
            // 237.6 and 312.8, and the caption is centred at 275.2.
            float startX = leftX + (standardAreaStart / 100f) * width;
            float startY = getHeight() - getPaddingBottom() - standardAreaHeight;
            // Each tick is a vertical line a quarter of the area height, hanging from the bottom
            // of the bar.
            canvas.drawLine(startX, startY, startX, startY + standardAreaHeight / 4f, standardAreaPaint);
            float endX = leftX + (standardAreaEnd / 100f) * width;
            canvas.drawLine(endX, startY, endX, startY + standardAreaHeight / 4f, standardAreaPaint);

            float tickDistance = (endX - startX);
            float textX = startX + tickDistance / 2f - standardAreaPaint.measureText(standardAreaText) / 2f;
            // The caption baseline sits at mid-area plus half a text-height estimate taken from
            // the width of "M", which roughly centres it.
            float textY = startY + standardAreaHeight / 2f + textHeight / 2f;
            canvas.drawText(standardAreaText, textX, textY, standardAreaPaint);
        }
    }

    private Path getBackgroundPath() {
        Path path = new Path();
        // Shared outline for the background, the border and the fill clip. It is inset by half a
        // cursorWidth on each side, so the pointer tip at 0 and at 100 lies over the bar ends.
        // Vertically it runs from one gap below the pointer to the top of the target area.
        RectF backgroundRect = new RectF(
                getPaddingStart() + cursorWidth / 2,
                getPaddingTop() + textHeight + cursorHeight + 2 * gap,
                getWidth() - getPaddingEnd() - cursorWidth / 2,
                getHeight() - getPaddingBottom() - standardAreaHeight);
        path.addRoundRect(backgroundRect, cornerRadius, cornerRadius, Path.Direction.CCW);
        return path;
    }

    /**
     * Builds a parallelogram of the given width. The bottom edge starts at left; the top edge is
     * shifted right by the bar height times the arctangent term, truncated to int. The path is
     * left open because filling closes it. The parameters shadow the fields of the same names.
     */
    private Path getColorDivPath(int left, int top, int bottom, int colorDivOffset, int progressBarHeight) {
        Path color1Path = new Path();
        color1Path.moveTo(left, bottom);
        color1Path.lineTo(left + colorDivOffset, bottom);
        // 0.6632251157578452 是 38° 的弧度值
        color1Path.lineTo(left + colorDivOffset + (int) (progressBarHeight * Math.atan(0.6632251157578452)), top);
        color1Path.lineTo(left + colorDivOffset + (int) (progressBarHeight * Math.atan(0.6632251157578452)) - colorDivOffset, top);
        return color1Path;
    }

    /**
     * level must not be null: switching on a null enum throws NullPointerException, which would
     * surface during onDraw. The same holds for the three color lookups below.
     */
    private int[] getProgressColors() {
        int progressColors[];
        switch (level) {
            case SERIOUS:
                progressColors = progressSeriousColors;
                break;
            case WARNING:
                progressColors = progressWarningColors;
                break;
            case NORMAL:
                progressColors = progressNormalColors;
                break;
            default:
                progressColors = progressNormalColors;
        }
        return progressColors;
    }

    private int getProgressBorderColor() {
        int color;
        switch (level) {
            case SERIOUS:
                color = progressBorderSeriousColor;
                break;
            case WARNING:
                color = progressBorderWarningColor;
                break;
            case NORMAL:
                color = progressBorderNormalColor;
                break;
            default:
                color = progressBorderNormalColor;
        }
        return color;
    }

    private int getTextColor() {
        int color;
        switch (level) {
            case SERIOUS:
                color = textSeriousColor;
                break;
            case WARNING:
                color = textWarningColor;
                break;
            case NORMAL:
                color = textNormalColor;
                break;
            default:
                color = textNormalColor;
        }
        return color;
    }

    private int getCursorColor() {
        int color;
        switch (level) {
            case SERIOUS:
                color = cursorSeriousColor;
                break;
            case WARNING:
                color = cursorWarningColor;
                break;
            case NORMAL:
                color = cursorNormalColor;
                break;
            default:
                color = cursorNormalColor;
        }
        return color;
    }

    /**
     * Vertical gradient starting at the bar top and spanning progressBarHeight; REPEAT makes the
     * colors cycle past that span. Before the first measure the metrics are 0, so the start sits
     * at the top padding.
     */
    private Shader calculateProgressShader(int colorUp, int colorDown) {
        float x0 = getPaddingStart() + cursorWidth / 2f;
        float y0 = getPaddingTop() + textHeight + cursorHeight + 2 * gap;
        float x1 = x0;
        float y1 = y0 + progressBarHeight;
        return new LinearGradient(x0, y0, x1, y1,
                colorUp, colorDown,
                Shader.TileMode.REPEAT);
    }


    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    private int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 sp at a scale of 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Same rounding: 1 dp at density 2.625 gives 3.125, which truncates to 3 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setUnitStrFormat(String unitStrFormat, boolean invalidate) {
        // null keeps the current format, so a missing XML attribute leaves the default in place.
        this.unitStrFormat = unitStrFormat == null ? this.unitStrFormat : unitStrFormat;
        if (invalidate) {
            invalidate();
        }
    }

    public void setUnitStrFormat(String unitStrFormat) {
        setUnitStrFormat(unitStrFormat, true);
    }

    /**
     * Declaration order matches the XML integers that setLevel(int) maps: 0, 1 and 2.
     */
    public static enum ResultLevel {
        /**
         * 正常
         */
        NORMAL,
        /**
         * 警告
         */
        WARNING,
        /**
         * 危险
         */
        SERIOUS
    }

    /**
     * Clamps progress to 0..100 and sets the value and level together. With animation, the fill
     * restarts from 0 and climbs to the target; without it, drawProgress jumps straight there.
     */
    public void setProgress(int progress, float showValue, ResultLevel level, boolean byAnimation) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
        this.value = showValue;
        this.level = level;

        if (byAnimation) {
            drawProgress = 0;
            sendAnimationMsg();
        } else {
            drawProgress = this.progress;
            invalidate();
        }
    }


    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    /**
     * Sets the target and the drawn progress at once, never animating. getProgress returns this
     * clamped target, not the drawn value.
     */
    public void setProgress(int progress, boolean invalidate) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
        drawProgress = this.progress;
        if (invalidate) {
            invalidate();
        }
    }

    public void setShowValue(float showValue) {
        setShowValue(showValue, true);
    }

    public void setShowValue(float showValue, boolean invalidate) {
        this.value = showValue;
        if (invalidate) {
            invalidate();
        }
    }

    public void setLevel(ResultLevel level) {
        this.level = level;
        invalidate();
    }

    /**
     * Maps the XML integer to a level. It does not redraw, since it runs only from init.
     */
    private void setLevel(int level) {
        switch (level) {
            case 1:
                this.level = ResultLevel.WARNING;
                break;
            case 2:
                this.level = ResultLevel.SERIOUS;
                break;
            default:
                this.level = ResultLevel.NORMAL;
        }
    }

    /**
     * Setters of this two-argument form store the value and redraw only when invalidate is true,
     * which lets init apply many values without repeated redraws.
     */
    public void setCornerRadius(int cornerRadius, boolean invalidate) {
        this.cornerRadius = cornerRadius;
        if (invalidate) {
            invalidate();
        }
    }

    public void setCornerRadius(int cornerRadius) {
        setCornerRadius(cornerRadius, true);
    }

    public void setProgressBorderWidth(int progressBorderWidth, boolean invalidate) {
        this.progressBorderWidth = progressBorderWidth;
        if (invalidate) {
            invalidate();
        }
    }

    public void setProgressBorderWidth(int progressBorderWidth) {
        setProgressBorderWidth(progressBorderWidth, true);
    }

    public int getProgress() {
        return progress;
    }

    public void setStandardAreaEnd(int standardAreaEnd, boolean invalidate) {
        this.standardAreaEnd = standardAreaEnd;
        if (invalidate) {
            invalidate();
        }
    }

    public void setStandardAreaEnd(int standardAreaEnd) {
        setStandardAreaEnd(standardAreaEnd, true);
    }

    public void setStandardAreaStart(int standardAreaStart, boolean invalidate) {
        this.standardAreaStart = standardAreaStart;
        if (invalidate) {
            invalidate();
        }
    }

    public void setStandardAreaStart(int standardAreaStart) {
        setStandardAreaStart(standardAreaStart, true);
    }

    /**
     * The paint is null while init runs; the size is then kept only in the field and applied when
     * the paint is created.
     */
    public void setStandardAreaTextSize(int standardAreaTextSize, boolean invalidate) {
        this.standardAreaTextSize = standardAreaTextSize;
        if (standardAreaPaint != null) {
            standardAreaPaint.setTextSize(standardAreaTextSize);
        }
        if (invalidate) {
            invalidate();
        }
    }

    public void setStandardAreaTextSize(int standardAreaTextSize) {
        setStandardAreaTextSize(standardAreaTextSize, true);
    }

    public void setStandardAreaText(String standardAreaText, boolean invalidate) {
        this.standardAreaText = standardAreaText == null ? this.standardAreaText : standardAreaText;
        if (invalidate) {
            invalidate();
        }
    }

    public void setStandardAreaText(String standardAreaText) {
        setStandardAreaText(standardAreaText, true);
    }

    /**
     * Same null handling as setStandardAreaTextSize, with the color applied when the paint is
     * created.
     */
    public void setStandardAreaColor(int standardAreaColor, boolean invalidate) {
        this.standardAreaColor = standardAreaColor;
        if (standardAreaPaint != null) {
            standardAreaPaint.setColor(standardAreaColor);
        }
        if (invalidate) {
            invalidate();
        }
    }

    public void setStandardAreaColor(int standardAreaColor) {
        setStandardAreaColor(standardAreaColor, true);
    }

    /**
     * Only invalidates; the measured height keeps its old value until the next layout pass.
     */
    public void setStandardAreaHeight(int standardAreaHeight, boolean invalidate) {
        this.standardAreaHeight = standardAreaHeight;
        if (invalidate) {
            invalidate();
        }
    }

    public void setStandardAreaHeight(int standardAreaHeight) {
        setStandardAreaHeight(standardAreaHeight, true);
    }

    public void setCursorSeriousColor(int cursorSeriousColor, boolean invalidate) {
        this.cursorSeriousColor = cursorSeriousColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setCursorSeriousColor(int cursorSeriousColor) {
        setCursorSeriousColor(cursorSeriousColor, true);
    }

    public void setCursorWarningColor(int cursorWarningColor, boolean invalidate) {
        this.cursorWarningColor = cursorWarningColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setCursorWarningColor(int cursorWarningColor) {
        setCursorWarningColor(cursorWarningColor, true);
    }

    public void setCursorNormalColor(int cursorNormalColor, boolean invalidate) {
        this.cursorNormalColor = cursorNormalColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setCursorNormalColor(int cursorNormalColor) {
        setCursorNormalColor(cursorNormalColor, true);
    }

    /**
     * cursorHeight is recomputed only in onMeasure, so after a width change the pointer height
     * lags until the next measure.
     */
    public void setCursorWidth(int cursorWidth, boolean invalidate) {
        this.cursorWidth = cursorWidth;
        if (invalidate) {
            invalidate();
        }
    }

    public void setCursorWidth(int cursorWidth) {
        setCursorWidth(cursorWidth, true);
    }

    public void setTextWarningColor(int textWarningColor, boolean invalidate) {
        this.textWarningColor = textWarningColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setTextWarningColor(int textWarningColor) {
        setTextWarningColor(textWarningColor, true);
    }

    public void setTextNormalColor(int textNormalColor, boolean invalidate) {
        this.textNormalColor = textNormalColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setTextNormalColor(int textNormalColor) {
        setTextNormalColor(textNormalColor, true);
    }

    /**
     * Stored as given, without the length check that the one-argument form makes; drawProgress
     * reads indices 0 and 1.
     */
    public void setColorDivOffset(int[] colorDivOffset, boolean invalidate) {
        this.colorDivOffset = colorDivOffset;
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * null, or any length other than 2, is ignored.
     */
    public void setColorDivOffset(int[] colorDivOffset) {
        if (colorDivOffset != null) {
            if (colorDivOffset.length != 2) {
                return;
            }
            setColorDivOffset(colorDivOffset, true);
        }
    }

    /**
     * A null array, or one whose length is not 4, is ignored. Otherwise the array is kept by
     * reference, so later edits to it show on the next draw.
     */
    public void setProgressSeriousColors(int[] progressSeriousColors, boolean invalidate) {
        if (progressSeriousColors != null) {
            if (progressSeriousColors.length != 4) {
                return;
            }
            this.progressSeriousColors = progressSeriousColors;
            if (invalidate) {
                invalidate();
            }
        }
    }

    public void setProgressSeriousColors(int[] progressSeriousColors) {
        setProgressSeriousColors(progressSeriousColors, true);
    }

    public void setProgressWarningColors(int[] progressWarningColors, boolean invalidate) {
        if (progressWarningColors != null) {
            if (progressWarningColors.length != 4) {
                return;
            }
            this.progressWarningColors = progressWarningColors;
            if (invalidate) {
                invalidate();
            }
        }
    }

    public void setProgressWarningColors(int[] progressWarningColors) {
        setProgressWarningColors(progressWarningColors, true);
    }

    public void setProgressNormalColors(int[] progressNormalColors, boolean invalidate) {
        if (progressNormalColors != null) {
            if (progressNormalColors.length != 4) {
                return;
            }
            this.progressNormalColors = progressNormalColors;
            if (invalidate) {
                invalidate();
            }
        }
    }

    public void setProgressNormalColors(int[] progressNormalColors) {
        setProgressNormalColors(progressNormalColors, true);
    }

    /**
     * Rebuilds the background gradient immediately, because onSizeChanged does so only on resize.
     * During init the paint is null, and the gradient waits for onSizeChanged.
     */
    public void setProgressBgColorDown(int progressBgColorDown, boolean invalidate) {
        this.progressBgColorDown = progressBgColorDown;
        if (progressBgPaint != null) {
            progressBgPaint.setShader(calculateProgressShader(progressBgColorUp, progressBgColorDown));
        }
        if (invalidate) {
            invalidate();
        }
    }

    public void setProgressBgColorDown(int progressBgColorDown) {
        setProgressBgColorDown(progressBgColorDown, true);
    }

    public void setProgressBgColorUp(int progressBgColorUp, boolean invalidate) {
        this.progressBgColorUp = progressBgColorUp;
        if (progressBgPaint != null) {
            progressBgPaint.setShader(calculateProgressShader(progressBgColorUp, progressBgColorDown));
        }
        if (invalidate) {
            invalidate();
        }
    }

    public void setProgressBgColorUp(int progressBgColorUp) {
        setProgressBgColorUp(progressBgColorUp, true);
    }

    /**
     * Only invalidates. With an exact height, onMeasure replaces this value on the next measure;
     * with wrap_content, the view height follows it only after a layout pass.
     */
    public void setProgressBarHeight(int progressBarHeight, boolean invalidate) {
        this.progressBarHeight = progressBarHeight;
        if (invalidate) {
            invalidate();
        }
    }

    public void setProgressBarHeight(int progressBarHeight) {
        setProgressBarHeight(progressBarHeight, true);
    }

    public void setProgressBorderSeriousColor(int progressBorderSeriousColor, boolean invalidate) {
        this.progressBorderSeriousColor = progressBorderSeriousColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setProgressBorderSeriousColor(int progressBorderSeriousColor) {
        setProgressBorderSeriousColor(progressBorderSeriousColor, true);
    }

    public void setProgressBorderWarningColor(int progressBorderWarningColor, boolean invalidate) {
        this.progressBorderWarningColor = progressBorderWarningColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setProgressBorderWarningColor(int progressBorderWarningColor) {
        setProgressBorderWarningColor(progressBorderWarningColor, true);
    }

    public void setProgressBorderNormalColor(int progressBorderNormalColor, boolean invalidate) {
        this.progressBorderNormalColor = progressBorderNormalColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setProgressBorderNormalColor(int progressBorderNormalColor) {
        setProgressBorderNormalColor(progressBorderNormalColor, true);
    }

    public void setTextSeriousColor(int textSeriousColor, boolean invalidate) {
        this.textSeriousColor = textSeriousColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setTextSeriousColor(int textSeriousColor) {
        setTextSeriousColor(textSeriousColor, true);
    }
}
