/*
 * Static helpers that style a shared Toolbar for top-level or inner screens and set its navigation
 * click. The tag ("Outer" or "Inner") records the last mode applied, and both click listeners read
 * it at click time, so whichever setter ran last decides what the navigation button does.
 */
package com.dalvetra.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetra.R;

public class CustomToolbar {

    public static void setToolbar(Activity activity, Toolbar toolbar, String title, RelativeLayout relativeLayout, RelativeLayout mlayout) {

        ImageView iv_cartview;
        TextView titletv;

        // The "Smartr Wallet" title gets white cart, title and menu icons; every other title gets
        // dark ones. Both branches make the toolbar background fully transparent.
        if (title.equals("Smartr Wallet")) {
            titletv = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
            iv_cartview = toolbar.findViewById(R.id.iv_cart);
            iv_cartview.setImageResource(R.drawable.cart_white);
            titletv.setTextColor(Color.WHITE);
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.menuwhite);
            toolbar.getBackground().setAlpha(0);
        } else {
            iv_cartview = toolbar.findViewById(R.id.iv_cart);
            iv_cartview.setImageResource(R.drawable.my_cart);
            titletv = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
            titletv.setTextColor(Color.parseColor("#0d4F67"));
            toolbar.setNavigationIcon(R.drawable.mn);
            toolbar.getBackground().setAlpha(0);
        }


        toolbar.setTag("Outer");
        toolbar.invalidate();

        toolbar.setTitle("");

        titletv.setText(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // "Inner" means setInnerToolbar ran since, so the button goes back; otherwise it
                // restores the menu icon, shows relativeLayout and hides mlayout.
                if (toolbar.getTag().equals("Inner")) {
                    activity.onBackPressed();
                } else {
                    toolbar.setNavigationIcon(R.drawable.mn);
                    relativeLayout.setVisibility(View.VISIBLE);
                    mlayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void setInnerToolbar(Activity activity, Toolbar toolbar, String title, String cat_name) {
        Log.d("mytag", "In Inner Toolbar method");
        ImageView iv_cartview = toolbar.findViewById(R.id.iv_cart);

        // These two category names get the white cart and back icons; any other name gets the dark
        // ones.
        if (cat_name.equals("In-app Connections") || cat_name.equals("Connection")) {
            iv_cartview.setImageResource(R.drawable.cart_white);
            toolbar.setNavigationIcon(R.drawable.wht_bck);
        } else {
            iv_cartview.setImageResource(R.drawable.my_cart);
            toolbar.setNavigationIcon(R.drawable.bckk);
        }


        toolbar.setTag("Inner");
        toolbar.invalidate();

        TextView titletv = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);

        titletv.setTextColor(Color.parseColor("#0d4F67"));

        toolbar.setTitle("");

        titletv.setText(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The tag stays "Inner" unless setToolbar has run since; in that case only the
                // icon is reset here.
                if (toolbar.getTag().equals("Inner")) {
                    activity.onBackPressed();
                } else {
                    toolbar.setNavigationIcon(R.drawable.mn);

                }
            }
        });

    }
}
