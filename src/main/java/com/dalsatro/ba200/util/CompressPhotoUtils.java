package com.dalsatro.ba200.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks photos to JPEG copies before they are uploaded. The copies go to the folder that
 * FeedbackActivity deletes after a successful upload.
 */
public class CompressPhotoUtils {

    private static final String COMPRESS_DIR = "mnt/sdcard/贝贝宠/";
    /**
     * Longest side a copy may keep; larger photos are halved until they fit.
     */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Compresses on a worker thread and calls back on the main thread with the copies' paths, in
     * the order given. An empty list gives an empty result. A photo that cannot be read is left
     * out.
     */
    public void CompressPhoto(final Activity activity, final List<String> list, final CompressCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> result = new ArrayList<>();
                File dir = new File(COMPRESS_DIR);
                dir.mkdirs();
                for (int i = 0; i < list.size(); i++) {
                    File out = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
                    if (compress(list.get(i), out)) {
                        result.add(out.getPath());
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.success(result);
                    }
                });
            }
        }).start();
    }

    private boolean compress(String path, File out) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    public interface CompressCallBack {
        void success(List<String> imgList);
    }
}
