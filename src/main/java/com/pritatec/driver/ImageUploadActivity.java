/*
 * Lets a driver take or pick a photo of one document, crop it, upload it, and then show and cache
 * the URL the server returns. The launching intent's "intentFlag" extra is read by setViewData,
 * which picks the title, the flag sent to the server and the preference key whose saved URL is
 * shown first. Tapping a card records the side in AadhaarImageFlag, then goes through
 * givePermission and selectimage to the camera (request 0) or the gallery (request 1). Both of
 * these results go through performCrop, and the cropped file is decoded and handed to
 * UploadDocumentAPI. The Volley response reads AadhaarImageFlag and uploadImageFlag again, so they
 * must still hold the values set before the pick, and mCurrentPhotoPath carries the camera file
 * path from createImageFile to onActivityResult.
 */
package com.pritatec.driver;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.SharedPrefs;
import com.pritatec.driver.util.VolleyMultipartRequest;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadActivity extends AppCompatActivity {
    /**
     * Static, so the path outlives this activity instance while the camera app is in front. It is
     * saved with the instance state too, for when the system kills the process meanwhile.
     */
    public static String mCurrentPhotoPath;
    /**
     * crdFront and crdBack are the tap targets that start a pick for the front or back image;
     * setViewData makes crdBack visible only for "aadhar".
     */
    CardView crdFront, crdBack;
    /**
     * The two image views show the current front and back images through Picasso; btnBack only
     * closes the screen.
     */
    ImageView btnBack, ivDocumentFront, ivDocumentBack;

    /**
     * intentFlag stays "" without the extra, so no branch of setViewData matches and
     * uploadImageFlag also stays "". AadhaarImageFlag is "front" or "back" once a card is tapped
     * and decides both the view that gets the new URL and the flag sent for the upload.
     */
    String intentFlag = "", AadhaarImageFlag = "", uploadImageFlag = "";
    TextView tvTitle, tvBackImage;
    /**
     * Holds the last decoded crop result; it is null when decoding failed, and then the upload
     * carries only the text fields.
     */
    Bitmap tmpbitmapFront = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_upload);
        // A bundle arrives only when the activity is re-created, for example after the process
        // died while the camera or cropper was in front. Restoring these two values lets
        // onActivityResult find the photo and pick the side.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
            AadhaarImageFlag = savedInstanceState.getString("AadhaarImageFlag", "");
        }
        // inits must run first, because Clicks attaches listeners to the views that inits looks
        // up.
        inits();
        Clicks();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones read back in onCreate.
        outState.putString("photoPath", mCurrentPhotoPath);
        outState.putString("AadhaarImageFlag", AadhaarImageFlag);
    }

    private void inits() {
        tvTitle = findViewById(R.id.toolbar_title);
        ivDocumentFront = findViewById(R.id.iv_front);
        crdFront = findViewById(R.id.crd_front);
        ivDocumentBack = findViewById(R.id.iv_back);
        crdBack = findViewById(R.id.crd_back);
        btnBack = findViewById(R.id.img_back);
        crdBack = findViewById(R.id.crd_back);
        tvBackImage = findViewById(R.id.tv_back_image);
        if (getIntent().hasExtra("intentFlag")) {
            intentFlag = getIntent().getExtras().getString("intentFlag");
        }
        // setViewData reads intentFlag, so it must run after the extra has been copied.
        setViewData();
    }

    private void Clicks() {
        crdFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side is recorded before the permission check, so it is already set whichever
                // path reaches the picker, including the later permission callback.
                AadhaarImageFlag = "front";
                givePermission();
            }
        });
        crdBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AadhaarImageFlag = "back";
                givePermission();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setViewData() {
        // Each branch sets the server flag and shows the cached URL only when the stored value is
        // non-empty, so a first visit keeps the layout's own image. For example, "rcbook" sends
        // "RC" and shows RcBookImage. "aadhar" is the only branch that reveals the back card and
        // can fill both views.
        if (intentFlag.equals("aadhar")) {
            tvTitle.setText("Aadhar Cart");
            crdBack.setVisibility(View.VISIBLE);
            tvBackImage.setVisibility(View.VISIBLE);
            // This is the Aadhar front flag only; a back upload passes "Aadhar_back" directly from
            // onActivityResult.
            uploadImageFlag = "Aadhar_front";
            if (!SharedPrefs.getSharedPref().getString("adhaarFrontImage", "").equals("")) {
                setImageOnView(ivDocumentFront, SharedPrefs.getSharedPref().getString("adhaarFrontImage", ""));
            }
            if (!SharedPrefs.getSharedPref().getString("adhaarBackImage", "").equals("")) {
                setImageOnView(ivDocumentBack, SharedPrefs.getSharedPref().getString("adhaarBackImage", ""));
            }
        } else if (intentFlag.equals("rcbook")) {
            tvTitle.setText("RC Book");
            uploadImageFlag = "RC";
            if (!SharedPrefs.getSharedPref().getString("RcBookImage", "").equals("")) {
                setImageOnView(ivDocumentFront, SharedPrefs.getSharedPref().getString("RcBookImage", ""));
            }
        } else if (intentFlag.equals("licence")) {
            tvTitle.setText("Driving Licence");
            uploadImageFlag = "Licance";
            if (!SharedPrefs.getSharedPref().getString("LicenceImage", "").equals("")) {
                setImageOnView(ivDocumentFront, SharedPrefs.getSharedPref().getString("LicenceImage", ""));
            }
        } else if (intentFlag.equals("bank")) {
            tvTitle.setText("Bank Detail");
            uploadImageFlag = "Cheque";
            if (!SharedPrefs.getSharedPref().getString("BankDetailImage", "").equals("")) {
                setImageOnView(ivDocumentFront, SharedPrefs.getSharedPref().getString("BankDetailImage", ""));
            }
        } else if (intentFlag.equals("profile")) {
            tvTitle.setText("Profile Picture");
            uploadImageFlag = "Profile";
            if (!SharedPrefs.getSharedPref().getString("var_image", "").equals("")) {
                setImageOnView(ivDocumentFront, SharedPrefs.getSharedPref().getString("var_image", ""));
            }
        }
    }

    private void setImageOnView(final ImageView view, String imageUrl) {
        // Picasso shows the upload icon while loading and again on error, so an unreachable URL
        // falls back to the same icon.
        Picasso.with(this)
                .load(imageUrl).
                placeholder(R.drawable.ic_upload_image).
                error(R.drawable.ic_upload_image).
                into(view);
    }

    public void givePermission() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Runtime permission checks apply from API 23 (M). Below that, the manifest grants are
        // already in force, so the picker opens directly.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                selectimage();
            } else {
                // The user's answer arrives in onRequestPermissionsResult, which opens the picker
                // once the camera is allowed.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 123);
            }
        } else {
            selectimage();
        }
    }

    public void selectimage() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.take_prcture_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is sized to 90% of the activity's decor view in each direction; a 1080x1920
        // decor gives 972x1728 after the int casts.
        dialog.getWindow().setLayout((int) (getWindow().peekDecorView().getWidth() * 0.9), (int) (getWindow().peekDecorView().getHeight() * 0.9));
        final Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button btn_gallery = dialog.findViewById(R.id.btn_gallery);
        final Button btn_pic = dialog.findViewById(R.id.btn_tacke_pic);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick is started before the dialog is dismissed; both happen within the same
                // click.
                doTakeGallery();
                dialog.dismiss();
            }
        });

        btn_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTakePhoto();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //To Handle Result of Runtime Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The picker opens only with the camera allowed, as taking a photo without it throws.
        // Storage is not waited for: newer Android versions never grant it.
        for (int i = 0; i < permissions.length; i++) {
            // Only the CAMERA entry can match, so the picker opens at most once per callback, even
            // though two permissions were requested.
            if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                selectimage();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void doTakePhoto() {
        // Below API 24 the camera writes to this fixed file at the root of external storage, so
        // each capture replaces the last. onActivityResult rebuilds the same path, so the two
        // places must change together.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // From API 24 a file Uri handed to another app throws FileUriExposedException, so
                // the file is shared through FileProvider. getUriForFile throws
                // IllegalArgumentException unless this authority is configured for the app.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.pritatec.driver.provider",
                        createImageFile());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The camera's answer returns to onActivityResult under request code 0.
                startActivityForResult(intent, 0);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent2, 0);
        }
    }

    private void doTakeGallery() {
        Intent i = new Intent(Intent.ACTION_PICK);
        // ACTION_PICK with the image directory type asks a gallery app to return the chosen item's
        // Uri in data.getData(), under request code 1.
        i.setType("vnd.android.cursor.dir/image");
        startActivityForResult(i, 1);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile inserts random digits between prefix and suffix, giving names like
        // JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg. It throws IOException if DCIM/Camera does not
        // exist; the catch in doTakePhoto then leaves the camera unopened and says why.
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")      /* directory */
        );

        // The "file:" prefix makes Uri.parse in onActivityResult yield a file Uri for this same
        // absolute path, which is the file the camera wrote through the provider Uri.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    public byte[] getFileDataFromDrawable(Bitmap mbmp) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 80; the bytes are the full cropped
        // bitmap.
        mbmp.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Three request codes arrive here: 0 from the camera, 1 from the gallery, and the
        // cropper's own code. Any other code falls through unhandled.
        switch (requestCode) {

            case 0: //for camera capture
                // A cancelled capture skips cropping, so the image shown and the cache stay
                // unchanged.
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        // On API 24+ the photo went through the FileProvider Uri, so the path
                        // recorded by createImageFile is read back here.
                        performCrop(Uri.parse(mCurrentPhotoPath));
                    } else {
                        performCrop(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg")));
                    }
                }
                break;

            case 1: //for gallery intent
                if (resultCode == RESULT_OK) {
                    try {
                        // If data is null, getData throws NullPointerException; the catch only
                        // logs it, so nothing is cropped or uploaded.
                        performCrop(data.getData());
                        Log.d("result_gallery", data.getData().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // data is null when the cropper is left without a result, and an error result carries
            // no Uri. decodeFile returns null for an unreadable file, and a null bitmap makes
            // getByteData send no image part.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (data != null && resultCode == RESULT_OK) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    String filePath = result.getUri().getPath();
                    tmpbitmapFront = BitmapFactory.decodeFile(filePath);
                    // Any value other than "front" takes the back path, including an empty flag,
                    // and then uploads as "Aadhar_back" regardless of uploadImageFlag.
                    if (AadhaarImageFlag.equals("front"))
                        UploadDocumentAPI(tmpbitmapFront, uploadImageFlag);
                    else
                        UploadDocumentAPI(tmpbitmapFront, "Aadhar_back");
                }
                break;

        }

    }

    private void performCrop(Uri picUri) {
        try {
            // Requests a 500 by 500 output size with guidelines shown. The cropper replies to
            // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(picUri)
                    .setRequestedSize(500, 500).setGuidelines(CropImageView.Guidelines.ON).start(this);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // The exception is not rethrown, so without a crop activity the pick simply ends with
            // no upload.
            anfe.fillInStackTrace();
        }
    }

    private void UploadDocumentAPI(final Bitmap userImage, final String strImageFlag) {

        RequestQueue rq = KatchDriver.getRequestQueue(this);

        final ACProgressFlower dialog_main = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY)
                .build();
        // The dialog is dismissed in the success, JSON-failure and error callbacks, so each
        // finished request clears it.
        dialog_main.show();
        // The time is captured once when the request is built, so the part is named
        // "<millis>.png", and a retry reuses that name.
        final long imagename = System.currentTimeMillis();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                Constant.UploadDocumentAPI, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.data));
                    Log.d("TAG", "Update Profile : " + jsonObject.toString());

                    // Android's JSONObject.getString turns a numeric 1 into "1", so the server may
                    // send "success" as a number or a string.
                    if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                        // The view is chosen by AadhaarImageFlag, and the cache key by
                        // strImageFlag and then uploadImageFlag. An Aadhar back upload fills the
                        // back view and writes adhaarBackImage; no later branch matches, because
                        // uploadImageFlag is "Aadhar_front". An RC upload fills the front view and
                        // writes RcBookImage.
                        if (AadhaarImageFlag.equals("front"))
                            setImageOnView(ivDocumentFront, jsonObject.getString("document_url"));
                        else {
                            setImageOnView(ivDocumentBack, jsonObject.getString("document_url"));
                            SharedPrefs.getSharedPref().edit().putString("adhaarBackImage", jsonObject.getString("document_url")).apply();

                        }
                        if (strImageFlag.equals("Aadhar_front"))
                            SharedPrefs.getSharedPref().edit().putString("adhaarFrontImage", jsonObject.getString("document_url")).apply();
                        else if (uploadImageFlag.equals("RC"))
                            SharedPrefs.getSharedPref().edit().putString("RcBookImage", jsonObject.getString("document_url")).apply();
                        else if (uploadImageFlag.equals("Cheque"))
                            SharedPrefs.getSharedPref().edit().putString("BankDetailImage", jsonObject.getString("document_url")).apply();
                        else if (uploadImageFlag.equals("Licance"))
                            SharedPrefs.getSharedPref().edit().putString("LicenceImage", jsonObject.getString("document_url")).apply();
                        else if (uploadImageFlag.equals("Profile"))
                            SharedPrefs.getSharedPref().edit().putString("var_image", jsonObject.getString("document_url")).apply();

                    } else {
                        Toast.makeText(ImageUploadActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // A JSONException comes from a body that is not JSON or lacks "success",
                    // "message" or "document_url". Its text is shown as the toast.
                    Toast.makeText(ImageUploadActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    dialog_main.dismiss();
                }
                dialog_main.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes timeouts left after retries, and error status codes, here. The
                // toast blames the connection in every such case.
                Log.d("+++++", "onErrorResponse: " + error.getMessage());
                dialog_main.dismiss();
                Toast.makeText(ImageUploadActivity.this, "Please check your internet connection and try it again", Toast.LENGTH_SHORT).show();
            }
        }) {
            /*
             * Text parameters sent along with the image
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The same "flag" field carries the document type for every upload; driver_id and
                // auth_token come from the stored login values.
                params.put("flag", strImageFlag);
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                // Only the flag and driver id are logged; the auth token is left out of the log
                // line.
                Log.d("TAG", "Registration Contact : flag=" + params.get("flag") + ", driver_id=" + params.get("driver_id"));
                return params;
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {

                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();

                // A null bitmap means no file part at all, so the server receives only the text
                // fields.
                if (userImage != null) {
                    // Every document type uses the same part name "var_image"; only the flag field
                    // tells them apart.
                    params.put("var_image", new VolleyMultipartRequest.DataPart(imagename + ".png", getFileDataFromDrawable(userImage)));
                }
                return params;
            }
        };

        //adding the request to volley
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The first attempt waits 60000 ms. Volley's default single retry with multiplier 1 raises
        // this to 120000 ms, so a stalled upload can keep the dialog up about three minutes before
        // the error callback runs.
        rq.add(multipartRequest);
    }
}
