/*
 * Presents a business details form for a chosen package. onCreateView reads the package values
 * from the arguments bundle, inflates the form, finds its views in init and wires them in
 * listener. Tapping the terms label opens a dialog whose agree and decline buttons set the
 * checkbox. The next button validates name, contact, email and that checkbox in turn.
 * pushInnerFragment packs the form and package values into a new bundle for a replacement fragment
 * in R.id.container.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.utils.Utils;

public class AppSmallFragment extends Fragment {


    /**
     * Form inputs looked up by init; they stay null until onCreateView has run.
     */
    EditText editBusinessName, editBusinessNumber, editBusinessEmail;
    private View rootView;
    private Context context;

    private Bundle args;
    private String name,cart_id;
    private String price;
    private String package_id;
    /**
     * ref_num is null unless the arguments carry that key; pushInnerFragment forwards it from this
     * field rather than from a parameter.
     */
    private String image1, image2, image3, image4,ref_num;
    private String detail;
    private Button btn_next;
    private Toolbar toolbar;
    private String recurring;
    private DrawerLayout drawerLayout;
    private String onetime;
    private TextView tv_service;
    private CheckBox cb_service;
    private Button btnnext;


    /**
     * Empty constructor the framework uses when it re-creates the fragment; context, toolbar and
     * drawerLayout then stay null.
     */
    public AppSmallFragment(){}


    /**
     * Keeps the hosting context, toolbar and drawer; the terms dialog is built from this context,
     * so it depends on the fragment having come from this constructor.
     */
    @SuppressLint("ValidFragment")
    public AppSmallFragment(Context context, Toolbar toolbar, DrawerLayout drawerLayout) {
        this.context = context;
        this.toolbar = toolbar;
        this.drawerLayout = drawerLayout;
    }

    /**
     * Must run after rootView is inflated, since each lookup searches that view; listener relies
     * on these fields being set.
     */
    private void init() {
        editBusinessName = (EditText) rootView.findViewById(R.id.edt_bus_name);
        editBusinessNumber = (EditText) rootView.findViewById(R.id.edt_bus_number);
        editBusinessEmail = (EditText) rootView.findViewById(R.id.edt_bus_email);
        btn_next = (Button) rootView.findViewById(R.id.btn_next);
        tv_service = (TextView) rootView.findViewById(R.id.tv_service);
        cb_service = (CheckBox) rootView.findViewById(R.id.cb_service);
    }

    private void listener() {

        tv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the terms dialog without a title and with a transparent window
                // background, so the custom layout supplies the visible frame.
                final AppCompatDialog dialog = new AppCompatDialog(context, R.style.dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.custom_dialog_service);
                dialog.show();
                // The dialog's views are looked up only after setContentView and show have
                // attached the layout; links in the terms view are routed through GameClient.
                WebView webView = (WebView) dialog.findViewById(R.id.wv_terms);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new GameClient());

                Button confirm = (Button) dialog.findViewById(R.id.btn_agree);
                Button cancel = (Button) dialog.findViewById(R.id.btn_decline);


                // Agreeing ticks the checkbox and clears any error left on the label by a failed
                // next click; declining unticks it and also clears the error.
                confirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        cb_service.setChecked(true);
                        tv_service.setError(null);

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        cb_service.setChecked(false);
                        tv_service.setError(null);




                    }
                });
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A missing cart id becomes "0" before validation.
                if(cart_id==null)
                {
                    cart_id ="0";
                }

                String busName = editBusinessName.getText().toString();
                String busContact = editBusinessNumber.getText().toString();
                String busEmail = editBusinessEmail.getText().toString();

                // Checks run in order and stop at the first failure, which sets an error on that
                // field and moves focus to it.
                if (busName.equals("") || busName.equals(null)) {
                    editBusinessName.setError("Enter business name.");
                    editBusinessName.requestFocus();

                } else if (busContact.length() != 10) {
                    // The contact must be exactly 10 characters; for example "98765 43210" has 11
                    // with the space and is rejected, as is any shorter entry.
                    editBusinessNumber.setError("Enter valid business contact number.");
                    editBusinessNumber.requestFocus();

                } else if (!Utils.getInstance().isValidEmail(busEmail)) {
                    editBusinessEmail.setError("Enter valid email address.");
                    editBusinessEmail.requestFocus();

                } else if (!cb_service.isChecked()) {
                    // Reached only when the three fields pass; an unticked terms box marks the
                    // label instead.
                    tv_service.setError("");
                }
            }
        });

    }

    /**
     * Keeps navigation inside the WebView: each link URL is loaded into the same view, and
     * returning true tells the WebView not to handle it itself.
     */
    public class GameClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {

        }
    }

    /**
     * Bundles the form entries, the package details and the ref_num field under fixed keys and
     * sets them as the new fragment's arguments. It then swaps the fragment into R.id.container;
     * with addToBackStack the swap is recorded under tag, so back returns here.
     */
    private void pushInnerFragment(Fragment newFragment, String tag, boolean addToBackStack, String busName, String busContact, String busEmail, String name, String price, String id, String cart_id,String recurring,String onetime_button) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("bus_name", busName);
        bundle.putString("bus_contact", busContact);
        bundle.putString("bus_email", busEmail);
        bundle.putString("package_name", name);
        bundle.putString("price", price);
        bundle.putString("id", id);
        bundle.putString("cart_id", cart_id);
        bundle.putString("ref_num", ref_num);
        bundle.putString("recurring", recurring);
        bundle.putString("onetime_button", onetime_button);
        newFragment.setArguments(bundle);
        transaction.replace(R.id.container, newFragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, at the cost of that swap possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_suscribe_form, container, false);
        // Requires an arguments bundle; getArguments returns null without one, and the reads below
        // would throw.
        args = getArguments();
        name = args.getString("name");
        price = args.getString("price");
        detail = args.getString("detail");
        package_id = args.getString("id");
        cart_id = args.getString("cart_id");
        recurring = args.getString("recurring");
        onetime = args.getString("onetime_button");

        if(args.containsKey("ref_num")) {
            ref_num = args.getString("ref_num");
        }
        else {
            ref_num=null;
        }

        // init must precede listener, which attaches handlers to the views init finds.
        init();
        listener();
        CustomToolbar.setInnerToolbar(getActivity(), toolbar, name, "");
        return rootView;
    }
    }
