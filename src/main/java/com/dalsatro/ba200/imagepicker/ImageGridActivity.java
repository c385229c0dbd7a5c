/*
 * onCreate reads the shared ImagePicker settings, works out how many images may still be picked
 * and loads every image path from MediaStore before any layout is set. Taps, the check marks drawn
 * by GridAdapter and the done text all read and change selectedImages, and each exit that carries
 * a selection goes through returnSelection. When the camera tile is shown, grid positions run one
 * ahead of indexes into images, so both onItemClick and getView step back by one. The camera path
 * runs takePicture, then onActivityResult, which reads the file kept in takeImageFile.
 */
package com.dalsatro.ba200.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatro.ba200.BaseActivity;
import com.dalsatro.ba200.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the phone's images, newest first, set up by ImagePicker. With the camera option the
 * first tile takes a new photo. Returns RESULT_CODE_ITEMS with the picked ImageItems under
 * EXTRA_RESULT_ITEMS.
 */
public class ImageGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Sent both when the grid closes at once with no images, without data, and when a selection is
     * returned.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /**
     * Lets onActivityResult tell the camera's reply apart.
     */
    private static final int REQUEST_CAMERA = 1001;

    private ImagePicker imagePicker;
    /**
     * Every image path on the device, newest first; the tiles show these same objects.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * How many may be picked now: the picker's limit less the photos the caller already holds.
     */
    private int limit;
    private TextView backBT;
    private TextView doneTV;
    private GridAdapter adapter;
    /**
     * Set just before the camera starts and read back when it returns.
     */
    private File takeImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        // For example a limit of 9 with 3 photos already held leaves 6; at 0 or below, every add
        // is refused.
        limit = imagePicker.getSelectLimit() - imagePicker.getHasSelectPicNum();
        loadImages();
        // A phone without images answers at once with no data, for which the caller shows its
        // no-photo tip.
        if (images.isEmpty()) {
            setResult(RESULT_CODE_ITEMS);
            finish();
            return;
        }
        setContentView(R.layout.image_grid_activity_layout);
        backBT = (TextView) findViewById(R.id.back_tv);
        backBT.setText(getString(R.string.back));
        backBT.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.image_picker_title);
        doneTV = (TextView) findViewById(R.id.done_tv);
        doneTV.setOnClickListener(this);
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        updateDoneText();
    }

    /**
     * Only the DATA column is read; a null cursor leaves images empty, which onCreate treats as a
     * phone with no images.
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(dataIndex);
                images.add(item);
            }
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the camera tile, grid position 0 is the camera and grid position 3 is images index
        // 2.
        if (imagePicker.isShowCamera()) {
            if (position == 0) {
                takePicture();
                return;
            }
            position--;
        }
        ImageItem item = images.get(position);
        // In single mode the tapped image is returned at once, without the limit check.
        if (!imagePicker.isMultiMode()) {
            selectedImages.add(item);
            returnSelection();
            return;
        }
        // ImageItem does not override equals, so contains and remove match by identity; this works
        // because each tile hands back the same object from images.
        if (selectedImages.contains(item)) {
            selectedImages.remove(item);
        } else if (selectedImages.size() >= limit) {
            Toast.makeText(this, getString(R.string.image_picker_select_limit, limit), Toast.LENGTH_SHORT).show();
        } else {
            selectedImages.add(item);
        }
        // Redraws the tiles so the check boxes follow selectedImages.
        adapter.notifyDataSetChanged();
        updateDoneText();
    }

    /**
     * The camera writes into the app's picture folder; from Android 7 the file is handed over
     * through ImagePickerProvider.
     */
    private void takePicture() {
        if (selectedImages.size() >= limit) {
            Toast.makeText(this, getString(R.string.image_picker_select_limit, limit), Toast.LENGTH_SHORT).show();
            return;
        }
        // The name carries the current time in milliseconds, so each shot gets a new file.
        takeImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        // From Android 7 a file URI handed to another app throws, so a content URI from the
        // FileProvider is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), takeImageFile);
        } else {
            uri = Uri.fromFile(takeImageFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new photo is returned at once together with what is already picked.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            ImageItem item = new ImageItem();
            // The camera wrote straight into takeImageFile, so the path comes from there and not
            // from data.
            item.path = takeImageFile.getAbsolutePath();
            selectedImages.add(item);
            returnSelection();
        }
    }

    private void returnSelection() {
        Intent data = new Intent();
        // ArrayList and ImageItem are both Serializable, so the whole list goes in as one extra.
        data.putExtra(EXTRA_RESULT_ITEMS, selectedImages);
        setResult(RESULT_CODE_ITEMS, data);
        finish();
    }

    private void updateDoneText() {
        // Passes the picked count and the limit as format arguments.
        doneTV.setText(getString(R.string.image_picker_done, selectedImages.size(), limit));
    }

    @Override
    public void onClick(View v) {
        // Back leaves through onBackPressed and sets no result here; done returns the selection
        // even when it is empty.
        if (v == backBT) {
            onBackPressed();
        } else if (v == doneTV) {
            returnSelection();
        }
    }

    private class GridAdapter extends BaseAdapter {

        /**
         * Thumbnails are requested square at a third of the screen width, 360 by 360 on a
         * 1080-pixel-wide screen.
         */
        private int size = getResources().getDisplayMetrics().widthPixels / 3;

        @Override
        public int getCount() {
            return images.size() + (imagePicker.isShowCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.image_grid_item_layout, parent, false);
            }
            ImageView imageIV = (ImageView) view.findViewById(R.id.image_iv);
            TextView cameraTV = (TextView) view.findViewById(R.id.camera_tv);
            CheckBox checkCB = (CheckBox) view.findViewById(R.id.check_cb);
            if (imagePicker.isShowCamera()) {
                if (position == 0) {
                    // Views are recycled, so each branch sets every child; clearing the drawable
                    // keeps the camera tile from showing an old photo.
                    imageIV.setImageDrawable(null);
                    cameraTV.setVisibility(View.VISIBLE);
                    checkCB.setVisibility(View.GONE);
                    return view;
                }
                position--;
            }
            ImageItem item = images.get(position);
            cameraTV.setVisibility(View.GONE);
            checkCB.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
            checkCB.setChecked(selectedImages.contains(item));
            imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, imageIV, size, size);
            return view;
        }
    }
}
