/*
 * Exercises document upload through the screens: UploadDocumentActivity opens ImageUploadActivity
 * for each document. That screen takes a picture from the gallery or camera, sends it to the
 * cropper, uploads the result and stores the returned URL in SharedPrefs. Activity results are
 * intercepted through Robolectric shadows and answered by hand. fromGallery returns a generated
 * PNG, and crop runs CropImageActivity on the captured request and feeds its result back. Before
 * each test a driver is made with basic details and step Document, with camera and storage
 * permissions granted. upload posts a multipart body directly, for tests that need documents
 * without going through the screens.
 */
package com.pritatec.driver;

import static com.pritatec.driver.Fixture.BACKEND;
import static com.pritatec.driver.Fixture.click;
import static com.pritatec.driver.Fixture.launch;
import static com.pritatec.driver.Fixture.post;
import static com.pritatec.driver.Fixture.pref;
import static com.pritatec.driver.Fixture.waitFor;
import static com.pritatec.driver.Fixture.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.pritatec.driver.activity.UploadDocumentActivity;
import com.pritatec.driver.activity.WaitingForApprovalActivity;
import com.pritatec.driver.util.SharedPrefs;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Documents, picked from the gallery or the camera, cropped and uploaded through the app's
 * screens; the stored URL is the one the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    /**
     * {id, token, phone} of the driver made before each test.
     */
    String[] driver;

    @Before
    public void signedUpDriver() throws Exception {
        driver = Fixture.signedUp();
        Fixture.details(driver);
        SharedPrefs.getSharedPref().edit().putString("user_id", driver[0]).putString("authToken", driver[1])
                .putString("registerType", "Document").putString("language", "en").apply();
        // Granting up front keeps picking from stopping at a permission request; the camera test
        // denies the camera again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Uploads a small picture straight to the stand-in, as the app's multipart request does. */
    static void upload(String[] d, String flag) throws Exception {
        // The body follows the same layout as VolleyMultipartRequest.getBody, with a fixed
        // boundary; the file part's content is just the text "png".
        String boundary = "test-boundary";
        HttpURLConnection connection = (HttpURLConnection) new URL(BACKEND.url() + "taxi/api_beta/driver/UploadDocument").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"flag\"\r\n\r\n" + flag + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"driver_id\"\r\n\r\n" + d[0] + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"auth_token\"\r\n\r\n" + d[1] + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"var_image\"; filename=\"a.png\"\r\n\r\npng\r\n"
                + "--" + boundary + "--\r\n";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The backend's JSON reply must report success "1".
        assertEquals("1", new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("success"));
    }

    static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 800×600 bitmap saved as PNG gives the cropper a real image it can decode.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Passes the crop request on to the cropper stand-in and its result back, as the phone would. */
    static void crop(ImageUploadActivity screen) {
        // Takes the crop request the screen just started, which must carry CropImage's request
        // code.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        // Running the cropper on that intent must end with RESULT_OK; its result intent is then
        // delivered back to the screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    static void fromGallery(ImageUploadActivity screen, int card) throws Exception {
        click(screen, card);
        // The card click opens a source dialog, and its gallery button must start an ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.fromFile(picture(new File(screen.getCacheDir(), "picked.png")));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop(screen);
    }

    @Test
    public void eachDocumentIsUploadedUnderItsFlagAndStoredUnderItsKey() throws Exception {
        UploadDocumentActivity documents = Robolectric.buildActivity(UploadDocumentActivity.class).setup().get();
        click(documents, R.id.btn_submit);
        assertEquals("Please upload all documents", ShadowToast.getTextOfLatestToast());
        // Each row gives the upload button's id name, the pref key where the app stores the URL,
        // and the backend user_data field that holds it. For example, the licence row stores to
        // LicenceImage and compares with field Licance.
        String[][] cases = {{"btn_rcbook", "RcBookImage", "RC"}, {"btn_licence", "LicenceImage", "Licance"},
                {"btn_bank", "BankDetailImage", "bank_detail"}, {"btn_profile", "var_image", "var_image"}};
        for (String[] c : cases) {
            // The rows hold id names, so the numeric ids are looked up through the resources.
            click(documents, documents.getResources().getIdentifier(c[0], "id", documents.getPackageName()));
            ImageUploadActivity screen = launch(ImageUploadActivity.class, waitForStart(ImageUploadActivity.class));
            fromGallery(screen, R.id.crd_front);
            // The upload finishes asynchronously; waiting until the pref is set means the reply
            // has been handled.
            waitFor(() -> !pref(c[1]).isEmpty());
            JSONObject user = post("taxi/api_beta/driver/DriverApprovalStatus", "driver_id", driver[0], "auth_token", driver[1]).getJSONObject("user_data");
            assertEquals(user.getString(c[2]), pref(c[1]));
        }
        // Fetching the stored profile URL checks that the backend serves the uploaded picture as a
        // PNG.
        HttpURLConnection served = (HttpURLConnection) new URL(pref("var_image")).openConnection();
        assertEquals("image/png", served.getContentType());
        assertTrue(served.getInputStream().readAllBytes().length > 0);
        // With all four documents stored, submit moves to the approval screen and the step becomes
        // ApprovalPending.
        click(documents, R.id.btn_submit);
        waitForStart(WaitingForApprovalActivity.class);
        assertEquals("ApprovalPending", pref("registerType"));
    }

    @Test
    public void cameraPictureIsCroppedAndUploaded() throws Exception {
        // On a phone DCIM lies in the external storage; Robolectric puts the two in different folders.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // Building the screen from an explicit intent lets the same intent restore it later.
        Intent licence = new Intent(RuntimeEnvironment.getApplication(), ImageUploadActivity.class).putExtra("intentFlag", "licence");
        ActivityController<ImageUploadActivity> before = Robolectric.buildActivity(ImageUploadActivity.class, licence).setup();
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        // This undoes the camera grant from setup, so the card click has to ask for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(before.get(), R.id.crd_front);
        String[] asked = shadowOf(before.get()).getLastRequestedPermission().requestedPermissions;
        int denied = PackageManager.PERMISSION_DENIED;
        // The result is delivered by hand with request code 123; with both permissions denied, no
        // source dialog may appear.
        before.get().onRequestPermissionsResult(123, asked, new int[]{denied, denied});
        assertNull(ShadowDialog.getLatestDialog());
        // With the camera granted and storage still denied, the source dialog appears.
        before.get().onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_GRANTED, denied});
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tacke_pic).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(before.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture output must be a content Uri under the app's provider authority.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pritatec.driver.provider", output.getAuthority());
        // The camera is simulated by writing a PNG to the path the screen recorded in
        // mCurrentPhotoPath.
        picture(new File(Uri.parse(ImageUploadActivity.mCurrentPhotoPath).getPath()));

        // The system kills the process while the camera is in front, then restores the screen.
        Bundle saved = new Bundle();
        // Saving state, clearing the static path and rebuilding from the bundle mimics process
        // death; the later upload shows the path comes back from saved state.
        before.saveInstanceState(saved);
        ImageUploadActivity.mCurrentPhotoPath = null;
        ImageUploadActivity screen = Robolectric.buildActivity(ImageUploadActivity.class, licence).setup(saved).get();
        // The camera result is delivered with request code 0 and no data intent.
        screen.onActivityResult(0, Activity.RESULT_OK, null);
        crop(screen);
        waitFor(() -> !pref("LicenceImage").isEmpty());
        assertEquals(post("taxi/api_beta/driver/DriverApprovalStatus", "driver_id", driver[0], "auth_token", driver[1])
                .getJSONObject("user_data").getString("Licance"), pref("LicenceImage"));

        // The cropper's error result (code 204) carries no Uri: nothing is uploaded.
        String uploaded = pref("LicenceImage");
        // 204 is passed as the result code, with an empty intent.
        screen.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, 204, new Intent());
        // settle gives time for an upload that must not happen, so the unchanged pref is
        // meaningful.
        Fixture.settle();
        assertEquals(uploaded, pref("LicenceImage"));
    }

    @Test
    public void aadharBackDoesNotReplaceTheFront() throws Exception {
        // The aadhar screen has front and back cards, stored under separate keys.
        ImageUploadActivity screen = launch(ImageUploadActivity.class, new Intent().putExtra("intentFlag", "aadhar"));
        fromGallery(screen, R.id.crd_front);
        waitFor(() -> !pref("adhaarFrontImage").isEmpty());
        String front = pref("adhaarFrontImage");
        fromGallery(screen, R.id.crd_back);
        waitFor(() -> !pref("adhaarBackImage").isEmpty());
        assertEquals(front, pref("adhaarFrontImage"));
        // The back upload leaves the front URL in place and gets a URL of its own.
        assertNotEquals(front, pref("adhaarBackImage"));
    }
}
