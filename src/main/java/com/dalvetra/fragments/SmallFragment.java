/*
 * Shows the subscribe-form layout under an inner toolbar titled "Small Business" and binds its
 * next button. The context, toolbar and drawer layout come in through the second constructor and
 * are kept in fields for the fragment's lifetime. onCreateView inflates the layout, sets the
 * toolbar, then calls init and listener.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvetra.R;

public class SmallFragment extends Fragment {


    private Context context;
    private View rootView;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Button nextButton, btnnext;

    public SmallFragment() {

    }


    /**
     * The lint suppression covers this non-default constructor. A fragment recreated by the
     * framework goes through the no-argument constructor, which leaves context, toolbar and
     * drawerLayout null.
     */
    @SuppressLint("ValidFragment")
    public SmallFragment(Context context, Toolbar toolbar, DrawerLayout drawerLayout) {
        this.context = context;
        this.toolbar = toolbar;
        this.drawerLayout = drawerLayout;

    }


    private void init() {
        nextButton = (Button) rootView.findViewById(R.id.btn_next);


    }

    private void listener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Replaces the current content of R.id.container with the given fragment under tag. When b is
     * true, the swap is also added to the back stack under that same tag, so Back restores the
     * previous fragment.
     */
    private void pushInnerFragment(Fragment fragment, String tag, boolean b) {
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, fragment, tag);
        if (b) {
            trans.addToBackStack(tag);
        }
        // commitAllowingStateLoss does not throw after the activity has saved its state, but the
        // change can then be lost on restore.
        trans.commitAllowingStateLoss();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_suscribe_form, container, false);
        // Uses the toolbar handed to the constructor, so it must have been supplied before the
        // view is created.
        CustomToolbar.setInnerToolbar(getActivity(), toolbar, "Small Business", "");
        // init needs rootView already inflated, and listener needs nextButton already bound by init.
        init();
        listener();
        return rootView;
    }
}
