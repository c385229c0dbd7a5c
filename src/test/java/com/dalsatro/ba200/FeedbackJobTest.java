package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsatro.ba200.imagepicker.ImageGridActivity;
import com.dalsatro.ba200.imagepicker.ImageItem;
import com.dalsatro.ba200.setting.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.ServiceStandIn;

/** Job 12: feedback with its type, description, email and photos from the image picker. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackJobTest extends AppHarness {
    /**
     * Records each upload it receives, and can be made to fail the next one.
     */
    private final ServiceStandIn service = new ServiceStandIn();
    /**
     * Photo paths in the order added, so photos.get(0) is the oldest.
     */
    private final List<String> photos = new ArrayList<>();
    /**
     * Set by openPicker and read by returnPick, so a picker must be opened before its result is
     * returned.
     */
    private Intent pickerRequest;
    /**
     * Kept so a test can take the feedback screen through pause, stop and destroy.
     */
    private ActivityController<FeedbackActivity> feedbackController;

    /** The phone's media store, which Robolectric lacks: the image rows inserted, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Newest first, matching what the picker is expected to show.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert goes to the head, so the rows come back newest first.
            paths.add(0, values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the row count after the insert: the first insert gets 1, the third gets 3.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column, with every row; projection, selection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        service.start();
        // Registered before startApp, so the app's media queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        startApp();
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void feedbackWithTwoPhotosIsSentAndScreenCloses() throws Exception {
        addPhotos(2);
        FeedbackActivity feedback = openFeedback();
        // Type position 2 is sent as reportType "3".
        pickType(feedback, 2);
        ((EditText) feedback.findViewById(R.id.et_question_des)).setText("Clamp loses contact");
        ((EditText) feedback.findViewById(R.id.et_email_address)).setText("user@example.com");
        ImageGridActivity picker = openPicker(feedback);
        // Tiles 1 and 2 are the two newest photos, since tile 0 is the camera.
        tap(picker, 1);
        tap(picker, 2);
        returnPick(feedback, picker);
        feedback.findViewById(R.id.submit).performClick();

        // Finishing the screen marks a successful send.
        waitFor(feedback::isFinishing);
        ServiceStandIn.Feedback sent = service.getFeedbacks().get(0);
        assertEquals("uploadReport", sent.fields.get("method"));
        assertEquals("3", sent.fields.get("reportType"));
        assertEquals("Clamp loses contact", sent.fields.get("content"));
        assertEquals("user@example.com", sent.fields.get("email"));
        // Both photos arrive under the part name photos.
        assertEquals(2, sent.files.size());
        for (ServiceStandIn.FilePart photo : sent.files) {
            assertEquals("photos", photo.name);
            // The 1600 x 1200 photos are halved to fit 1280 and sent as JPEG.
            Bitmap bitmap = BitmapFactory.decodeByteArray(photo.bytes, 0, photo.bytes.length);
            // 1600 × 1200 halved is 800 × 600, the first halving that fits 1280.
            assertEquals(800, bitmap.getWidth());
            assertEquals(600, bitmap.getHeight());
        }
    }

    @Test
    public void missingFieldsAndServiceErrorShowTheirMessages() throws Exception {
        FeedbackActivity feedback = openFeedback();
        // An email without a description is refused with its own tip.
        pickType(feedback, 0);
        EditText email = feedback.findViewById(R.id.et_email_address);
        email.setText("user@example.com");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals(string(R.string.no_des_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_question_des)).setText("No result");
        // An email of one space counts as missing.
        email.setText(" ");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals(string(R.string.no_email_tip), ShadowToast.getTextOfLatestToast());

        email.setText("user@example.com");
        // The service takes this attempt as its single record but fails it; the screen stays open.
        service.failNextFeedback();
        feedback.findViewById(R.id.submit).performClick();
        waitFor(() -> string(R.string.upload_failed_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, service.getFeedbacks().size());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void leavingRightAfterSubmitSendsNothing() throws Exception {
        FeedbackActivity feedback = openFeedback();
        pickType(feedback, 1);
        ((EditText) feedback.findViewById(R.id.et_question_des)).setText("No connection");
        ((EditText) feedback.findViewById(R.id.et_email_address)).setText("user@example.com");
        // Submit, then back, then the screen is destroyed before the upload can finish.
        feedback.findViewById(R.id.submit).performClick();
        feedback.findViewById(R.id.back_tv).performClick();
        feedbackController.pause().stop().destroy();
        // the photo compression calls back from its own thread
        Thread.sleep(500);
        // No dialog may appear, and no upload may reach the service.
        idle(100);
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(500);
        assertTrue(service.getFeedbacks().isEmpty());
    }

    @Test
    public void pickerReturnsThePickedPhotosUpToItsLimit() throws Exception {
        addPhotos(5);
        FeedbackActivity feedback = openFeedback();
        ImageGridActivity picker = openPicker(feedback);
        // Five taps against a limit of 4: the fifth is refused with the limit toast, and the done
        // label reads 4 of 4.
        for (int i = 1; i <= 5; i++) {
            tap(picker, i);
        }
        assertEquals(string(R.string.image_picker_select_limit, 4), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.image_picker_done, 4, 4), ((TextView) picker.findViewById(R.id.done_tv)).getText());
        picker.findViewById(R.id.done_tv).performClick();

        // Done returns the picked items under RESULT_CODE_ITEMS.
        assertEquals(ImageGridActivity.RESULT_CODE_ITEMS, shadowOf(picker).getResultCode());
        List<String> picked = new ArrayList<>();
        for (ImageItem item : (ArrayList<ImageItem>) shadowOf(picker).getResultIntent()
                .getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS)) {
            picked.add(item.path);
        }
        // The grid shows the newest first.
        assertEquals(List.of(photos.get(4), photos.get(3), photos.get(2), photos.get(1)), picked);
    }

    /** Real JPEG files in the app's external files dir, inserted into the media store. */
    private void addPhotos(int count) throws Exception {
        // One 1600 × 1200 bitmap is compressed into each file.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(0xff3366cc);
        for (int i = 0; i < count; i++) {
            File file = new File(activity.getExternalFilesDir(null), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90, so the files are real images that the app can decode.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            // The row points at the file's path, which the picker lists and the upload reads.
            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            photos.add(file.getPath());
        }
    }

    /** Settings tab, then its feedback entry. */
    private FeedbackActivity openFeedback() {
        activity.findViewById(R.id.settingRadioButton).performClick();
        idle(100);
        activity.findViewById(R.id.Feedback_layout).performClick();
        // Builds the activity from the intent the main screen asked to start.
        feedbackController = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        FeedbackActivity feedback = feedbackController.get();
        idle(100);
        return feedback;
    }

    private static void pickType(FeedbackActivity feedback, int position) {
        ((GridView) feedback.findViewById(R.id.gridview)).getChildAt(position).findViewById(R.id.tv_item).performClick();
    }

    private ImageGridActivity openPicker(FeedbackActivity feedback) {
        feedback.findViewById(R.id.iv_photo).performClick();
        // The request is kept, so returnPick can deliver the picker's result against it.
        pickerRequest = shadowOf(feedback).getNextStartedActivityForResult().intent;
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pickerRequest).setup().get();
        idle(100);
        return picker;
    }

    /** Taps a grid tile; tile 0 is the camera. */
    private static void tap(ImageGridActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.grid_view);
        // The position is passed as both the position and the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private void returnPick(FeedbackActivity feedback, ImageGridActivity picker) {
        picker.findViewById(R.id.done_tv).performClick();
        // The picker's result code and intent are handed back as the reply to the saved request.
        shadowOf(feedback).receiveResult(pickerRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
    }
}
