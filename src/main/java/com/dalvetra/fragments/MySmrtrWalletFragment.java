/*
 * Shows the stored user's wallet. The name, referral code and picture come straight from saved
 * preferences, while level, status, earnings and connection count are fetched from the server and
 * filled in when the reply arrives. onCreateView sets context before init, because loadImage and
 * the fetch read preferences through it. init finds the views, draws the picture and starts
 * smartrbankdata, and listner then makes the connections row open its own screen in the shared
 * container. A failed request or a failed parse ends in a toast, and filling stops at the step
 * that failed.
 */
package com.dalvetra.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MySmrtrWalletFragment extends Fragment {
    private View rootView;

    private Context context;
    private AVLoadingIndicatorView progresBar;
    private Uri mImageCaptureUri;
    private CircleImageView iv_user_pic;
    private AppCompatDialog dialog;
    private ImageView iv_product_img;
    private TextView tv_passCode;
    private TextView tv_level;
    private TextView tv_status;
    private TextView tv_earning;
    private TextView tv_redeem;
    private TextView tv_balance;
    private TextView tv_empire_earning;
    private TextView tv_transation_bonus;
    private TextView tv_total_all;
    private TextView tv_connection;
    private FragmentManager fragmentManager;
    private TextView tv_empire_earning_new;
    private TextView tv_levelpass;


    public MySmrtrWalletFragment() {

    }


    private void init() {

         ((TextView)rootView.findViewById(R.id.tv_user_name)).setText(Prefs.getPrefInstance().getValue(getContext(), "full_name", "")+"  "+Prefs.getPrefInstance().getValue(getContext(), "last_name", ""));
        tv_connection = (TextView) rootView.findViewById(R.id.tv_connection);
        iv_user_pic = (CircleImageView) rootView.findViewById(R.id.iv_user_pic);
        tv_level = (TextView) rootView.findViewById(R.id.tv_level);
        tv_status = (TextView) rootView.findViewById(R.id.tv_status);
        tv_earning = (TextView) rootView.findViewById(R.id.tv_earning);
        tv_empire_earning = (TextView) rootView.findViewById(R.id.tv_empire_earning);
        tv_transation_bonus = (TextView) rootView.findViewById(R.id.tv_transation_bonus);
        tv_total_all = (TextView) rootView.findViewById(R.id.tv_total_all);
        tv_passCode = (TextView) rootView.findViewById(R.id.tv_passCode);

        // The code is read from the "referellcode" preference, so the label ends empty when none
        // was saved.
        tv_passCode.setText("My Referral Code : " + Prefs.getPrefInstance().getValue(context, "referellcode", ""));

        progresBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progress_bar);

        // smartrbankdata comes last because execute() runs onPreExecute at once on this thread,
        // and that step needs progresBar already found.
        loadImage();

        smartrbankdata();
    }

    private void listner() {

        // A tap swaps this screen for MyConnectionFragment and puts it on the back stack, so Back
        // returns here.
        tv_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushInnerFragment(new MyConnectionFragment(), "In-app Connections", true);
            }
        });
    }


    /**
     * The stored "user_image" value is either a web address or an encoded image string. Values of
     * two characters or fewer are ignored and the layout's own picture stays. A value containing
     * "http" is loaded from the network as a circle. Any other value is decoded, and if decoding
     * gives null the all_pro_back drawable is shown instead.
     */
    private void loadImage() {

        String imagepath = Prefs.getPrefInstance().getValue(context, "user_image", "");
        Utils.getInstance().d("image url" + imagepath);
        if (imagepath.length() > 2) {
            if (imagepath.contains("http")) {
                Utils.getInstance().loadImageCircle(context, iv_user_pic, imagepath);
            }
            if (!imagepath.contains("http") && !imagepath.equals(null) && !imagepath.equals("")) {
                Bitmap bitmap = Utils.getInstance().stringToBitmap(Prefs.getPrefInstance().getValue(context, "user_image", ""));
                if (bitmap == null) {
                    iv_user_pic.setImageResource(R.drawable.all_pro_back);
                } else {
                    iv_user_pic.setImageBitmap(bitmap);
                }
            }

        }
    }

    /**
     * Replaces whatever sits in R.id.container and, when addToBack is set, records the change
     * under tag. commitAllowingStateLoss lets this run even after the activity has saved its
     * state, but the change is lost if that state is later restored.
     */
    private void pushInnerFragment(Fragment fragment, String tag, boolean addToBack) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        if (addToBack)
            ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();

    }

    private void pushInnerFragment2(Fragment fragment, String tag, boolean addToBack) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        if (addToBack)
            ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }


    /**
     * Posts the "uer_reg_id" preference and the API token to BANK_PROFILE_DATA off the main
     * thread, then fills the wallet views on the main thread.
     */
    private void smartrbankdata() {


        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String response = "";
                JSONObject jobj = new JSONObject();
                try {


                    jobj.put("user_id", Prefs.getPrefInstance().getValue(context, "uer_reg_id", ""));

                    jobj.put("api_token", Constant.api_token);
                    Log.i("mytag", "Post Object ::" + jobj.names());
                    // If building or sending the request throws, response stays "". JSONObject
                    // rejects that value in onPostExecute, which then shows the toast.
                    response = WebInterface.getInstance().doPostRequest(Constant.BANK_PROFILE_DATA, jobj.toString());
                    Log.i("mytag", "Bank  response Object ::" + jobj.names());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("mytag", "Bank  Response Object ::" + response);
                return response;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progresBar.smoothToShow();

            }

            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);

                // The spinner is hidden before parsing, so it goes away on success and on failure
                // alike.
                progresBar.smoothToHide();
                try {
                    // All eight fields are read before any view changes. A missing field throws
                    // and leaves every view untouched.
                    JSONObject obj = new JSONObject(data);
                    String total_earn = obj.getString("total_earn");
                    String level_name = obj.getString("level_name");
                    String total_pass = obj.getString("total_pass");
                    String LockStatus = obj.getString("lockStatus");
                    String transaction_bonus = obj.getString("transaction_bonus");
                    String empire_earning = obj.getString("empire_earning");
                    String new_status = obj.getString("new_status");
                    String total = obj.getString("total");

                    tv_status.setText(new_status);
                    tv_level.setText("Current Level : " + level_name);
                    // "0.00" gives two decimals and at least one whole digit: 12.5 shows as
                    // "12.50" and .5 as "0.50".
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Non-numeric text makes parseFloat throw here, after tv_status and tv_level
                    // are already set, and the catch shows the toast.
                    float total_earn_value = Float.parseFloat(total_earn);// float conversation to total earning
                    float transaction_bonus_value = Float.parseFloat(transaction_bonus);
                    float total_value = Float.parseFloat(total);
                    if (empire_earning.equals("Locked") || empire_earning.equals("locked")) {
                        tv_empire_earning.setText(" Locked");
                        tv_total_all.setText(" $ 0.00");

                    }
                    if (empire_earning.equals("Unlocked") || empire_earning.equals("unlocked")) {
                        tv_empire_earning.setText(" Unlocked");
                        tv_total_all.setText(" $ " + "0.00");
                    }
                    // A value other than the two lock words, in any case, is taken as an amount:
                    // "7.1" shows " $ 7.10".
                    if (!empire_earning.equalsIgnoreCase("Locked") && !empire_earning.equalsIgnoreCase("Unlocked")) {
                        float empire_earning_value = Float.parseFloat(empire_earning);// float conversation to for empire earning


                        tv_empire_earning.setText(" $ " + df.format(empire_earning_value));

                    }

                    tv_earning.setText(" $ " + df.format(total_earn_value));
                    tv_transation_bonus.setText(" $ " + df.format(transaction_bonus_value));
                    // This runs after the empire branches on every successful parse, so
                    // tv_total_all always ends with the formatted "total" field: "30" shows " $
                    // 30.00".
                    tv_total_all.setText(" $ " + df.format(total_value));
                    // total_pass is shown as sent, so "5" reads "In-app Connections (5)".
                    tv_connection.setText("In-app Connections (" + total_pass + ")");


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_smarter_wallet, container, false);
        // context is set before init because loadImage and the fetch read preferences through it.
        context = getContext();
        init();
        listner();
        return rootView;
    }
}
