/*
 * Shows the referral code saved in preferences and lets a signed-in user share it as plain text.
 * onCreateView inflates the layout, then init fills the TextView from the "referellcode"
 * preference and listener wires the share button. On a click, a non-empty stored "uer_reg_id"
 * opens an ACTION_SEND chooser with the code inside a fixed message. An empty id instead shows a
 * dialog asking the user to log in or register.
 */
package com.dalvetra.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.utils.Prefs;

public class MyPassCodeFragment extends Fragment {
    private TextView passcode;
    private Button share_btn;
    private AppCompatDialog dialog;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_passcode, container, false);
        init();
        // listener uses share_btn, which init looks up, so init must run first.
        listener();
        return rootView;
    }


    private void init() {
        passcode = (TextView)rootView.findViewById(R.id.mypass_tv2);
        share_btn = (Button)rootView.findViewById(R.id.share_btn);
        // With no stored code, the field shows empty text.
        passcode.setText(Prefs.getPrefInstance().getValue(getContext(),"referellcode",""));
    }
    private void listener() {
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uid =  Prefs.getPrefInstance().getValue(getActivity(),"uer_reg_id","");
                // Any non-empty stored id counts as signed in; the id itself is not checked
                // against anything.
                if (uid.length()>0) {
                    shareReferralCode();
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Please login/register to get your own Referral Code.");
                    // Not cancelable, so the user must press OK to close it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });


    }

    /**
     * Replaces the content of R.id.container through the activity's manager after popping every
     * back-stack entry, so the new fragment starts a fresh stack. commitAllowingStateLoss lets the
     * commit go through even after state is saved, at the risk of the change being lost on
     * restore.
     */
    private void pushFragment(Fragment fragment, String fragTag, boolean addToBackStack)
    {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        ft.replace(R.id.container, fragment, fragTag);
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (addToBackStack) {
            ft.addToBackStack(fragTag);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Works like pushFragment, but uses this fragment's own manager and keeps the existing
     * back-stack entries.
     */
    private void pushInnerFragment(Fragment fragment, String fragTag, boolean addToBackStack)
    {
        final FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, fragTag);
        if (addToBackStack) {
            ft.addToBackStack(fragTag);
        }
        ft.commitAllowingStateLoss();
    }

    private void shareReferralCode() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // The code is read from preferences again at share time. It matches what init displayed
        // unless the preference has changed since.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Have you checked out the Example app yet? Here is the link to the site:\nhttp://app.example\n " +
                "\nAs soon as you are in the app, make sure you enter My Referral Code: "+Prefs.getPrefInstance().getValue(getActivity(),"referellcode","") +"" +"\n\nIf you skip the page, log out and log back in to enter My Referral Code.");
        sharingIntent.setType("text/plain");
        // Wrapping the intent in a chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(sharingIntent, "Share Using"));
    }


}
