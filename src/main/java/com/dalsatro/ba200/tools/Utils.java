/*
 * Static helpers for the battery tester's screens. They show toasts and waiting or Bluetooth
 * dialogs, and they draw views into one stacked bitmap that is saved as a JPEG in the external
 * storage ba200 folder and offered to the share screen. They also build upload beans from test
 * results, format readings with their units, and grade readings into ResultType levels shown on
 * StripeProgress bars. A reading is graded by a calculate...ResultType method that feeds its
 * thresholds to calculateResultTypeInt; translateType then maps the ResultType to a bar level, and
 * calculateProgress maps the raw value to a bar position out of 100. share only passes file paths
 * in the same folder that viewToBitmap writes to, so the names given to both must match. Shared
 * state lives only in BLEUtil, AutoConnectManager and MainActivity.currentBattery, and is read
 * through them.
 */
package com.dalsatro.ba200.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatro.ba200.MainActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.ShareActivity;
import com.dalsatro.ba200.battery_detect.BatterySettingDialog;
import com.dalsatro.ba200.bean.BATestInfo;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.bean.JIS;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.bean.UploadBatteryTestResultBean;
import com.dalsatro.ba200.blelist.BluetoothListDialog;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.customview.CustomerDialog;
import com.dalsatro.ba200.customview.GifView;
import com.dalsatro.ba200.customview.StripeProgress;
import com.dalsatro.legendcommon.bluetooth.AutoConnectManager;
import com.dalsatro.legendcommon.entity.TestDataBean;
import com.dalsatro.legendcommon.entity.TestResultBean;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Holds only static members, so every helper is called on the class and keeps no state of its own
 * between calls.
 */
public final class Utils {
    private static final String TAG = "Utils";
    /**
     * Log tag used by logI, separate from TAG, which the bitmap and file helpers use.
     */
    private static final String DEFAULT_TAG = "home-test";
    /**
     * Compile-time switch for logI; while it is true, every logI call reaches Log.i.
     */
    private static final boolean PRINT_LOG_I = true;


    /**
     * show {@link Toast#LENGTH_SHORT} toast.
     * @param activity Activity
     * @param msg show string.
     */
    public static void showToast(Activity activity, String msg) {
        // -100 is the private overload's marker for a short toast, so this public form always
        // shows Toast.LENGTH_SHORT.
        showToast(activity, msg, -100);
    }

    private static void showToast(Activity activity, String msg, int duration) {
        // An empty message or a null activity shows nothing and raises no error.
        if (!StringUtils.isEmpty(msg) && activity != null) {
            Toast toast = Toast.makeText(activity,
                    msg,
                    duration == -100 ?
                            Toast.LENGTH_SHORT : Toast.LENGTH_LONG
            );
            toast.show();
        }
    }

    public static void logI(String msg) {
        if (PRINT_LOG_I) {
            Log.i(DEFAULT_TAG, msg);
        }
    }

    /**
     * 依手機解析度從 dp 的單位 轉成為 px(pixel)
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // density is the number of pixels per dp on this screen, for example 2.0 on a screen twice
        // the baseline density.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 檢查文件名的附檔名，若無則返回原檔名。
     *
     * @param filename
     * @return
     */
    public static String getExtensionName(String filename) {
        // A null or empty name skips the search and is returned unchanged.
        if ((filename != null && (filename.length() > 0))) {
            int dot = filename.lastIndexOf('.');
            // The dot must exist and must not be the last character: "archive.tar.gz" gives "gz",
            // ".bashrc" gives "bashrc", and "name." comes back whole.
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }


    /**
     * Scales the bitmap to imageWidth while keeping its aspect ratio, then keeps only the top
     * imageHeight rows; a 200x400 input with 100x150 asked for becomes 100x200 and then 100x150.
     */
    public static Bitmap cropStart(Bitmap bm, int imageWidth, int imageHeight) {
        //裁剪, 如果不做裁剪, 图像会被缩放会拉伸
        Bitmap scaledImage = bm;
        Bitmap cropedImage = null;
        float scaleFactor = (float) bm.getWidth() / (float) imageWidth;

        // At a factor of exactly 1 the input already has the target width and is used without
        // copying.
        if (scaleFactor != 1) {
            // The height is divided by the same factor as the width, so the picture is not
            // stretched.
            int scaleHeight = (int) (bm.getHeight() / scaleFactor);
            scaledImage = Bitmap.createScaledBitmap(bm, imageWidth, scaleHeight, false);
        }

        // A scaled image no taller than imageHeight is returned as is, so the result can be
        // shorter than requested but never taller.
        if (scaledImage.getHeight() > imageHeight) {
            cropedImage = Bitmap.createBitmap(scaledImage, 0, 0, imageWidth, imageHeight);
        } else {
            cropedImage = scaledImage;
        }
        // The input bitmap is recycled unless it is itself returned, so callers must use only the
        // returned bitmap after this call.
        if (cropedImage != bm) {
            bm.recycle();
        }
        return cropedImage;
    }

    /**
     * 图片上生成文字
     *
     * @param width
     * @param height
     * @param size
     * @return
     */
    public static Bitmap createImageText(String str, int width, int height, float size, int textColor, int bgColor) {

        // Text is drawn in upper case, so the label always shows capitals whatever case is passed.
        String text = str.toUpperCase();
        // 创建一个空的BitMap
        Bitmap newBitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);

        // Fills the whole bitmap with bgColor before the text is drawn on top.
        newCanvas.drawColor(bgColor);

        // 创建画笔
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        mPaint.setTextSize(size);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setColor(textColor);

        // The horizontal advance of "H" stands in for the capital height when the text is centred
        // vertically.
        float textHeight = mPaint.measureText("H");
        float textWidth = mPaint.measureText(text);

        // drawText places the baseline at y, so putting it half an "H" below the middle centres
        // capital letters; x is offset by half the measured width to centre horizontally.
        newCanvas.drawText(text, width / 2f - textWidth / 2f, height / 2f + textHeight / 2f, mPaint);
        newCanvas.save(Canvas.ALL_SAVE_FLAG);
        newCanvas.restore();
        return newBitmap;
    }

