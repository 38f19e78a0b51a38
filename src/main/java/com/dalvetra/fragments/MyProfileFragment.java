/*
 * Shows the stored user's profile, loads its contact details, bio and level from a server, lets
 * the user edit and save them, and replaces the profile picture through a pick, crop and upload
 * flow. The text of tv_editSave doubles as the mode flag: in 'Edit Profile' mode, taps on phone,
 * mail and website open the dialer, a mail app or a custom tab, and in 'Save' mode the same button
 * validates and posts the fields. Tapping the picture runs a permission check on API 23 and later,
 * then imageupload shows a camera or gallery dialog, onActivityResult hands the chosen Uri to
 * docrop, and the crop button writes a PNG and uploads it with Retrofit. mImageCaptureUri and
 * dialog are shared across these steps, so docrop relies on imageupload having run first. Text
 * data travels through AsyncTask requests, with stored preferences supplying the user id and
 * caching the picture.
 */
package com.dalvetra.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.model.ProfileUploadResponse;
import com.dalvetra.utils.APIClient;
import com.dalvetra.utils.ApiInterface;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileFragment extends Fragment {

    private View rootView;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * camera capture from a gallery pick.
     */
    private static final int PICK_FROM_CAMERA = 11;
    private static final int PICK_FROM_FILE = 13;
    /**
     * Uri of the image to crop: set before the camera is launched, or taken from the returned
     * Intent for a gallery pick, then handed to docrop.
     */
    private Uri mImageCaptureUri;
    EditText edt_bio;
    private TextView smartrprofile_tv2;
    private EditText edt_phn;
    private TextView edt_mail;
    private EditText edt_website;
    /**
     * Values loaded by getaboutus; saveupdatedata reads the views again and does not use these.
     */
    private String str_call, str_mail, str_site;
    /**
     * The text of tv_editSave is the screen's mode: the click listeners compare it with 'Edit
     * Profile' and 'Save' rather than keeping a separate flag, so changing that label text changes
     * behaviour.
     */
    private TextView tv_editSave, tv_totalEmpire;
    private Context context;
    private LinearLayout ll_camara, ll_gallery;
    /**
     * Picker dialog built in imageupload and dismissed by docrop; it is null until imageupload has
     * run once.
     */
    private Dialog dialog;
    private CircleImageView mysmrtrprofileimg;
    /**
     * The PNG most recently written by the crop button, which the upload request reads.
     */
    private File croppedImageFile;
    private RelativeLayout rel_bio;
    private AVLoadingIndicatorView progresBar;
    /**
     * Request code for the combined camera and storage request; onRequestPermissionsResult handles
     * only this code and passes others to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


    /**
     * Collects the missing camera and storage permissions through addPermission. With none missing
     * it opens the picker at once. Otherwise it requests them, first showing an OK/Cancel prompt
     * when permissionsNeeded is non-empty; pressing Cancel requests nothing and the picker stays
     * closed. The result arrives in onRequestPermissionsResult, which opens the picker only if
     * both are granted.
     */
    private void CheckPermission() {
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissions = new ArrayList<>();
        // permissionsNeeded gets an entry only when addPermission returns false, that is when the
        // permission is missing and no rationale is flagged for it.
        if (!addPermission(permissions, Manifest.permission.CAMERA)) {
            permissionsNeeded.add("Camera Access");
        }
        if (!addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Write Storage.");
        }
        if (permissions.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                showMessageOKCancel("The Jason App needs some permissions from your device.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                return;
            } else {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;
            }
        } else {
            imageupload();
        }
    }

    /**
     * Adds permission to permissionsList when it is not granted, and in that case returns false
     * only if shouldShowRequestPermissionRationale is also false. Below API 23 nothing is added
     * and it returns true, since permissions are granted at install there. Example: camera not
     * granted and never asked before gives an added entry and false; camera already granted gives
     * true and no entry.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.checkSelfPermission exists only from API 23, which the version check above
            // guarantees.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);

                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    /**
     * Stores the context before init and listner run, because both read context and rootView; init
     * must come first so the views listner attaches to are already bound.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        context = getContext();
        init();
        listner();
        return rootView;
    }


    /**
     * Binds views and puts the screen in view mode, then starts the profile fetch and shows the
     * cached picture.
     */
    private void init() {
        edt_bio = (EditText) rootView.findViewById(R.id.my_bio);
        edt_bio.setEnabled(false);
        rel_bio = (RelativeLayout) rootView.findViewById(R.id.mybio);
        edt_phn = (EditText) rootView.findViewById(R.id.edt_phn);
        edt_mail = (TextView) rootView.findViewById(R.id.edt_mail);
        edt_website = (EditText) rootView.findViewById(R.id.edt_web_site);
        progresBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progress_bar);

        mysmrtrprofileimg = (CircleImageView) rootView.findViewById(R.id.mysmrtrprofileimg);

        TextView tv_name = (TextView) rootView.findViewById(R.id.smartrprofile_tv1);
        // The name line joins the stored first and last name with two spaces; missing keys give
        // empty strings, so an unknown user shows only the spaces.
        String firstName = Prefs.getPrefInstance().getValue(getContext(), "full_name", "");
        String lastName = Prefs.getPrefInstance().getValue(getContext(), "last_name", "");
        Prefs.getPrefInstance().getValue(getContext(), "mail_via_fb", "");
        tv_name.setText(firstName + "  " + lastName);

        smartrprofile_tv2 = (TextView) rootView.findViewById(R.id.smartrprofile_tv2);
        tv_totalEmpire = (TextView) rootView.findViewById(R.id.tv_totalEmpire);
        tv_editSave = (TextView) rootView.findViewById(R.id.tv_editSave);
        tv_editSave.setText("Edit Profile");

        // A non-focusable but clickable field cannot be typed into, so a tap reaches the click
        // listener set in listner instead of opening the keyboard.
        edt_phn.setFocusable(false);
        edt_phn.setClickable(true);

        edt_mail.setFocusable(false);
        edt_mail.setClickable(true);

        edt_website.setFocusable(false);
        edt_website.setClickable(true);
        rel_bio.setEnabled(false);

        // getaboutus runs in the background and fills the fields later; loadImage runs at once
        // from stored preferences.
        getaboutus();
        loadImage();

    }

    /**
     * Attaches tap handlers. The three contact fields act as links only while the label reads
     * 'Edit Profile'; in edit mode the same taps do nothing so the user can type.
     */
    private void listner() {
        edt_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_editSave.getText().toString().equalsIgnoreCase("Edit Profile")) {

                    if (edt_mail.getText().toString().length() > 0) {
                        // ACTION_SENDTO with a mailto: Uri targets only mail apps; if none is
                        // installed the exception is caught and the tap does nothing.
                        String mailto = "mailto:" + edt_mail.getText().toString();
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse(mailto));

                        try {
                            startActivity(emailIntent);
                        } catch (ActivityNotFoundException e) {
                            // no email app installed
                        }
                    }
                }
            }
        });


        edt_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_editSave.getText().toString().equalsIgnoreCase("Edit Profile")) {

                    if (edt_website.getText().toString().length() > 0) {
                        String url = edt_website.getText().toString();

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;


                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        CustomTabsIntent customTabsIntent = builder.build();
                        builder.setToolbarColor(Color.parseColor("#000000"));

                        // launchUrl sends an ACTION_VIEW intent for the Uri from the hosting
                        // activity.
                        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));

                    }
                }
            }
        });



        edt_phn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tv_editSave.getText().toString().equalsIgnoreCase("Edit Profile")) {
                    if (edt_phn.getText().toString().length() > 0) {
                        // ACTION_DIAL only prefills the dialer and places no call, so no call
                        // permission is needed.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + edt_phn.getText().toString()));
                        startActivity(callIntent);
                    }
                }
            }
        });


        tv_editSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label is read once before any branch changes it; entering edit mode sets it
                // to 'Save', and because the second check uses this saved value the same tap does
                // not also run the save branch.
                String editSaveLabel = tv_editSave.getText().toString().trim();
                if (editSaveLabel.equalsIgnoreCase("Edit Profile")) {


                    // Making each field focusable again lets the user type in it; each
                    // requestFocus moves focus on, so the website field ends up focused.
                    edt_mail.setFocusable(true);
                    edt_mail.setFocusableInTouchMode(true);
                    edt_mail.requestFocus();

                    edt_phn.setFocusable(true);
                    edt_phn.setFocusableInTouchMode(true);
                    edt_phn.requestFocus();

                    edt_website.setFocusable(true);
                    edt_website.setFocusableInTouchMode(true);
                    edt_website.requestFocus();

                    rel_bio.setEnabled(true);
                    edt_bio.setEnabled(true);
                    // The picture is enabled here and disabled again after a successful save.
                    mysmrtrprofileimg.setEnabled(true);

                    tv_editSave.setText("Save");
                }
                // Save rules: the email must pass isValidEmail; the website may be empty, but a
                // non-empty one must match Patterns.WEB_URL. For example an empty website with a
                // valid email saves, while 'not a site' is rejected with a snackbar. Phone and bio
                // are not checked.
                if (editSaveLabel.equalsIgnoreCase("save")) {
                    if (Utils.getInstance().isValidEmail(edt_mail.getText().toString())) {
                        if (edt_website.getText().toString() != null && edt_website.getText().toString().length() > 0) {
                            if (Patterns.WEB_URL.matcher(edt_website.getText().toString()).matches()) {
                                saveupdatedata();
                            } else {
                                Snackbar.make(rootView, "Please enter valid website!", Snackbar.LENGTH_SHORT).show();
                            }
                        } else
                            saveupdatedata();
                    } else {
                        Snackbar.make(rootView, "Please enter valid email!", Snackbar.LENGTH_SHORT).show();
                    }
                }

            }
        });

        mysmrtrprofileimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runtime permissions exist from API 23, so older versions go straight to the
                // picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    CheckPermission();
                } else {
                    imageupload();
                }
            }
        });

    }

    /**
     * Shows the stored picture from the 'user_image' preference. A value of length 2 or less shows
     * nothing, leaving the layout's image. A value containing 'http' is loaded by loadImageCircle,
     * and a value without 'https' is turned into a bitmap by stringToBitmap, with the placeholder
     * drawable when that yields null. After a crop upload the preference holds bitmapToString
     * output, which the second branch reads back.
     */
    private void loadImage() {


        String user_pic = Prefs.getPrefInstance().getValue(context, "user_image", "");
        Utils.getInstance().d("image url" + user_pic);
        if (user_pic.length() > 2) {
            if (user_pic.contains("http") || user_pic.contains("https")) {
                Utils.getInstance().loadImageCircle(context, mysmrtrprofileimg, user_pic);
            }
            // a value without "https" is decoded as a Base64 bitmap; an http:// URL also lands here
            if (!(user_pic.contains("https")) && !(user_pic.equals(null)) && !(user_pic.equals(""))) {
                Bitmap bitmap = Utils.getInstance().stringToBitmap(Prefs.getPrefInstance().getValue(context, "user_image", ""));
                if (bitmap == null) {
                    mysmrtrprofileimg.setImageResource(R.drawable.all_pro_back);
                } else {
                    mysmrtrprofileimg.setImageBitmap(bitmap);
                }
            }
        }
    }


    /**
     * Cancel has no listener and only dismisses the dialog, so no permission request is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Cancelled or failed results are ignored. A gallery pick returns its Uri in the Intent; a
     * camera capture writes to the Uri chosen in imageupload, so that field is reused as is. Codes
     * other than the two pick codes return without cropping.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case PICK_FROM_FILE:
                Log.i("mytag", "inside class:FragmentMyProfile \t pic from file");
                mImageCaptureUri = data.getData();
                break;
            case PICK_FROM_CAMERA:
                Log.i("mytag", "inside class:FragmentMyProfile \t pick from camara");
                break;
            default:
                return;
        }
        // Both pick paths reach the crop dialog with the Uri held in mImageCaptureUri.
        docrop(mImageCaptureUri);
    }


    /**
     * Closes the picker dialog and shows a crop dialog loaded from the given Uri. Crop saves a PNG
     * and uploads it; rotate turns the image before cropping. Needs imageupload to have created
     * dialog first.
     */
    private void docrop(Uri mImageCaptureUri) {
        dialog.dismiss();
        final AppCompatDialog cropDialog = new AppCompatDialog(context);
        cropDialog.setContentView(R.layout.custom_dialog_crop);
        cropDialog.setTitle("");
        cropDialog.show();

        final Button btn_crop = (Button) cropDialog.findViewById(R.id.btn_crop);
        final Button btn_rotate = (Button) cropDialog.findViewById(R.id.btn_roate);


        final CropImageView cropImageView = (CropImageView) cropDialog.findViewById(R.id.cropImageView);
        // The cropper library loads the image from the Uri asynchronously.
        cropImageView.setImageUriAsync(mImageCaptureUri);


        btn_crop.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                // Requests the crop as a 200 by 200 bitmap, which is saved, uploaded and, after a
                // successful upload, cached and shown.
                Bitmap croppedImage = cropImageView.getCroppedImage(200, 200);
                cropDialog.dismiss();
                progresBar.smoothToShow();
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                String dir = "/JASON";

                File folder = new File(root + dir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The millisecond timestamp in the name keeps files from separate crops apart
                // instead of overwriting one file.
                String fname = "JASON" + String.valueOf(System.currentTimeMillis());

                File file = new File(folder, fname + ".png");

                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so compress ignores the quality value 90.
                    croppedImage.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without the file there is nothing to upload.
                    progresBar.smoothToHide();
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                croppedImageFile = null;
                croppedImageFile = file;

                String path_additional[] = new String[1];
                path_additional[0] = null;
                ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);


                // updateProfile receives the token, the user id from the 'uer_reg_id' preference,
                // and the file as multipart part 'uploadedfile' under its own file name.
                RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), croppedImageFile);

                MultipartBody.Part body = MultipartBody.Part.createFormData("uploadedfile", croppedImageFile.getName(), reqFile);


                RequestBody api_token = RequestBody.create(MediaType.parse("text/plain"), Constant.api_token);

                RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), Prefs.getPrefInstance().getValue(context, "uer_reg_id", ""));

                Call<ProfileUploadResponse> call = apiService.updateProfile(api_token, user_id, body);
                // On Android, Retrofit's enqueue runs the request off the main thread and delivers
                // both callbacks on it, so views can be updated in them.
                call.enqueue(new Callback<ProfileUploadResponse>() {
                    @Override
                    public void onResponse(Call<ProfileUploadResponse> call, Response<ProfileUploadResponse> response) {

                        ProfileUploadResponse res = response.body();
                        // A non-success HTTP status has no body: the upload failed.
                        if (res == null) {
                            onFailure(call, new IOException(response.message()));
                            return;
                        }

                        // Status '1' is success. The bitmap is stored and shown only when data is
                        // non-empty; a success with empty data just hides the progress bar.
                        if (res.getStatus().equalsIgnoreCase("1")) {

                            Log.e("upload profile response", "" + response.body().getData());

                            progresBar.smoothToHide();

                            if (response.body().getData() != null && response.body().getData().length() > 0) {

                                // image uploaded; keep the cropped bitmap locally
                                String serverimage = Utils.getInstance().bitmapToString(croppedImage);
                                // Caching the cropped bitmap as a string lets loadImage show it
                                // next time without a network fetch.
                                Prefs.getPrefInstance().setValue(context, "user_image", serverimage);
                                mysmrtrprofileimg.setImageBitmap(croppedImage);
                            }
                        } else {
                            // Any other status shows the server's msg as a toast.
                            progresBar.smoothToHide();
                            Toast.makeText(getActivity(), res.getMsg(), Toast.LENGTH_SHORT).show();
                            Log.e("error", res.getMsg());
                        }


                    }

                    // Hides progress and shows the throwable's message; also reached from
                    // onResponse for responses without a body.
                    @Override
                    public void onFailure(Call<ProfileUploadResponse> call, Throwable t) {
                        progresBar.smoothToHide();

                        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("error", t.getMessage());
                    }
                });
            }
        });
        btn_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds 90 degrees; the crop uses the current rotation.
                cropImageView.rotateImage(90);
            }
        });
    }

    /**
     * Builds and shows a title-less dialog with camera and gallery options; the choice returns
     * through onActivityResult. The dialog is kept in a field so docrop can dismiss it.
     */
    private void imageupload() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_pic_upload);

        ll_camara = (LinearLayout) dialog.findViewById(R.id.ll_camara);
        ll_gallery = (LinearLayout) dialog.findViewById(R.id.ll_gallery);

        ll_camara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File fphoto = new File(Environment.getExternalStorageDirectory(), "Jason_App_Profile" + String.valueOf(System.currentTimeMillis()) + ".png");

                // getUriForFile throws IllegalArgumentException unless a provider with this
                // authority is declared and its paths cover the file.
                mImageCaptureUri = FileProvider.getUriForFile(getActivity(), "com.dalvetra.provider", fphoto);
                // Storing the Uri in the field is what lets onActivityResult crop the photo, since
                // the camera result is read from here.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
            }
        });

        ll_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent();
                pick.setType("image/*");
                pick.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(pick, "Complete action using"), PICK_FROM_FILE);

            }
        });
        dialog.show();
    }


    /**
     * Both entries start as granted so a permission that was already granted, and therefore not in
     * the request, still counts; the loop then overwrites them with the returned results. Example:
     * only storage was requested and denied, so camera stays granted, storage becomes denied, and
     * the toast shows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for both permissions
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    imageupload();
                } else {
                    Toast.makeText(context, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    /**
     * Fetches the profile and fills the contact fields, bio, level name and total count.
     * onPreExecute shows the progress bar, doInBackground posts the stored user id and api_token,
     * and onPostExecute parses the reply on the main thread. A status other than '1' leaves the
     * fields unchanged without a message.
     */
    @SuppressLint("StaticFieldLeak")
    private void getaboutus() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Starts empty so any failure returns an empty string rather than null.
                String aboutus = "";
                JSONObject jsonObject = new JSONObject();
                try {

                    jsonObject.put("user_id", Prefs.getPrefInstance().getValue(context, "uer_reg_id", ""));
                    jsonObject.put("api_token", Constant.api_token);

                    aboutus = WebInterface.getInstance().doPostRequest(Constant.USER_ABOUT_DATA, jsonObject.toString());
                    Log.i("mytag", "Response ::" + aboutus);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("mytag", "Response ::" + aboutus);
                return aboutus;
            }

            @Override
            protected void onPostExecute(String aboutus) {
                super.onPostExecute(aboutus);
                progresBar.smoothToHide();
                try {
                    // If the request threw, aboutus is "" and this constructor throws. The catch
                    // shows the failure and leaves the fields as they were.
                    JSONObject object = new JSONObject(aboutus);
                    Log.i("mytag", "Post Response ::" + aboutus);
                    // Contact fields and bio come from data.data, while level_name and total_pass
                    // come from the outer data object. A missing key makes getString throw, which
                    // ends in the failure toast; fields set before that point keep their new
                    // values.
                    if (object.getString("status").equals("1")) {
                        JSONObject jsonObjectmain = object.optJSONObject("data");
                        // optJSONObject returns null for a missing object; the getString calls
                        // below then throw, and the catch shows the failure toast.
                        JSONObject jsonObject = jsonObjectmain.optJSONObject("data");

                        str_call = jsonObject.getString("phone");
                        str_mail = jsonObject.getString("mail_link");
                        str_site = jsonObject.getString("web_link");

                        edt_phn.setText(str_call);
                        edt_website.setText(str_site);
                        edt_mail.setText(str_mail);

                        String bio = jsonObject.getString("about_us").trim();
                        String level_name = jsonObjectmain.getString("level_name").trim();
                        String total_empire = jsonObjectmain.getString("total_pass").trim();
                        smartrprofile_tv2.setText(level_name);
                        tv_totalEmpire.setText(total_empire);

                        // org.json's getString turns a JSON null into the text 'null', so that
                        // value is shown as an empty bio.
                        edt_bio.setText(bio.equals("null") ? "" : bio);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();


                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progresBar.smoothToShow();

            }
        }.execute();
    }


    /**
     * Posts the edited fields and returns the screen to view mode on success. Field values are
     * read on the main thread before the AsyncTask starts, since views must not be read from the
     * background thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void saveupdatedata() {
        final String str_phn = edt_phn.getText().toString();
        // The phone is written to preferences before the request, so it is kept even if the save
        // fails.
        Prefs.getPrefInstance().setValue(context, "user_phone", str_phn);

        final String str_mail = edt_mail.getText().toString();
        final String str_web = edt_website.getText().toString();
        final String str_bio = edt_bio.getText().toString();

        Prefs.getPrefInstance().getValue(context, "about", "");


        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                // Stays null if building or sending the request throws.
                String response = null;
                JSONObject jsonObject = new JSONObject();
                try {

                    String u_id = Prefs.getPrefInstance().getValue(context, "uer_reg_id", "");
                    Log.d("id", u_id);
                    jsonObject.put("user_id", u_id);
                    jsonObject.put("about_us", str_bio);
                    jsonObject.put("phone", str_phn);
                    jsonObject.put("mail_link", str_mail);
                    jsonObject.put("web_link", str_web);
                    jsonObject.put("api_token", Constant.api_token);

                    response = WebInterface.getInstance().doPostRequest(Constant.EDIT_CONTENT_USER, jsonObject.toString());
                    Utils.getInstance().d("mytag" + jsonObject.toString());
                } catch (Exception e) {
                }
                Log.i("mytag", "ImageData Response :: " + response);
                return response;
            }

            // On status '1' the server msg is shown and the views return to the view-mode state
            // that init sets; switching the label back to 'Edit Profile' turns the link taps on
            // again. Any other status changes nothing and shows no message.
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                progresBar.smoothToHide();
                // If the request failed, response is null and parsing throws. The catch keeps the
                // screen in edit mode.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Utils.getInstance().d("json Object detail" + jsonObject.toString());

                    Utils.getInstance().d("status" + jsonObject.getString("status"));
                    if (jsonObject.getString("status").equals("1")) {
                        String message = jsonObject.getString("msg");

                        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();

                        mysmrtrprofileimg.setEnabled(false);
                        rel_bio.setEnabled(false);
                        edt_bio.setEnabled(false);
                        edt_phn.setFocusable(false);
                        edt_phn.setClickable(true);

                        edt_mail.setFocusable(false);
                        edt_mail.setClickable(true);

                        edt_website.setFocusable(false);
                        edt_website.setClickable(true);
                        tv_editSave.setText("Edit Profile");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the progress bar until onPostExecute hides it.
                progresBar.smoothToShow();

            }
        }.execute();

    }
}
