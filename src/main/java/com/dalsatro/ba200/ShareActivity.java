/*
 * Previews a test-result picture and text passed in as Intent extras, and lets the user send
 * either one through the system share chooser. initData reads the preview path, the share-picture
 * path and the text. showContent then displays them and enables each share button only when its
 * content is there. When the static editIsVisible flag is set, an edit link opens
 * TestResultActivity, whose reply replaces all three values before showContent runs again. When
 * the activity finishes, the share picture file is deleted.
 */
package com.dalsatro.ba200;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class ShareActivity extends BaseActivity{
    private TextView mShareContentTextTV;
    private ImageView mShareContentPictureIV;
    private View backBT;
    private View shareTextBT;
    private View sharePictureBT;
    public static final String SHARE_PREVIEW_PICTURE_KEY = "share.preview.picture.key";
    public static final String SHARE_PICTURE_KEY = "share.picture.key";
    public static final String SHARE_TEXT_KEY = "share.text.key";
    private String preViewPicture;
    /**
     * initData replaces this with the SHARE_PICTURE_KEY extra, so the default path is not the one
     * in use once onCreate has run.
     */
    private String sharePicture = Environment.getExternalStorageDirectory() + "/ba200/";
    private String shareText;
    private static final String TAG = "ShareActivity";
    private TextView mTv_edit;
    /**
     * Static, so it holds the last value assigned and is shared by all instances; it is read only
     * in initView.
     */
    public static boolean editIsVisible = false;
    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    private static final int BATTERY_TEST_REPORT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_layout);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        preViewPicture = intent.getStringExtra(SHARE_PREVIEW_PICTURE_KEY);
        sharePicture = intent.getStringExtra(SHARE_PICTURE_KEY);
        shareText = intent.getStringExtra(SHARE_TEXT_KEY);
    }

    private void initView(){
        backBT = findViewById(R.id.back_tv);
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        shareTextBT = findViewById(R.id.share_text_bt);
        sharePictureBT = findViewById(R.id.share_picture_bt);
        mShareContentPictureIV = (ImageView) findViewById(R.id.picture_content_iv);
        mShareContentTextTV = (TextView) findViewById(R.id.text_content_tv);
        mTv_edit = (TextView) findViewById(R.id.tv_edit);
        titleTV.setText(R.string.share_activity_title);
        backBT.setOnClickListener(this);
        sharePictureBT.setOnClickListener(this);
        shareTextBT.setOnClickListener(this);
        if (editIsVisible) {
            mTv_edit.setVisibility(View.VISIBLE);
        } else {
            mTv_edit.setVisibility(View.INVISIBLE);
        }
        mTv_edit.setOnClickListener(this);
        showContent();
    }

    private void showContent(){
        // Clears the old picture first, so a missing preview file leaves the view empty instead of
        // keeping the image from an earlier call.
        mShareContentPictureIV.setImageBitmap(null);
        File mPreViewFile = new File(preViewPicture);
        Log.d(TAG, "mPreViewFile: " + preViewPicture + "  " + mPreViewFile.exists());
        // The picture button is enabled only by the preview file existing, while the file sent on
        // click is sharePicture.
        if(mPreViewFile.exists()) {
            mShareContentPictureIV.setImageURI(Uri.fromFile(mPreViewFile));
            sharePictureBT.setEnabled(true);
        }else {
            sharePictureBT.setEnabled(false);
        }
        // Null or whitespace-only text disables the text button and leaves the text view as it
        // was.
        if(shareText == null || shareText.trim().isEmpty()){
            shareTextBT.setEnabled(false);
        }else{
            mShareContentTextTV.setText(shareText);
            shareTextBT.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view){
        String title = getString(R.string.app_name);
        if( view == sharePictureBT) {
            Uri uri = Uri.fromFile(new File(sharePicture));
            sendImage(title, uri);
        }else if( view == shareTextBT){
            sendText(title, shareText);
        }else if( view == backBT){
            onBackPressed();
        }else if (view == mTv_edit){ //编辑测试报告
            // Only a visible link starts the editor, and the current text goes along as the
            // share_text_content extra.
            if(mTv_edit.getVisibility() == View.VISIBLE){
                Intent intent = new Intent(this, TestResultActivity.class);
                intent.putExtra("share_text_content",shareText);
                startActivityForResult(intent, BATTERY_TEST_REPORT);
            }
        }else{
            super.onClick(view);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data covers a plain back press from the editor, which finishes without a result
        // Intent.
        if (data == null){
            return;
        }
        // TestResultActivity replies with result code 0, the paths of the pictures it has just
        // rendered and the text it was given. The screen is then redrawn from these values.
        if(resultCode == 0){
            switch (requestCode) {
                case BATTERY_TEST_REPORT:
                    preViewPicture = data.getStringExtra("com.preview.pic");
                    sharePicture = data.getStringExtra("com.share.pic");
                    shareText = data.getStringExtra("com.content.text");
                    showContent();
                    break;
            }
        }
    }


    /**
     * Sends the file Uri as EXTRA_STREAM in an ACTION_SEND chooser titled with the app name.
     */
    private void sendImage(String title,Uri content){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, content);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, title));
    }

    private void sendText(String title,String content){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the share picture is deleted on exit, and the preview file stays; a screen only
        // recreated (rotation) keeps it. A null sharePicture makes File throw here.
        File file = new File(sharePicture);
        if(isFinishing() && file.exists()){
            boolean result = file.delete();
            Log.d(TAG, "删除分享图片: "+result);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }
}