    /**
     * Returns null for a null view or one with zero width or height, such as a view that has not
     * been laid out yet.
     */
    private static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = null;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            //实例化bitmap
            Log.d(TAG, "图片的宽: " + view.getWidth() + " 高：" + view.getHeight());
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            //将View中的内容绘制到bitmap对应的画布上
            view.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Copies the view's drawing cache into a new bitmap, then recycles the cache bitmap and turns
     * the cache off, so callers must hold only the returned copy.
     */
    public static Bitmap getViewCacheBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache(true);
        // The copy is made before the recycle below, because a recycled bitmap can no longer be
        // drawn.
        Bitmap bmp = duplicateBitmap(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        view.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * 克隆图片资源
     *
     * @param bmpSrc Bitmap 原始图片
     */
    public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
        if (null == bmpSrc) {
            return null;
        }

        //bitmap宽高
        int bmpSrcWidth = bmpSrc.getWidth();
        int bmpSrcHeight = bmpSrc.getHeight();

        Bitmap bmpDest = null;
        bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight, Bitmap.Config.ARGB_8888);
        if (null != bmpDest) {
            Canvas canvas = new Canvas(bmpDest);
            // The same rectangle serves as source and destination, so pixels are copied one to one
            // without scaling.
            Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
            canvas.drawBitmap(bmpSrc, rect, rect, null);
        }
        return bmpDest;
    }

    /**
     * 合成图片  从上到下合并
     *
     * @param bitmap1 上面的图片
     * @param bitmap2 下面的的图片
     */
    private static Bitmap combineBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        //如果全为空则返回
        // A missing lower picture (a view with no size) leaves the upper one as it is.
        Bitmap bmpDest = bitmap2 == null ? bitmap1 : null;
        if (bitmap1 != null && bitmap2 != null) {

            //合成后的图片的宽取两个图片中较大的一个，高取两个图片的高的和
            int width = bitmap1.getWidth() >= bitmap2.getWidth() ? bitmap1.getWidth() : bitmap2.getWidth();
            int height = bitmap1.getHeight() + bitmap2.getHeight();

            bmpDest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            //创建一个新的Canvas
            if (null != bmpDest) {
                Canvas canvas = new Canvas(bmpDest);
                canvas.drawBitmap(bitmap1, 0, 0, null);
                // The lower picture starts at the upper one's height, and both are drawn from x =
                // 0, so the narrower one is left-aligned and the rest of its row stays unpainted.
                canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight(), null);
            }
        }
        return bmpDest;
    }

    /*关闭键盘事件*/
    public static void closeKeyBroad(Context context, View view) {
        // A null view is ignored, because the keyboard is hidden through that view's window token.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /*判断网络是否可用*/
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked, so a connected but inactive network still counts as
        // unavailable.
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if ((info != null) && info.isAvailable())
            return true;
        return false;
    }

    /**
     * Returns the shown dialog so the caller can later pass it to closeWaitDialog; a touch outside
     * the dialog also cancels it.
     */
    public static Dialog showWaitingDialog(Context context, String message) {
        Dialog waitDialog = new Dialog(context, R.style.WaitingDialogStyle);
        waitDialog.setContentView(R.layout.waiting_dialog_layout);
        TextView tv = (TextView) waitDialog.findViewById(R.id.content_tv);
        tv.setText(message);
        waitDialog.setCanceledOnTouchOutside(true);
        waitDialog.show();
        return waitDialog;
    }

    /**
     * Same as showWaitingDialog, but its layout also holds a GifView that plays the given movie
     * resource next to the message.
     */
    public static Dialog showWaitingClampDialog(Context context, int moviedId, String message) {
        Dialog waitDialog = new Dialog(context, R.style.WaitingDialogStyle);
        waitDialog.setContentView(R.layout.waiting_clamp_dialog_layout);
        TextView tv = (TextView) waitDialog.findViewById(R.id.content_tv);
        GifView gv = (GifView) waitDialog.findViewById(R.id.gif_view);
        gv.setMovieResource(moviedId);
        tv.setText(message);
        waitDialog.setCanceledOnTouchOutside(true);
        waitDialog.show();
        return waitDialog;
    }

    /**
     * Every exception from dismiss is caught and ignored, including the NullPointerException
     * raised for a null dialog, so this can be called at any time.
     */
    public static void closeWaitDialog(Dialog waitDialog) {
        try {
            waitDialog.dismiss();
        } catch (Exception e) {

        }
    }
    //将要转换的数字输出成为两位小数

    /**
     * 使用DecimalFormat要注意，
     * 有逗号分割的那种*
     *
     * @param data
     * @return
     */
    public static String formatTwoDecimals(float data) {
        // "#" drops a zero integer part, so 0.5f gives ".50" and 3f gives "3.00"; the decimal
        // separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(data);
    }

    /**
     * 使用DecimalFormat要注意，
     * 有逗号分割的那种*
     *
     * @param data
     * @return
     */
    public static String formatOneDecimal(float data) {
        // As formatTwoDecimals with one digit: 3f gives "3.0" and 0.5f gives ".5".
        DecimalFormat df = new DecimalFormat("#.0");
        return df.format(data);
    }

    /**
     * 使用DecimalFormat要注意，
     * 有逗号分割的那种*
     *
     * @param data
     * @return
     */
    public static String formatDecimals(int decimalPoint, float data) {
        // Builds the pattern "#" followed by a dot and decimalPoint zeros: 3 gives "#.000", so
        // 1.5f becomes "1.500".
        String dot = "";
        for (int i = 0; i < decimalPoint; i++) {
            // The dot is added only before the first zero, so a decimalPoint of 0 or less leaves
            // the pattern "#" and rounds to a whole number.
            if (i == 0) {
                dot += ".";
            }
            dot += "0";
        }
        DecimalFormat df = new DecimalFormat("#" + dot);
        return df.format(data);
    }

    public static String getAppVersionName(Context context) {
        // Stays "Unknown" if the package cannot be found; otherwise it is whatever versionName
        // holds.
        String versionName = "Unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);

            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns false when Bluetooth is already on; otherwise it shows a prompt and returns true,
     * and the prompt's button turns Bluetooth on and closes it.
     */
    public static boolean showBluetoothConnectDialog(Context context) {
        if (BLEUtil.getInstance(context).isBluetoothOpen()) {
            return false;
        } else {
            CustomerDialog customerDialog = new CustomerDialog(context);
            customerDialog.show();
            customerDialog.setContent(context.getString(R.string.ble_open_tip));
            customerDialog.setClickCallBack(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BLEUtil.getInstance(context).openBluetooth();
                    customerDialog.dismiss();
                }
            });
            return true;
        }
    }

    /**
     * Shows the disconnect confirmation with an entry animation, and each button plays an exit
     * animation that closes the dialog when it ends.
     */
    public static void disconnectBluetooth(final Context context) {
        final Dialog dg = new Dialog(context, R.style.DisconnectBluetoothDialogStyle);

        dg.setContentView(R.layout.disconnect_bluetooth_dialog_layout);
        TextView tv = (TextView) dg.findViewById(R.id.content_tv);
        View confirmBT = dg.findViewById(R.id.confirm_bt);
        View cancelBT = dg.findViewById(R.id.cancel_bt);

        tv.setText(R.string.disConnect_bluetooth);
        // The anonymous listener keeps the dialog and its preloaded exit animation in fields set
        // by setData, which runs once while the listener is being created.
        confirmBT.setOnClickListener(new View.OnClickListener() {
            Dialog dialog;
            Animation an;

            View.OnClickListener setData(Dialog dg) {
                this.dialog = dg;
                an = AnimationUtils.loadAnimation(context, R.anim.out_to_small);
                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Dismissal waits for the end of the exit animation, so the dialog stays
                        // visible while it shrinks.
                        dialog.dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                return this;
            }

            @Override
            public void onClick(View v) {
                // Disconnects first and stops auto-connect too, so the device is not reconnected
                // automatically after the user asked to disconnect.
                BLEUtil.getInstance(context).disConnect();
                AutoConnectManager.getInstance(context).stopAutoConnect(context);
                dialog.findViewById(R.id.root).startAnimation(an);
            }
        }.setData(dg));
        // The cancel button loads its own copy of the exit animation and only closes the dialog,
        // leaving the connection as it is.
        cancelBT.setOnClickListener(new View.OnClickListener() {
            Dialog dialog;
            Animation an;

            View.OnClickListener setData(Dialog dg) {
                this.dialog = dg;
                an = AnimationUtils.loadAnimation(context, R.anim.out_to_small);
                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                return this;
            }

            @Override
            public void onClick(View v) {

                dialog.findViewById(R.id.root).startAnimation(an);
            }
        }.setData(dg));
        dg.show();
        // The entry animation starts after show(), when the dialog's root view is on screen.
        Animation an = AnimationUtils.loadAnimation(context, R.anim.in_from_large);
        dg.findViewById(R.id.root).startAnimation(an);
    }


    /**
     * A null bean means no battery has been set up: a prompt is shown and true is returned; for a
     * non-null bean nothing is shown and false is returned.
     */
    public static boolean showIfCreateBatteryDialog(Activity ac, BatteryInformationBean bean, BatterySettingDialog.BatterySettingDialogListener listener) {
        if (bean == null) {
            CustomerDialog customerDialog = new CustomerDialog(ac);
            customerDialog.show();
            customerDialog.setContent(ac.getString(R.string.battery_create_tip));
            customerDialog.setClickCallBack(new View.OnClickListener() {

                private Activity ac;
                private Dialog dg;
                private BatterySettingDialog.BatterySettingDialogListener listener;

                private View.OnClickListener setData(Dialog dg, Activity ac, BatterySettingDialog.BatterySettingDialogListener listener) {
                    this.dg = dg;
                    this.ac = ac;
                    this.listener = listener;
                    return this;
                }

                @Override
                public void onClick(View v) {
                    // This local dg is a new BatterySettingDialog opened with a null argument and
                    // the caller's listener; this.dg below is the prompt that gets closed.
                    BatterySettingDialog dg = new BatterySettingDialog(ac, null);
                    dg.setListener(listener);
                    dg.show();
                    this.dg.dismiss();
                }
            }.setData(customerDialog, ac, listener));
            return true;
        }
        return false;
    }

    /**
     * The list dialog is registered with BLEUtil as a connection listener so it can follow
     * connection changes while it is open.
     */
    public static void showBluetoothList(final Activity activity, final BluetoothListDialog.SelectListener listener) {
        BluetoothListDialog dg = new BluetoothListDialog(activity);
        dg.show();
        BLEUtil.getInstance(dg.getContext()).addOnConnectedListener(dg);
        // If a device is connected, its address is preselected in the list.
        if (BLEUtil.getInstance(activity).getConnectedDevice() != null) {
            dg.setSelectMac(BLEUtil.getInstance(activity).getConnectedDevice().getAddress());
        }
        dg.setListener(listener);
    }


    /**
     * Tells the user that no device is connected, and its button opens the Bluetooth list with the
     * same selection listener and closes the prompt.
     */
    public static void showDeviceConnect(final Activity activity, final BluetoothListDialog.SelectListener listener) {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.show();
        customerDialog.setContent(activity.getString(R.string.no_device_connected));
        customerDialog.setClickCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBluetoothList(activity, listener);
                customerDialog.dismiss();
            }
        });
    }

    /**
     * Wraps a test result with the current time in epoch milliseconds, a type code and the battery
     * details, ready for upload.
     */
    public static TestDataBean createUploadTestData(TestResultBean testResultBean) {
        TestDataBean testDataBean = new TestDataBean();
        testDataBean.setTestTime("" + System.currentTimeMillis());
        // The type code is "1" for UploadBatteryTestResultBean, "2" for StartTestResultBean and
        // "3" for RechargingTestResultBean; any other subclass leaves it unset.
        if (testResultBean instanceof UploadBatteryTestResultBean) {
            testDataBean.setTestType("1");
        } else if (testResultBean instanceof StartTestResultBean) {
            testDataBean.setTestType("2");
        } else if (testResultBean instanceof RechargingTestResultBean) {
            testDataBean.setTestType("3");
        }
        // Reads the static MainActivity.currentBattery, which must be set before this is called or
        // the getters below throw a NullPointerException.
        BatteryInformationBean battery = MainActivity.currentBattery;
        BATestInfo batTestInfo = new BATestInfo();
        batTestInfo.setBaType(battery.getBatteryType().getTypeCode());
        batTestInfo.setRatingSys(battery.getBatterySys().getValue());
        batTestInfo.setRatingCap(battery.getCapacity());
        batTestInfo.setTestEnv(battery.getBatteryLocale());
        batTestInfo.setVehicleType(battery.getCarType());
        testDataBean.setTestInfo(batTestInfo);
        testDataBean.setTestResult(testResultBean);
        return testDataBean;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100; JPEG keeps no alpha channel, and a null bitmap
     * writes nothing.
     */
    public static void saveBitmapToSd(Bitmap bm, String fullFileName) {
        if (bm == null) {
            return;
        }

        FileOutputStream fos = null;
        File file = new File(fullFileName);
        try {
            // The result only reaches the log; the stream below opens the file whether or not it
            // already existed.
            boolean fileB = file.createNewFile();
            Log.d(TAG, "创建新的图片: "+fileB);
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the file handle is released on both success and failure.
            if (fos != null) closeStream(fos);
        }
    }

    /**
     * Null streams are skipped and an IOException on close is ignored.
     */
    public static void closeStream(Closeable stream) {
        {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Stacks the views top to bottom into one bitmap, saves it as picName in the ba200 folder and
     * returns the same bitmap.
     */
    public static Bitmap viewToBitmap(String picName, View[] view, List<View> hideView) {
        String picture = Environment.getExternalStorageDirectory() + "/ba200/";
        File dirFile = new File(picture);
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }
        picture = picture + picName;
        File picFile = new File(picture);
        // An older file with the same name is deleted first, so the saved picture is always the
        // newest capture.
        if(picFile.exists()){
            boolean isPicDeleted = picFile.delete();
            Log.d(TAG, "viewToBitmap: 刪除成功  "+isPicDeleted);
        }
        Log.d(TAG, "生成图片的view的个数: " + view.length + " 圖片的名稱：" + picture);
        // Views in hideView are hidden before the capture and shown again after it, in this order,
        // so they are left out of the picture.
        hideView(hideView, false);
        Bitmap bitmap = null;
        for (View v : view) {
            // A view with no size gives null, and the next view then starts the stack, so empty
            // views do not break the stacking.
            if (bitmap == null) {
                bitmap = Utils.getViewBitmap(v);
            } else {
                bitmap = Utils.combineBitmap(bitmap, Utils.getViewBitmap(v));
            }
        }
        hideView(hideView, true);
        Utils.saveBitmapToSd(bitmap, picture);

        return bitmap;
    }


    /**
     * Opens ShareActivity with the text and two paths built in the same ba200 folder used by
     * viewToBitmap, so the names must match files saved there.
     */
    public static void share(Context context, String text, String preViewName, String sharePicName) {
        String picture = Environment.getExternalStorageDirectory() + "/ba200/";
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(ShareActivity.SHARE_TEXT_KEY, text);
        intent.putExtra(ShareActivity.SHARE_PREVIEW_PICTURE_KEY, picture+preViewName);
        intent.putExtra(ShareActivity.SHARE_PICTURE_KEY, picture+sharePicName);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    /**
     * Removes from the caller's list every view that is not visible before hiding, so showing the
     * views again later restores only those that were visible.
     */
    private static void hideView(List<View> hideView, boolean isReappear){
        if(hideView!=null && !hideView.isEmpty()) {
            if(!isReappear) {
                // Walks backwards so removing an element does not shift the indices still to be
                // checked.
                for (int i = hideView.size()-1; i >= 0 ; i--) {
                    if(hideView.get(i).getVisibility() != View.VISIBLE) {
                        hideView.remove(i);
                    }
                }
            }
            for (View v : hideView) {
                if(isReappear) {
                    // The reappear pass makes every view in the list VISIBLE, relying on the
                    // earlier hiding pass having removed views that were hidden to begin with.
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }

        }
    }


    /**
     * Builds "system/rating/location", for example "CCA/600CCA/" followed by the inside or outside
     * text; a null bean gives an empty string.
     */
    public static String getBatteryInfoString(Context context, BatteryInformationBean bean) {
        if (bean == null) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(bean.getBatterySys().name()).append("/");
        // JIS ratings are shown by the name that JIS.parseValue gives for the capacity, with no
        // unit.
        if (bean.getBatterySys() == BatterySys.JIS) {
            sb.append(JIS.parseValue(bean.getCapacity()).getName()).append("/");
        } else if (bean.getBatterySys() == BatterySys.CCA || bean.getBatterySys() == BatterySys.SAE) {
            sb.append(bean.getCapacity()).append("CCA").append("/");
        } else {
            sb.append(bean.getCapacity()).append("A").append("/");
        }
        // A locale of 1 selects the inside-battery text; any other value selects the outside text.
        sb.append(bean.getBatteryLocale() == 1 ?
                context.getString(R.string.battery_detect_fragment_inside_battery) : context.getString(R.string.battery_detect_fragment_outside_battery));
        return sb.toString();
    }

    /**
     * 获取额定数值
     *
     * @param bean
     * @return
     */
    public static String getRatedCCA(BatteryInformationBean bean) {
        // A null bean gives null here, unlike getBatteryInfoString, which returns an empty string.
        if (bean == null) return null;
        if (bean.getBatterySys() == BatterySys.JIS) {
            return JIS.parseValue(bean.getCapacity()).getName();
        } else if (bean.getBatterySys() == BatterySys.CCA || bean.getBatterySys() == BatterySys.SAE) {
            return bean.getCapacity() + "CCA";
        } else {
            return bean.getCapacity() + "A";
        }
    }

    /**
     * 获取实测数值
     */
    public static String getMeasuredCCA(BatteryInformationBean bean, BatteryTestResultBean batteryTestResultBean) {
        if (bean == null || batteryTestResultBean == null) return null;
        // JIS readings carry no unit, while CCA and SAE add "CCA" and every other system adds "A".
        if (bean.getBatterySys() == BatterySys.JIS) {
            return batteryTestResultBean.getElectricity() + "";
        } else if (bean.getBatterySys() == BatterySys.CCA || bean.getBatterySys() == BatterySys.SAE) {
            return batteryTestResultBean.getElectricity() + "CCA";
        } else {
            return batteryTestResultBean.getElectricity() + "A";
        }
    }

    /**
     * 获取实测数值
     *
     * @param bean
     * @return
     */
    public static String getMeasuredCCA(BatteryInformationBean bean, float electricity) {
        if (bean == null) return null;
        if (bean.getBatterySys() == BatterySys.JIS) {
            // The float is turned into text by string concatenation, so 450f gives "450.0A" for an
            // amp-rated system.
            return electricity + "";
        } else if (bean.getBatterySys() == BatterySys.CCA || bean.getBatterySys() == BatterySys.SAE) {
            return electricity + "CCA";
        } else {
            return electricity + "A";
        }
    }

    public static String getBatteryElectricity(BatteryTestResultBean data) {
        if (data == null) {
            return "";
        }
        BatteryInformationBean battery = data.getBatteryInformationBean();
        if (battery != null && battery.getBatterySys() == BatterySys.JIS) {
            // For JIS the reading is truncated to an int before JIS.parseValue, so the fraction is
            // dropped before the lookup.
            int elec = (int) data.getElectricity();
            return JIS.parseValue(elec).getName();
        } else {
            // A non-JIS system, or a missing battery, returns the raw reading as text.
            return String.valueOf(data.getElectricity());
        }
    }

    public static void setTextViewDrawableEnd(TextView tv, int drawableEnde) {
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height first.
        Drawable navUp = tv.getResources().getDrawable(drawableEnde);
        navUp.setBounds(0, 0, navUp.getMinimumWidth(), navUp.getMinimumHeight());
        // Puts the drawable on the right and clears the left, top and bottom drawables.
        tv.setCompoundDrawables(null, null, navUp, null);
    }

    public static void cleanTextViewDrawable(TextView tv) {
        tv.setCompoundDrawables(null, null, null, null);
    }


    /**
     * A null bean falls back to the amp unit; JIS gives an empty unit, matching getMeasuredCCA.
     */
    public static String getUnit(Context context, BatteryInformationBean bean) {
        String vUnit;
        if (bean == null) {
            vUnit = context.getString(R.string.unit_a);
        } else {
            if (bean.getBatterySys() == BatterySys.JIS) {
                vUnit = "";
            } else if (bean.getBatterySys() == BatterySys.CCA || bean.getBatterySys() == BatterySys.SAE) {
                vUnit = context.getString(R.string.unit_cca);
            } else {
                vUnit = context.getString(R.string.unit_a);
            }
        }
        return vUnit;
    }

    public static void setCCAProgress(com.dalsatro.ba200.customview.StripeProgress progressView, BatteryTestResultBean bean) {
        // A missing result or battery resets the bar to zero instead of drawing a reading.
        if (bean == null || bean.getBatteryInformationBean() == null) {
            setEmptyProgress(progressView);
            return;
        }
        BatteryInformationBean battery = bean.getBatteryInformationBean();
        if (battery != null) {
            if (battery.getBatterySys() == BatterySys.JIS) {
                // For JIS the format text is the JIS name itself, with no value placeholder.
                progressView.setUnitStrFormat(JIS.parseValue((int) bean.getElectricity()).getName(), false);
            } else {
                progressView.setUnitStrFormat("%.0f" + getUnit(progressView.getContext(), battery));
            }
        }
        // The bar's full scale is the battery system's getMax, and the level is always NORMAL for
        // this bar.
        progressView.setProgress(calculateProgress(bean.getElectricity(),
                battery.getBatterySys().getMax(), true, false), bean.getElectricity(), com.dalsatro.ba200.customview.StripeProgress.ResultLevel.NORMAL, true);
    }

    public static void setVolProgress(com.dalsatro.ba200.customview.StripeProgress progressView, ResultType type, BatteryTestResultBean bean) {
        if (bean == null || type == null) {
            setEmptyProgress(progressView);
            return;
        }
        // The format holds a value pattern with two decimals followed by the volt unit text.
        progressView.setUnitStrFormat("%.2f" + progressView.getContext().getString(R.string.unit_v), false);
        // Readings above the maximum are clamped, so the bar stops at its end instead of
        // overflowing.
        progressView.setProgress(calculateProgress(bean.getVoltage(), Constants.BTEST_VOL_NORMAL_MAX_VALUE, true, false),
                bean.getVoltage(),
                translateType(type),
                true);
    }

    /**
     * 获取电池的电压状态level
     *
     * @param result
     * @return
     */
    public static ResultType calculateBatteryVolResultType(float result) {
        // Normal runs from BTEST_VOL_LOW_VALUE up to the maximum plus 1, warning from
        // BTEST_VOL_SEVERE_LOW up to BTEST_VOL_LOW_VALUE, and everything else, including values
        // above the normal range, is severeLow.
        return calculateResultType(result,
                Constants.BTEST_VOL_LOW_VALUE,
                Constants.BTEST_VOL_NORMAL_MAX_VALUE + 1f,
                Constants.BTEST_VOL_SEVERE_LOW,
                Constants.BTEST_VOL_LOW_VALUE);
    }

    public static void setResistanceProgress(com.dalsatro.ba200.customview.StripeProgress progressView, ResultType type, BatteryTestResultBean bean) {
        if (bean == null || type == null) {
            setEmptyProgress(progressView);
            return;
        }
        progressView.setUnitStrFormat("%.2f" + progressView.getContext().getString(R.string.unit_o), false);
        // The bar is scaled to BTEST_VOL_RESIST_BROKEN, so any resistance at or above it fills the
        // bar.
        progressView.setProgress(calculateProgress(bean.getResistance(), Constants.BTEST_VOL_RESIST_BROKEN, true, false),
                bean.getResistance(),
                translateType(type),
                true);
    }

    /**
     * 获取电池的阻值状态level
     *
     * @param result
     * @return
     */
    public static ResultType calculateResistanceResultType(float result) {
        // For resistance, low values are good: readings from 0 up to BTEST_VOL_RESIST_NORMAL are
        // normal, readings from there up to BTEST_VOL_RESIST_BAD are low, and higher or negative
        // readings are severeLow.
        return calculateResultType(result, 0,
                Constants.BTEST_VOL_RESIST_NORMAL,
                Constants.BTEST_VOL_RESIST_NORMAL,
                Constants.BTEST_VOL_RESIST_BAD);
    }

    public static void setSocProgress(com.dalsatro.ba200.customview.StripeProgress progressView, ResultType type, BatteryTestResultBean bean) {
        if (bean == null || type == null) {
            setEmptyProgress(progressView);
            return;
        }
        // "%%" is a literal percent sign, and this bar alone uses the linear scale because
        // twistRange is false.
        progressView.setUnitStrFormat("%.0f%%", false);
        progressView.setProgress(calculateProgress(bean.getSoc(), Constants.BTEST_VOL_QUAN_MAX_GOOD, false, false),
                bean.getSoc(),
                translateType(type),
                true);
    }

    /**
     * 获取电池的电量状态level
     *
     * @param result
     * @return
     */
    public static ResultType calculateSocResultType(float result) {
        // Normal runs from BTEST_VOL_QUAN_MIN_GOOD up to the maximum plus 1, so the maximum itself
        // is still normal; warning runs from BTEST_VOL_QUAN_BAD up to the normal minimum.
        return calculateResultType(result,
                Constants.BTEST_VOL_QUAN_MIN_GOOD,
                Constants.BTEST_VOL_QUAN_MAX_GOOD + 1f,
                Constants.BTEST_VOL_QUAN_BAD,
                Constants.BTEST_VOL_QUAN_MIN_GOOD);
    }

    /**
     * 获取电池的健康状态level
     *
     * @param result
     * @return
     */
    public static ResultType calculateSohResultType(float result) {
        // Built the same way as the charge grade: normal from BTEST_VOL_HEALTH_GOOD up to the
        // maximum plus 1, warning from BTEST_VOL_HEALTH_MIDDLE up to BTEST_VOL_HEALTH_GOOD.
        return calculateResultType(result,
                Constants.BTEST_VOL_HEALTH_GOOD,
                Constants.BTEST_VOL_HEALTH_GOOD_MAX + 1f,
                Constants.BTEST_VOL_HEALTH_MIDDLE,
                Constants.BTEST_VOL_HEALTH_GOOD);
    }

    public static void setStartVolProgress(com.dalsatro.ba200.customview.StripeProgress progressView, ResultType type, StartTestResultBean bean) {
        if (bean == null || type == null) {
            setEmptyProgress(progressView);
            return;
        }
        progressView.setUnitStrFormat("%.2f" + progressView.getContext().getString(R.string.unit_v), false);
        // The normal band's start uses the same scale as the reading, so the marked band lines up
        // with the bar.
        progressView.setStandardAreaStart(calculateProgress(Constants.startup_normal_min_vol,
                Constants.startup_max_vol, true, false), false);
        // The band reaches the end of the bar, so every voltage from the normal minimum up to the
        // maximum falls inside it.
        progressView.setStandardAreaEnd(100, false);
        progressView.setProgress(calculateProgress(bean.getVoltage(), Constants.startup_max_vol, true, false),
                bean.getVoltage(),
                translateType(type),
                true);
    }

    /**
     * 获取充电测试的结果
     *
     * @param status
     * @return
     */
    public static String getChargeTestResult(Context context, int status) {
        // A status other than 0x00 to 0x03 matches no case and returns null.
        String chargeTestResult = null;
        // 测试结果
        switch (status) {
            case 0x00:    // 正常
                chargeTestResult = context.getString(R.string.recharge_normal);
                break;
            case 0x01:    // 过压
                chargeTestResult = context.getString(R.string.recharge_high);
                break;
            case 0x02:
                chargeTestResult = context.getString(R.string.recharge_low);
                break;
            case 0x03:    // 无电压输出
                chargeTestResult = context.getString(R.string.recharge_output);
                break;
        }
        return chargeTestResult;
    }

    /**
     * 获取启动后电压的状态level
     *
     * @param result
     * @return
     */
    public static ResultType calculateStartVolType(float result) {
        // Adding 0.01 makes the upper bound inclusive for readings given to two decimals; readings
        // from 0 up to the normal minimum are low, and negative ones are severeLow.
        return calculateResultType(result,
                Constants.startup_normal_min_vol,
                Constants.startup_normal_max_vol + 0.01f,
                0f,
                Constants.startup_normal_min_vol);
    }

    public static void setNoLoadVolProgress(com.dalsatro.ba200.customview.StripeProgress progressView, ResultType type, RechargingTestResultBean bean) {
        if (bean == null || type == null) {
            setEmptyProgress(progressView);
            return;
        }
        progressView.setUnitStrFormat("%.2f" + progressView.getContext().getString(R.string.unit_v), false);
        // The load bars use the middle-weighted scale, with isMiddleNormal set to true, for both
        // band edges and the reading, so all three line up.
        progressView.setStandardAreaStart(calculateProgress(Constants.LOAD_LOW,
                Constants.LOAD_HIGH_MAX, true, true), false);
        progressView.setStandardAreaEnd(calculateProgress(Constants.LOAD_NORMAL,
                Constants.LOAD_HIGH_MAX, true, true), false);
        progressView.setProgress(calculateProgress(bean.getNoloadVoltage(), Constants.LOAD_HIGH_MAX, true, true),
                bean.getNoloadVoltage(),
                translateType(type),
                true);
    }

    /**
     * 获取无负载电压状态level
     *
     * @param result
     * @return
     */
    public static ResultType calculateNoLoadResultType(float result) {
        // Readings from LOAD_LOW up to LOAD_NORMAL, with LOAD_NORMAL itself included at
        // two-decimal precision, are normal; readings from 0 up to LOAD_LOW are low.
        return calculateResultType(result,
                Constants.LOAD_LOW,
                Constants.LOAD_NORMAL + 0.01f,
                0f,
                Constants.LOAD_LOW);
    }

    /**
     * Same layout as the no-load bar, but it shows the on-load voltage against the same LOAD band.
     */
    public static void setOnLoadVolProgress(com.dalsatro.ba200.customview.StripeProgress progressView, ResultType type, RechargingTestResultBean bean) {
        if (bean == null || type == null) {
            setEmptyProgress(progressView);
            return;
        }
        progressView.setUnitStrFormat("%.2f" + progressView.getContext().getString(R.string.unit_v), false);
        progressView.setStandardAreaStart(calculateProgress(Constants.LOAD_LOW,
                Constants.LOAD_HIGH_MAX, true, true), false);
        progressView.setStandardAreaEnd(calculateProgress(Constants.LOAD_NORMAL,
                Constants.LOAD_HIGH_MAX, true, true), false);
        progressView.setProgress(calculateProgress(bean.getOnloadVoltage(), Constants.LOAD_HIGH_MAX, true, true),
                bean.getOnloadVoltage(),
                translateType(type),
                true);
    }

    /**
     * 获取有载电压状态level
     *
     * @param result
     * @return
     */
    public static ResultType calculateOnLoadResultType(float result) {
        // Same thresholds as calculateNoLoadResultType, so the on-load and no-load voltages are
        // graded alike.
        return calculateResultType(result,
                Constants.LOAD_LOW,
                Constants.LOAD_NORMAL + 0.01f,
                0f,
                Constants.LOAD_LOW);
    }

    public static void setWaveVolProgress(com.dalsatro.ba200.customview.StripeProgress progressView, ResultType type, RechargingTestResultBean bean) {
        if (bean == null || type == null) {
            setEmptyProgress(progressView);
            return;
        }
        // The ripple band runs from the start of the bar up to WAVE_HIGH_MIN on the
        // middle-weighted scale, with the value shown in millivolts.
        progressView.setUnitStrFormat("%.2f" + progressView.getContext().getString(R.string.unit_mv), false);
        progressView.setStandardAreaStart(0, false);
        progressView.setStandardAreaEnd(calculateProgress(Constants.WAVE_HIGH_MIN,
                Constants.WAVE_HIGH_MAX, true, true), false);
        progressView.setProgress(calculateProgress(bean.getRippleVoltage(), Constants.WAVE_HIGH_MAX, true, true),
                bean.getRippleVoltage(),
                translateType(type),
                true);
    }

    /**
     * 获取波纹电压状态 level
     *
     * @param result
     * @return
     */
    public static ResultType calculateWaveVolResultType(float result) {
        return calculateResultType(result,
                0f,
                Constants.WAVE_HIGH_MIN + 1f,
                0f,
                Constants.WAVE_HIGH_MIN + 1f); // TODO: 最大值怎么设置  没有有效值？？？？
    }

    /**
     * Checks two half-open ranges, min inclusive and max exclusive, in order: 0 for normal, 1 for
     * warning, -1 for anything else; where the ranges overlap, normal wins.
     */
    private static int calculateResultTypeInt(float result,
                                              float normalMin,
                                              float normalMax,
                                              float warningMin,
                                              float warningMax) {
        // With normal [12, 13) and warning [11, 12), a reading of 12.5 gives 0, 11.2 gives 1, and
        // 13 or 10 gives -1.
        if (normalMin <= result && result < normalMax) {
            return 0;
        } else if (warningMin <= result && result < warningMax) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 判断电池的状态
     */
    public static ResultType calculateResultType(float result,
                                                 float normalMin,
                                                 float normalMax,
                                                 float warningMin,
                                                 float warningMax) {
        // Maps 0, 1 and -1 to isNormal, low and severeLow; the default branch takes every other
        // value.
        int resultInt = calculateResultTypeInt(result, normalMin, normalMax, warningMin, warningMax);
        ResultType resultType;
        switch (resultInt) {
            case 0:
                resultType = ResultType.isNormal;
                break;
            case 1:
                resultType = ResultType.low;
                break;
            default:
                resultType = ResultType.severeLow;
                break;
        }
        return resultType;
    }

    /**
     * 根据result 的id 设置内容和图标
     *
     * @param type
     * @param view
     * @param resources
     */
    public static void setImageViewContentByResultType(ResultType type, ImageView view, int[] resources) {
        // Does nothing when any argument is null; the image for each level sits at index 0, 1 or
        // 2.
        if (view == null || type == null || resources == null) {
            return;
        }
        switch (type) {
            case isNormal:
                // An array too short for the level leaves the current image in place instead of
                // throwing.
                if (resources.length >= 1) {
                    view.setImageResource(resources[0]);
                }
                break;
            case low:
                if (resources.length >= 2) {
                    view.setImageResource(resources[1]);
                }
                break;
            default:
                if (resources.length >= 3) {
                    view.setImageResource(resources[2]);
                }
                break;
        }
    }

    /**
     * 根据result 的id 设置内容和颜色
     *
     * @param type
     * @param view
     * @param colors
     * @param text
     */
    public static void setTextColorAndContentByResultType(ResultType type, TextView view, int[] colors, String[] text) {
        // colors and text may be null or short; setTextColorAndContent then leaves the colour or
        // the text unchanged.
        if (view == null || type == null) {
            return;
        }
        switch (type) {
            case isNormal:
                setTextColorAndContent(view, colors, text, 0);
                break;
            case low:
                setTextColorAndContent(view, colors, text, 1);
                break;
            default:
                setTextColorAndContent(view, colors, text, 2);
                break;
        }
    }

    private static void setTextColorAndContent(TextView view, int[] colors, String[] text, int index) {
        if (view == null) {
            return;
        }
        // The length check avoids an ArrayIndexOutOfBoundsException when fewer than three entries
        // are passed.
        if (colors != null && colors.length >= index + 1) {
            view.setTextColor(colors[index]);
        }
        if (text != null && text.length >= index + 1) {
            view.setText(text[index]);
        }
    }

    /**
     * 重置progress的颜色和数值
     */
    private static void setEmptyProgress(com.dalsatro.ba200.customview.StripeProgress progressView) {
        // Resets the bar to a plain whole-number format with zero progress and the NORMAL level,
        // used whenever the input is missing.
        progressView.setUnitStrFormat("%.0f", false);
        progressView.setProgress(0, 0, com.dalsatro.ba200.customview.StripeProgress.ResultLevel.NORMAL, false);
    }

    private static com.dalsatro.ba200.customview.StripeProgress.ResultLevel calculateStatueLevel(float result,
                                                                                                float normalMin,
                                                                                                float normalMax,
                                                                                                float warningMin,
                                                                                                float warningMax) {
        int resultInt = calculateResultTypeInt(result, normalMin, normalMax, warningMin, warningMax);
        com.dalsatro.ba200.customview.StripeProgress.ResultLevel level;
        switch (resultInt) {
            case 0:
                level = com.dalsatro.ba200.customview.StripeProgress.ResultLevel.NORMAL;
                break;
            case 1:
                level = com.dalsatro.ba200.customview.StripeProgress.ResultLevel.WARNING;
                break;
            default:
                level = com.dalsatro.ba200.customview.StripeProgress.ResultLevel.SERIOUS;
                break;
        }
        return level;
    }

    /**
     * Maps isNormal to NORMAL and low to WARNING; severeLow and any other value map to SERIOUS,
     * and null gives null.
     */
    public static com.dalsatro.ba200.customview.StripeProgress.ResultLevel translateType(ResultType type) {
        com.dalsatro.ba200.customview.StripeProgress.ResultLevel level;
        if (type == null) {
            return null;
        }
        switch (type) {
            case isNormal:
                level = com.dalsatro.ba200.customview.StripeProgress.ResultLevel.NORMAL;
                break;
            case low:
                level = com.dalsatro.ba200.customview.StripeProgress.ResultLevel.WARNING;
                break;
            case severeLow:
                level = com.dalsatro.ba200.customview.StripeProgress.ResultLevel.SERIOUS;
                break;
            default:
                level = com.dalsatro.ba200.customview.StripeProgress.ResultLevel.SERIOUS;
                break;
        }
        return level;
    }

    /**
     * @param result     数值
     * @param max        最大值
     * @param twistRange true 为不是线性变化
     * @return
     */
    private static int calculateProgress(float result,
                                         float max,
                                         boolean twistRange,
                                         boolean isMiddleNormal) {
        // Readings above max are clamped, so the result never exceeds 100; readings below zero are
        // not clamped.
        if (result > max) {
            result = max;
        }
        if (!twistRange) {
            // Linear form: 90 of a max of 100 gives 90.
            return (int) (result / max * 100);
        } else {
            float width = 100;
            // preResult is the lower 80% of max and normalResult the top 20%; with max 100 these
            // are 80 and 20.
            float preResult = max * 0.8f;//包含正常
            float normalResult = max - preResult;
            float pre = result > preResult ? preResult : result;
            float normal = result > preResult ? (result - preResult) : 0;
            float preUnitLength;
            float normalUnitLength;
            // The middle-weighted form gives the lower part 1/5 of the bar and the top part 4/5;
            // the other form gives 2/5 and 3/5.
            if (isMiddleNormal) {
                preUnitLength = (float) (width / 5d) / preResult;
                normalUnitLength = (float) (width / 5d * 4) / normalResult;
            } else {
                preUnitLength = (float) (width / 5d * 2) / preResult;
                normalUnitLength = (float) (width / 5d * 3) / normalResult;
            }
            float preLength = preUnitLength * pre;
            float normalLength = normal > 0 ? (normal * normalUnitLength) : 0;
            // With max 100 and a reading of 90: the plain twisted form gives 80 × 0.5 + 10 × 3 =
            // 70, and the middle-weighted form gives 80 × 0.25 + 10 × 4 = 60.
            return (int) ((preLength + normalLength) / width * 100);
        }
    }
}
