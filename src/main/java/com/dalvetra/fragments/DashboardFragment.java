/*
 * Shows the signed-in user's dashboard totals for earnings, connections and products, and lets
 * them share their referral link as text or as a QR code image. onCreateView binds the views in
 * init, then shows the totals already cached in CurrentSession and starts fetchDataFromServer.
 * When the server answers, the fetch updates the session's UserData and redraws through
 * initViewWithData, which also copies the short link into shortUrl. Both share paths need a
 * non-empty shortUrl. The QR path also needs storage permission, and when that has to be
 * requested, onRequestPermissionsResult finishes it.
 */
package com.dalvetra.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dalvetra.CurrentSession;
import com.dalvetra.MyFileProvider;
import com.dalvetra.R;
import com.dalvetra.activities.FragmentWrapperActivity;
import com.dalvetra.activities.MyEarningActivity;
import com.dalvetra.model.UserData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.WebInterface;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class DashboardFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code passed to requestPermissions in isPermissionGranted and matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 0x01;

    private String mParam1;
    private String mParam2;

    private View earningsView;
    private TextView connections, money;
    private TextView products;
    private RelativeLayout lytNetwork, lytOrder;
    private RelativeLayout lytBuildEmpire;
    private TextView btnShareCode;
    private ImageView imgQRCode;
    /**
     * QR image built by shareQrCode and later written to a file by shareQrCodeImage; it keeps its
     * previous value, possibly null, if encoding fails.
     */
    private Bitmap bitmap;
    private ByteArrayOutputStream bytes;
    private Dialog shareReferralCode;
    /**
     * Bound only when showShareReferralCodeDialog inflates its dialog, so refreshShareDialog must
     * not run before that.
     */
    private TextView txtShareText, txtShareQR;
    private TextView txtCode, txtReferralCode;
    /**
     * Empty until initViewWithData copies the session's short link; an empty value blocks both
     * sharing paths.
     */
    private String shortUrl = "";


    /**
     * Formats with up to two decimals, US separators and no grouping, dropping trailing zeros:
     * 12.0 gives "12", 3.456 gives "3.46" and 1234.5 gives "1234.5".
     */
    public static String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#.##");

        return formatter.format(d);
    }

    @SuppressLint("StaticFieldLeak")
    private void fetchDataFromServer() {

        // Posts the stored user id and API token to the dashboard endpoint off the main thread,
        // then applies the result on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Any failure while building or sending the request is swallowed, so the response
                // passed on stays null.
                JSONObject jasonobj = new JSONObject();
                String response = null;
                try {
                    jasonobj.put("user_id", Prefs.getPrefInstance().getValue(getContext(), "uer_reg_id", ""));
                    jasonobj.put("api_token", Constant.api_token);


                    response = WebInterface.getInstance().doPostRequest(Constant.USER_DASHBOARD_INFO, jasonobj.toString());
                    Log.i("mytag", "Login Object ::" + jasonobj.optString("user_id"));
                } catch (Exception e) {

                }
                Log.i("mytag", "Login Response : :" + response);
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.hide();
                try {
                    // A null or unparsable response, or one without a "taxes" object, throws here
                    // and ends in the failure toast, so none of the totals below are applied.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject objTaxes = jsonObject.getJSONObject("taxes");
                    String tax = objTaxes.getString("tax"),
                            convenience_fees_percent = objTaxes.getString("convenience_fees_percent"),
                            convenience_fees = objTaxes.getString("convenience_fees");
                    // The three tax values are stored in preferences under the same keys as in the
                    // response.
                    Prefs.getPrefInstance().setValue(getActivity(), "tax", tax);
                    Prefs.getPrefInstance().setValue(getActivity(), "convenience_fees_percent", convenience_fees_percent);
                    Prefs.getPrefInstance().setValue(getActivity(), "convenience_fees", convenience_fees);
                    Log.e("tax fees", tax + "====>" + convenience_fees_percent + "====>" + convenience_fees);

                    // Each total is optional: a missing key becomes "" and its setter is skipped
                    // below, so the session keeps its older value.
                    String user_total_earning = jsonObject.has("user_total_earning") ? jsonObject.getString("user_total_earning").trim() : "";
                    String user_total_connection = jsonObject.has("user_total_connection") ? jsonObject.getString("user_total_connection").trim() : "";
                    String user_total_products = jsonObject.has("user_total_products") ? jsonObject.getString("user_total_products").trim() : "";
                    String user_shot_url = jsonObject.has("user_short_url") ? jsonObject.getString("user_short_url").trim() : "";

                    UserData userData2 = CurrentSession.getInstance().getUserData();
                    if (!TextUtils.isEmpty(user_total_connection)) {
                        // Counts and earnings are normalised through doubleToStringNoDecimal, so
                        // "15.000" is stored as "15".
                        userData2.setTotalConnections(doubleToStringNoDecimal(Double.parseDouble(user_total_connection)));
                    }
                    if (!TextUtils.isEmpty(user_total_earning)) {
                        userData2.setTotalEarnings(doubleToStringNoDecimal(Double.parseDouble(user_total_earning)));
                    }
                    if (!TextUtils.isEmpty(user_total_products)) {
                        userData2.setTotalProducts(doubleToStringNoDecimal(Double.parseDouble(user_total_products)));
                    }
                    // The short link is set even when empty, which clears any link the session
                    // already held.
                    userData2.setShortUrl(user_shot_url);

                    // Redraws the totals and refreshes shortUrl from the session just updated.
                    initViewWithData();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    private void initViewWithData() {

        UserData userData = CurrentSession.getInstance().getUserData();

        shortUrl = CurrentSession.getInstance().getUserData().getShortUrl();

        if (userData != null) {
            // The earnings string must parse as a number; "12.5" is shown as "$12.50".
            Double amount = Double.parseDouble(userData.getDisplayTotalEarnings());
            DecimalFormat df = new DecimalFormat("0.00");
            money.setText("$" + df.format(amount));
            connections.setText(userData.getTotalConnections());
            products.setText(userData.getTotalProducts());
        }
    }

    /**
     * Returns true if either write or read storage access is already granted. Otherwise, on
     * Android 6.0 and later, it asks for both and returns false, and onRequestPermissionsResult
     * picks the flow up again. On older versions it returns false without asking.
     */
    private boolean isPermissionGranted() {
        int WritePermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ReadPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (WritePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (ReadPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }

        return false;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the tapped option as selected with white text and the other as unselected in the
     * primary colour; qrShare chooses which option counts as tapped.
     */
    private void refreshShareDialog(boolean qrShare) {
        if (qrShare) {
            txtShareQR.setSelected(true);
            txtShareText.setSelected(false);
            txtShareQR.setTextColor(getResources().getColor(R.color.white));
            txtShareText.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            txtShareText.setSelected(true);
            txtShareQR.setSelected(false);
            txtShareText.setTextColor(getResources().getColor(R.color.white));
            txtShareQR.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * With a short link, it opens a share chooser for a plain-text invitation made from the stored
     * referral code and the link. Without one, it only starts a new fetch, so the user has to tap
     * again once the data arrives.
     */
    private void shareCode() {

        if (!TextUtils.isEmpty(shortUrl)) {

            String code = Prefs.getPrefInstance().getValue(getContext(), "referellcode", "");
            String appName = getString(R.string.app_name);

            String share = "Hey, download " + appName + " for iOS or Android and enter the referral" +
                    " code: " + code + ". Then share your own referral code to earn!";

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, share + "  " + shortUrl);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Using"));
        } else {
            fetchDataFromServer();
        }
    }

    /**
     * Encodes the given text as a 500 by 500 QR code and shows it in a dialog whose share button
     * calls shareQrCodeImage. The dialog is shown even if encoding fails, with no image in it.
     */
    private void shareQrCode(String myShareText) {

        int WIDTH = 500;
        int HEIGHT = 500;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        View qrCodeDialog = getLayoutInflater().inflate(R.layout.dialog_qr_code, null);
        dialog.setView(qrCodeDialog);

        imgQRCode = (ImageView) qrCodeDialog.findViewById(R.id.img_qr_code);
        TextView txtShareImage = (TextView) qrCodeDialog.findViewById(R.id.txt_share_QR);
        txtShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareQrCodeImage();
            }
        });
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(myShareText, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
            imgQRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Writes the current QR bitmap as a JPEG at full quality to a fixed file in external storage,
     * replacing any earlier copy, and shares it through a content URI from MyFileProvider. This
     * needs the storage permission that showQrCodeDialog checks first.
     */
    private void shareQrCodeImage() {

        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getContext().getResources().getString(R.string.app_name) + "temporary_file" + ".jpg");
        FileOutputStream fOut = null;
        try {
            bytes = new ByteArrayOutputStream();
            file.createNewFile();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            fOut = new FileOutputStream(file);
            fOut.write(bytes.toByteArray());
            fOut.close();

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"fake@fake.edu"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "On The Job");

            intent.putExtra(Intent.EXTRA_STREAM, MyFileProvider.getResolvedContentUri(file, getActivity()));

            intent.setType("image/jpeg");
            startActivity(Intent.createChooser(intent, "Share you on the jobing"));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells a user without a stored registration id that they must log in or register first; OK
     * only dismisses the dialog.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Please login/register to get your own Referral Code.");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the QR dialog only when the link is known and permission is already held. If
     * permission is missing, the request made by isPermissionGranted leads to
     * onRequestPermissionsResult. If the link is still unknown, a toast asks the user to wait.
     */
    private void showQrCodeDialog() {

        if (!TextUtils.isEmpty(shortUrl)) {
            if (isPermissionGranted()) {
                Log.d("shortUrl", "shortUrl=" + shortUrl);
                shareQrCode(shortUrl);
            }
        } else {
            Toast.makeText(getContext(), R.string.fetching_info_wait, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows the short link and stored referral code, then binds the dialog's two option views to
     * fields and makes this fragment their click listener, so taps reach onClick.
     */
    private void showShareReferralCodeDialog() {

        String referralCode = Prefs.getPrefInstance().getValue(getContext(), "referellcode", "");
        Log.d("", "showShareReferralCodeDialog: " + referralCode);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        View share_code = getLayoutInflater().inflate(R.layout.dialog_share_code, null);
        dialog.setView(share_code);
        shareReferralCode = dialog.create();
        // The dialog is shown before its views are looked up; the lookups go through the inflated
        // view, so they do not depend on this order.
        shareReferralCode.show();

        txtShareText = (TextView) share_code.findViewById(R.id.txt_share_text);
        txtShareQR = (TextView) share_code.findViewById(R.id.txt_share_QR);
        txtCode = (TextView) share_code.findViewById(R.id.txt_code);
        txtReferralCode = (TextView) share_code.findViewById(R.id.code);

        txtCode.setText(shortUrl);
        txtReferralCode.setText(referralCode);

        txtShareQR.setSelected(false);
        txtShareText.setSelected(false);


        txtShareText.setOnClickListener(this);
        txtShareQR.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();

        earningsView = rootView.findViewById(R.id.lyt_earnings);
        lytNetwork = (RelativeLayout) rootView.findViewById(R.id.lyt_network);
        lytOrder = (RelativeLayout) rootView.findViewById(R.id.lyt_order);
        money = (TextView) rootView.findViewById(R.id.money);
        products = (TextView) rootView.findViewById(R.id.tv_order);
        connections = (TextView) rootView.findViewById(R.id.tv_network);
        earningsView = rootView.findViewById(R.id.lyt_earnings);
        btnShareCode = (TextView) rootView.findViewById(R.id.btn_share_code);
        lytBuildEmpire = (RelativeLayout) rootView.findViewById(R.id.lyt_build_empire);
        lytNetwork.setOnClickListener(this);
        lytOrder.setOnClickListener(this);
        earningsView.setOnClickListener(this);
        lytBuildEmpire.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.lyt_earnings:
                intent = new Intent(getContext(), MyEarningActivity.class);
                break;
            case R.id.lyt_network:
                intent = new Intent(getContext(), FragmentWrapperActivity.class);
                intent.putExtra(Constant.FRAGMENT_TYPE, Constant.FRAGMENT_TYPE_MY_CONNECTION);
                break;
            case R.id.lyt_order:
                intent = new Intent(getContext(), FragmentWrapperActivity.class);
                intent.putExtra(Constant.FRAGMENT_TYPE, Constant.FRAGMENT_TYPE_MY_ORDERS);
                break;
            case R.id.lyt_build_empire:
                // A non-empty stored registration id is taken as proof of a logged-in user.
                if (Prefs.getPrefInstance().getValue(getContext(), "uer_reg_id", "").length() > 0) {
                    showShareReferralCodeDialog();
                } else {
                    showLoginDialog();
                }
                break;

            case R.id.txt_share_text:
                refreshShareDialog(false);
                shareCode();
                break;
            case R.id.txt_share_QR:
                refreshShareDialog(true);
                showQrCodeDialog();
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound, the asynchronous fetch starts, and cached session
        // values are shown at once until the fetch redraws them.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        init();
        fetchDataFromServer();
        initViewWithData();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result is checked, and because of the request order that is the write
            // permission.
            case PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        shareQrCode(shortUrl);
                    else
                        Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
