package com.dalsatro.ba200.tools;

import android.content.res.Resources;
import android.widget.TextView;

import com.dalsatro.ba200.R;

/**
 * 电压相关测试，电压分3个状态：正常，低，极低
 */
public enum ResultType {
    isNormal, // 正常
    low, // 低于正常值
    severeLow; // 低于正常值且极低

    /**
     * 根据测试值和标准值获取测试结果
     *
     * @param test 测试值
     * @param max 正常最大值
     * @param min 正常最小值
     * @param low 低值
     * @param severeLow 严重低最小值，-1表示不判断
     * @return ResultType
     */
    public static ResultType getType(float test, float max, float min, float low, float severeLow) {
        // Everything at or above min is normal, and max is not consulted. Example with min 13.5,
        // low 12, severeLow 11: 14 is normal, 12.5 and 11.5 are low, and 10 is severeLow.
        ResultType type;
        if (test >= min) {
            type = isNormal;
        } else if (test < min && test >= severeLow || severeLow == -1 || test >= low && test < min) {
            type = ResultType.low;
        } else if (test < severeLow) {
            type = ResultType.severeLow;
        } else {
            // Reached only by NaN, which fails every comparison. Unless severeLow is -1, NaN is
            // reported as normal.
            type = isNormal;
        }
        return type;
    }

    /**
     * 根据测试结果设置TextView的颜色与文字
     *
     * @param resource
     * @param view
     * @param result
     * @param normalMax
     * @param normalMin
     * @param low
     * @param severeLow
     * @param isReverse 是否是反向的（即为正常时显示红色）
     * @param isLeft    是否显示在坐标体系左边（启动低压时，正常时字体需要显示为白色）
     * @param isMiddleNormal 是否只有一个正常标志位，且为中间值（启动低压时，低也视为正常）
     */
    public static void setTextStatus(Resources resource, TextView view, float result, float normalMax, float normalMin, float low, float severeLow, boolean isReverse, boolean isLeft, boolean isMiddleNormal) {
        setTextStatus(resource, view, result, normalMax, normalMin, low, severeLow, isReverse, isLeft, isMiddleNormal, null);
    }

    /**
     * 根据测试结果设置TextView的颜色与文字
     *
     * @param resource
     * @param view
     * @param result
     * @param normalMax
     * @param normalMin
     * @param low
     * @param severeLow
     * @param isReverse 是否是反向的（即为正常时显示红色）
     * @param isLeft    是否显示在坐标体系左边（启动低压时，正常时字体需要显示为白色）
     * @param isMiddleNormal 是否只有一个正常标志位，且为中间值（启动低压时，低也视为正常）
     */
    public static void setTextStatus(Resources resource, TextView view, float result, float normalMax, float normalMin, float low, float severeLow, boolean isReverse, boolean isLeft, boolean isMiddleNormal, String[] texts) {
        ResultType resultType = getType(result, normalMax, normalMin, low, severeLow);
        setTextStatus(resource, view, resultType, isReverse, isLeft, isMiddleNormal, texts);
    }

    /**
     * 根据测试结果设置TextView的颜色
     *
     * @param resource
     * @param view
     * @param resultType
     * @param isReverse 是否是反向的（即为正常时显示红色）
     * @param isLeft    是否显示在坐标体系左边（启动低压时，正常时字体需要显示为白色）
     * @param isMiddleNormal 是否只有一个正常标志位，且为中间值（启动低压时，低也视为正常）
     */
    public static void setTextStatus(Resources resource, TextView view, ResultType resultType, boolean isReverse, boolean isLeft, boolean isMiddleNormal) {
        setTextStatus(resource, view, resultType, isReverse, isLeft, isMiddleNormal, null);
    }

    /**
     * 根据测试结果设置TextView的颜色与文字
     *
     * @param resource
     * @param view
     * @param resultType
     * @param isReverse 是否是反向的（即为正常时显示红色）
     * @param isLeft    是否显示在坐标体系左边（启动低压时，正常时字体需要显示为白色）
     * @param isMiddleNormal 是否只有一个正常标志位，且为中间值（启动低压时，低也视为正常）
     * @param texts 是个长度为4的数组，0-红色状态下的文字描述，1-橙色状态下的文字描述，2-绿色状态下的文字描述，3-显示在左边时的文字描述
     */
    public static void setTextStatus(Resources resource, TextView view, ResultType resultType, boolean isReverse, boolean isLeft, boolean isMiddleNormal, String[] texts) {
        // texts indices: 0 red, 1 orange, 2 green, 3 left-side. A missing entry leaves the current
        // text and changes only the color.
        int color;
        String text = null;
        switch (resultType) {
            case isNormal:
                // isLeft is checked before isMiddleNormal, so a left-side normal value never gets
                // the middle-normal red.
                if(isLeft) {// 启动低压时字体白色
                    color = isReverse ? resource.getColor(R.color.result_color_red) : resource.getColor(R.color.text_font_color);
                    text = getTextForStatus(texts, isReverse ? 0 : 3);
                } else if(isMiddleNormal) {
                    color = resource.getColor(R.color.result_color_red);
                    text = getTextForStatus(texts, 0);
                } else {
                    color = isReverse ? resource.getColor(R.color.result_color_red) : resource.getColor(R.color.result_color_green);
                    text = getTextForStatus(texts, isReverse ? 0 : 2);
                }
                break;
            case low:
                if(isMiddleNormal) {// 启动低压时低也视为正常
                    color = resource.getColor(R.color.result_color_green);
                    text = getTextForStatus(texts, 2);
                } else {
                    color = resource.getColor(R.color.result_color_orange);
                    text = getTextForStatus(texts, 1);
                }
                break;
            case severeLow:
                if(isMiddleNormal) {
                    color = resource.getColor(R.color.result_color_orange);
                    text = getTextForStatus(texts, 1);
                } else {
                    // In reverse mode severeLow is the good state: green, or the plain font color
                    // on the left side.
                    color = isReverse ? (isLeft ? resource.getColor(R.color.text_font_color) : resource.getColor(R.color.result_color_green)) : resource.getColor(R.color.result_color_red);
                    text = getTextForStatus(texts, isReverse ? (isLeft ? 3 : 2) : 0);
                }
                break;
            default:
                color = resource.getColor(R.color.result_color_green);
                text = getTextForStatus(texts, 2);
        }
        view.setTextColor(color);
        if(text != null) {
            view.setText(text);
        }
    }

    /**
     * 根据状态获取文字
     * @param texts
     * @param status
     * @return
     */
    private static String getTextForStatus(String[] texts, int status) {
        String text = null;
        // A null array or an out-of-range index yields null rather than throwing.
        if(texts != null && status >= 0 && status < texts.length) {
            text = texts[status];
        }
        return text;
    }
}
