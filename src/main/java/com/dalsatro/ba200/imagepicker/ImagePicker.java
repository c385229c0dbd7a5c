package com.dalsatro.ba200.imagepicker;

/**
 * Settings for the next ImageGridActivity. One shared instance: callers set it up before starting
 * the grid, and the grid reads it.
 */
public class ImagePicker {

    private static ImagePicker mInstance;

    private ImageLoader imageLoader;
    private boolean multiMode;
    private boolean showCamera;
    private int selectLimit;
    /**
     * Photos the caller already holds; they count against selectLimit.
     */
    private int hasSelectPicNum;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /**
     * The grid has no crop step, so this setting changes nothing.
     */
    public void setCrop(boolean crop) {
    }

    public int getHasSelectPicNum() {
        return hasSelectPicNum;
    }

    public void setHasSelectPicNum(int hasSelectPicNum) {
        this.hasSelectPicNum = hasSelectPicNum;
    }
}
