/*
 * Shows one fixed web page in a WebView with JavaScript turned on, and keeps the links that page
 * opens inside the same view through MyWebViewClient. onCreateView inflates the layout and then
 * calls init, which needs rootView already set. init also looks up the cart icon through
 * getActivity(), so the fragment must be attached to a host whose layout has that icon when its
 * view is created.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalvetra.R;

public class MySmrtrTvFragment extends Fragment {

    private View rootView;
    private WebView web;

    private Context context;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;


    public MySmrtrTvFragment() {
    }

    /**
     * The toolbar and drawer passed here are kept; init finds the cart icon in the host's toolbar
     * itself, so a fragment recreated through the empty constructor works too.
     */
    @SuppressLint("ValidFragment")
    public MySmrtrTvFragment(Context context, Toolbar toolbar, DrawerLayout drawerLayout) {
        this.context = context;
        this.toolbar = toolbar;
        this.drawerLayout = drawerLayout;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void init() {
        // rootView must already be inflated here, since findViewById on a null rootView would
        // throw.
        web = (WebView) rootView.findViewById(R.id.tv_web);
        // The client is set before loadUrl so that navigation from the very first page goes
        // through MyWebViewClient.
        web.setWebViewClient(new MyWebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("https://vimeo.com/examplechannel");
        ImageView cart = (ImageView) getActivity().findViewById(R.id.iv_cart);

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_smrtrtv, container, false);
        init();
        return rootView;
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Returning true tells the WebView the app has handled the navigation. Loading the url
         * into the same view keeps the user in this fragment instead of handing the link to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private void pushInnerFragment2(Fragment fragment, String tag, boolean addToBack) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        if (addToBack)
            ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }
}
