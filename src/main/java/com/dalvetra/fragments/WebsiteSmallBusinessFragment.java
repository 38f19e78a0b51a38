/*
 * Shows the subscribe layout under the "Small Business" toolbar. Tapping its next button swaps in
 * a SmallFragment and adds the step to the back stack. The context, toolbar and drawer layout from
 * the second constructor are passed unchanged to that SmallFragment, so both screens share the
 * same toolbar instance. onCreateView inflates the layout and sets the toolbar. init then binds
 * the button before listner attaches the click handler.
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
import android.widget.TextView;

import com.dalvetra.R;

public class WebsiteSmallBusinessFragment extends Fragment {


    private Context context;
    private View rootView;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private TextView suscribr_tv;
    private Button btnnext;

    public WebsiteSmallBusinessFragment() {

    }


    @SuppressLint("ValidFragment")
    public WebsiteSmallBusinessFragment(Context context, Toolbar toolbar, DrawerLayout drawerLayout) {
        this.context = context;
        this.toolbar = toolbar;
        this.drawerLayout = drawerLayout;

    }

    private void init() {
        btnnext = (Button) rootView.findViewById(R.id.btn_next);
    }

    private void listner() {
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty tag becomes both the fragment tag and the back-stack entry name.
                // Passing true lets Back return to this screen.
                pushInnerFragment(new SmallFragment(context, toolbar, drawerLayout), "", true);
            }
        });
    }

    /**
     * Swaps the content of R.id.container for the given fragment and adds the change to the back
     * stack only when b is true.
     */
    private void pushInnerFragment(Fragment fragment, String tag, boolean b) {
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, fragment, tag);
        if (b) {
            trans.addToBackStack(tag);
        }
        trans.commitAllowingStateLoss();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_suscribe, container, false);
        CustomToolbar.setInnerToolbar(getActivity(), toolbar, "Small Business", "");
        // Must follow the inflate above, because init looks up btn_next inside rootView, and
        // listner needs the button init binds.
        init();
        listner();
        return rootView;
    }
}
