/*
 * Builds the account menu screen. onCreateView saves the context; then init looks up the five menu
 * rows and sets two of them visible or gone from saved preferences, and listner gives each row a
 * click handler. Each handler opens its screen through pushInnerFragment, which swaps it into the
 * activity's container view and records it on the back stack, so back returns to this menu.
 */
package com.dalvetra.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.utils.Prefs;

public class MyAccountFragment extends Fragment {
    private static final String TAG = "MyAccountFragment";
    private LinearLayout llChangePassword, llTermsCondition, llPrivacyPolicy, llEditProfile, llPreviousOrder;
    private TextView ll_changepassword,LL_editprofile,ll_terms,btn_myOrder,LL_privacy;
    private ImageView iv_product_img;
    private View rootView;
    private Uri mImageCaptureUri;
    private AppCompatDialog dialog;
    /**
     * Saved in onCreateView before init, which passes it to every preference read.
     */
    private Context context;


    private void init() {
        llChangePassword = (LinearLayout)rootView.findViewById(R.id.LL_changepassword);
        llTermsCondition = (LinearLayout)rootView.findViewById(R.id.btn_terms);
        llPrivacyPolicy = (LinearLayout)rootView.findViewById(R.id.btn_privacy);
        llEditProfile =(LinearLayout) rootView.findViewById(R.id.edt_profile_btn);
        llPreviousOrder =(LinearLayout) rootView.findViewById(R.id.btn_myOrder);



        Log.d("mytag","is fb user value : "+Prefs.getPrefInstance().getValue(context,"check_fbuser",""));

        // "1" hides the change-password row and "0" shows it; any other value, including the empty
        // default when nothing is stored, keeps the visibility set in the layout.
        if (Prefs.getPrefInstance().getValue(context,"check_fbuser","").equals("1"))
        {
            llChangePassword.setVisibility(View.GONE);
        }

        if (Prefs.getPrefInstance().getValue(context,"check_fbuser","").equals("0"))
        {
            llChangePassword.setVisibility(View.VISIBLE);
        }

        // Same rule for the profile status: "1" hides the edit-profile row, "0" shows it, and
        // anything else leaves the layout's setting.
        if (Prefs.getPrefInstance().getValue(context,"customer_profilestatus","").equals("1"))
        {
            llEditProfile.setVisibility(View.GONE);

        }

        if (Prefs.getPrefInstance().getValue(context,"customer_profilestatus","").equals("0"))
        {
            llEditProfile.setVisibility(View.VISIBLE);
        }


    }

    private void listner() {

        llChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tag names both the fragment placed in the container and its back-stack
                // entry.
                pushInnerFragment(new ChangePasswordFragment(), "Password", true);
            }
        });

        llTermsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pushInnerFragment(new TermsFragment(),"Tearms & Conditions",true);

            }
        });

        llPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushInnerFragment(new PrivacyFragment(), "Privacy Policy", true);
            }
        });

        llPreviousOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pushInnerFragment(new MyOrderFragment(),"myorder",true);
            }
        });

        llEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushInnerFragment(new CustomerEditFragment(),"Edit Card on File",true);
            }
        });

    }


    private void pushInnerFragment(Fragment fragment, String tag, boolean addInBackStack) {
        // Uses the activity's support FragmentManager, so the new screen replaces whatever
        // R.id.container holds in the activity, this menu included.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if (addInBackStack)
            transaction.addToBackStack(tag);
        // Lets the transaction go through even after the activity has saved its state; if the
        // activity is then restored, this change may not be kept.
        transaction.commitAllowingStateLoss();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        context = getContext();
        init();
        // listner must follow init, since it sets listeners on the rows that init looked up.
        listner();
        return rootView;
    }

    private void pushInnerFragment2(Fragment fragment, String tag, boolean addInBackStack) {

        // Same steps as pushInnerFragment, but through getFragmentManager(), the manager this
        // fragment belongs to, instead of the activity's.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if (addInBackStack)
            transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }
}
