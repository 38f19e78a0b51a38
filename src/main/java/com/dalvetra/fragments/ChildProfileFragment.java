/*
 * Shows a read-only profile for another user, whose id arrives in the fragment arguments under
 * "user_id". onCreateView inflates the shared profile layout and then calls three methods in
 * order. init binds the views and shows the image passed to the constructor, listner wires the tap
 * actions, and getchilddata posts the id and fills the name, level, pass total, bio and contact
 * fields from the reply. The phone, mail and web fields act as tap targets. Their handlers read
 * the phone, mailLink and webLink fields, which getchilddata sets only on a status "1" reply, so
 * until then taps do nothing.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChildProfileFragment extends BaseFragment {
    RelativeLayout bioLayout, layout2, layout3, layout4;
    EditText bioEdit;
    String mailLink, webLink, phone;
    private TextView tv_username, tv_current_level, tv_totalEmpire, edt_mail, edt_phn, edt_web_site, smartrprofile_tv1, smartrprofile_tv2, profile_below_text;
    private CircleImageView mysmrtrprofileimg;
    private Context context;
    String imageUrl;
    private String name, id, abt;
    private Dialog dialog;

    private String str_mail, str_site, str_call;

    /**
     * When the system re-creates the fragment through this constructor, imageUrl stays null and
     * context is set only by onCreateView.
     */
    public ChildProfileFragment() {
    }

    /**
     * The context is used for dialing and image loading; onCreateView sets it
     * again to the host. The image is shown in init before the fetched profile arrives.
     */
    @SuppressLint("ValidFragment")
    public ChildProfileFragment(Context context, String image) {
        this.context = context;
        this.imageUrl = image;
    }

    /**
     * Opens the dialer with "tel:" plus the fetched phone. The dialer needs no permission.
     */
    private void call() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * Fetches the profile off the main thread. The progress bar is shown in onPreExecute and
     * hidden in onPostExecute whatever the outcome. A failed request leaves the reply "", its
     * parse throws, the failure is shown, and the screen keeps only the image from init.
     */
    @SuppressLint("StaticFieldLeak")
    private void getchilddata() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                String response = "";

                try {
                    // user_id is logged, but api_token is added after the log line, so the token
                    // never reaches the log.
                    jsonObject.put("user_id", id);
                    Log.i("mytag", "Json object :: " + jsonObject.toString());
                    jsonObject.put("api_token", Constant.api_token);
                    response = WebInterface.getInstance().doPostRequest(Constant.GET_CHILD_PROFILE, jsonObject.toString());

                } catch (Exception e) {

                }
                Log.i("mytag", "CHILD PROFILE  Response Object ::" + response);
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.smoothToHide();
                try {
                    JSONObject jsonObject1 = new JSONObject(s);
                    // Any status other than "1" leaves the screen as init drew it and shows no
                    // toast.
                    if (jsonObject1.getString("status").equals("1")) {

                        // The reply nests two "data" objects: level_name and total_pass sit in the
                        // outer one, while names, image, bio and contacts sit in the inner one. A
                        // missing key makes getString throw, which skips the remaining updates and
                        // shows the failure toast.
                        JSONObject jsonObject = jsonObject1.getJSONObject("data");
                        String level = jsonObject.getString("level_name");
                        Log.d("mytag", "level_name : " + level);
                        String pass = jsonObject.getString("total_pass");
                        Log.d("mytag", "total_pass : " + pass);

                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        String fname = jsonObject2.getString("f_name");
                        Log.d("mytag", "fname : " + fname);
                        String lastname = jsonObject2.getString("l_name");
                        Log.d("mytag", "lname : " + lastname);
                        // For example, f_name "Ana" and l_name "Lee" give "Ana Lee".
                        String username = fname + " " + lastname;
                        String image = jsonObject2.getString("image");
                        Log.d("mytag", "image : " + image);
                        String bio = jsonObject2.getString("about_us");
                        Log.d("mytag", "about_us : " + bio);
                        // These are stored in fields, not just shown, so the click handlers can
                        // dial, mail or browse with them later.
                        phone = jsonObject2.getString("phone");
                        mailLink = jsonObject2.getString("mail_link");
                        webLink = jsonObject2.getString("web_link");

                        edt_phn.setText(phone);
                        edt_mail.setText(mailLink);
                        edt_web_site.setText(webLink);

                        tv_username.setText(username);
                        tv_current_level.setText(level);
                        tv_totalEmpire.setText(pass);
                        abt = bio;

                        // JSONObject.getString returns the text "null" for a JSON null, so that
                        // text and the empty string both count as no bio. In that case bioEdit
                        // keeps whatever the layout gave it.
                        if (!bio.equals("null") && !bio.equals(null) && !bio.equals("")) {
                            bioEdit.setText(bio);
                        }
                        if (!bio.equals("null") && !bio.equals(null) && !bio.equals("")) {
                            profile_below_text.setText(bio);
                        } else {
                            // Without a bio, the text below the profile is replaced with a single
                            // space rather than left with the layout's text.
                            profile_below_text.setText(" ");
                        }

                        // Replaces the image drawn in init with the fetched URL, using the
                        // circular loader.
                        Utils.getInstance().loadImageCircle(context, mysmrtrprofileimg, image);
                    }

                } catch (Exception ex) {
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.smoothToShow();
            }
        }.execute();
    }

    /**
     * Wires the three contact fields as links. Each handler first checks that its value was
     * fetched and is non-empty.
     */
    private void listner() {

        edt_phn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone != null && phone.length() > 0) {
                    call();
                }
            }
        });

        edt_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mailLink != null && mailLink.length() > 0) {

                    // ACTION_SENDTO with a "mailto:" URI is answered only by mail apps. When none
                    // is installed, the ActivityNotFoundException is swallowed and the tap does
                    // nothing.
                    String mailtoEmail = "mailto:" + mailLink;
                    Intent emailintent = new Intent(Intent.ACTION_SENDTO);
                    emailintent.setData(Uri.parse(mailtoEmail));
                    try {
                        startActivity(emailintent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            }
        });

        edt_web_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (webLink != null && webLink.length() > 0) {

                    if (!webLink.startsWith("http://") && !webLink.startsWith("https://"))
                        webLink = "http://" + webLink;

                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // Opens the page in a Chrome custom tab with a black toolbar, hosted by
                    // getActivity().
                    builder.setToolbarColor(Color.parseColor("#000000"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(webLink));
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        bioEdit = rootView.findViewById(R.id.my_bio);
        bioLayout = rootView.findViewById(R.id.mybio);


        edt_mail = rootView.findViewById(R.id.edt_mail);
        edt_phn = rootView.findViewById(R.id.edt_phn);
        edt_web_site = rootView.findViewById(R.id.edt_web_site);

        layout2 = rootView.findViewById(R.id.rel2);
        layout3 = rootView.findViewById(R.id.rel3);
        layout4 = rootView.findViewById(R.id.rel4);


        // The contact fields are made non-focusable but clickable, so a tap runs the listener
        // instead of opening the keyboard.
        bioLayout.setEnabled(false);
        edt_mail.setFocusable(false);
        edt_mail.setClickable(true);
        edt_phn.setClickable(true);
        edt_phn.setFocusable(false);
        edt_web_site.setClickable(true);
        edt_web_site.setFocusable(false);

        tv_username = (TextView) rootView.findViewById(R.id.smartrprofile_tv1);
        tv_totalEmpire = (TextView) rootView.findViewById(R.id.tv_totalEmpire);
        tv_current_level = (TextView) rootView.findViewById(R.id.smartrprofile_tv2);
        profile_below_text = (TextView) rootView.findViewById(R.id.profile_below_text);

        TextView editProfile = rootView.findViewById(R.id.tv_editSave);
        // The null check allows layouts without tv_editSave. Where the control exists, it is
        // hidden so this screen offers no editing.
        if (editProfile != null) {
            editProfile.setVisibility(View.GONE);
        }
        mysmrtrprofileimg = (CircleImageView) rootView.findViewById(R.id.mysmrtrprofileimg);
        // Shows the constructor's image right away, before the fetch returns. It relies on context
        // already being set by onCreateView.
        Utils.getInstance().loadImage(context, mysmrtrprofileimg, imageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. context must be set before init loads the image, id must be read
        // before getchilddata posts it, and listner needs the views bound by init. getArguments()
        // must be non-null, or reading "user_id" throws.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        context = getContext();
        Bundle bundle = getArguments();
        id = bundle.getString("user_id");
        name = bundle.getString("name");
        init();
        listner();
        getchilddata();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



}
