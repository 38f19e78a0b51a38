package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

/**
 * Posts the typed referral code for the stored user to the genealogy insert endpoint. The user
 * sees a result only when the server answers with status "0" or the request fails.
 */
public class MyReferralCodeFragment extends Fragment {


    private View rootView;

    private Button btn_ref_code_submit;

    private AppCompatDialog dialog;
    private EditText ed_refcode;
    private Context context;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;

    public MyReferralCodeFragment() {
    }

    /**
     * The toolbar and drawer are set only through this constructor. The context submitdata uses
     * for the preference read and the failure dialog is the host's, set again in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public MyReferralCodeFragment(Context context, Toolbar toolbar, DrawerLayout drawerLayout) {
        this.context = context;
        this.toolbar = toolbar;
        this.drawerLayout = drawerLayout;
    }


    private void init() {

        btn_ref_code_submit = (Button) rootView.findViewById(R.id.btn_ref_code_submit);
        ed_refcode = (EditText) rootView.findViewById(R.id.ed_refcode);

    }

    private void listener() {
        btn_ref_code_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitdata();
            }
        });
    }

    private void submitdata() {

        // The text is read on the main thread at click time and captured as final for the
        // background task. It is sent as typed, with no trimming and no empty check.
        final  String code=ed_refcode.getText().toString();
        // submit the entered referral code to the server
        new AsyncTask<Void, Void, String>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... voids) {

                String response = "";
                // The key "uer_reg_id" must match the spelling under which the id was stored. If
                // nothing is stored, an empty user_id is posted.
                String userRegId = Prefs.getPrefInstance().getValue(context, "uer_reg_id", "");

                Log.i("mytag","user ID ::"+userRegId);

                JSONObject object = new JSONObject();

                // If building or sending the request throws, response stays "". That value then
                // fails to parse in onPostExecute, which shows the failure.
                try {
                    object.put("user_id", userRegId);
                    object.put("referal_code",code);

                    object.put("api_token", Constant.api_token);
                    Log.i("mytag", "Post Object ::" + object.names());
                    response = WebInterface.getInstance().doPostRequest(Constant.USER_REFFEREL_CODE_POST, object.toString());
                    Log.i("mytag", "REferl Response Object ::" + object.names());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("mytag", "Refeerel Response : :" + response);
                return response;
            }

            @Override
            protected void onPostExecute(String jsonResponse) {
                super.onPostExecute(jsonResponse);

                try {


                    // Unparseable text and a missing status or msg field all fall into the catch
                    // below, which shows the failure.
                    JSONObject obj = new JSONObject(jsonResponse);


                    if (obj.getString("status").equals("1")) {

                        JSONObject dataObj= obj.optJSONObject("data");

                          String referralCode=dataObj.getString("referal_code").trim();

                    }


                    // Only status "0" opens a dialog. Any other status value passes without
                    // feedback.
                    if (obj.getString("status").equals("0")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Failed");

                        builder.setMessage(obj.getString("msg"));
                        // The dialog cannot be cancelled, so only OK closes it.
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_my_referral_code, container, false);
        context = getContext();
        init();
        listener();
        return rootView;
    }
}
