/*
 * Runs the member home: a menu page listing SkipActivity's entries over a fragment container. The
 * menu list is built in init from SkipActivity.menu and menuIcons by index. A tap maps a row
 * position back to its name, and open matches that name against fixed labels. Each open resets the
 * toolbar, binds the cart icon again, clears the back stack, reloads the profile picture and hides
 * the menu. Logout removes the session keys and the token, then returns to LoginActivity.
 */
package com.dalvetra.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.adapter.DrawerAdapter;
import com.dalvetra.fragments.AboutUsFragment;
import com.dalvetra.fragments.ContactUsFragment;
import com.dalvetra.fragments.CustomToolbar;
import com.dalvetra.fragments.DashboardFragment;
import com.dalvetra.fragments.FaqsFragment;
import com.dalvetra.fragments.MyAccountFragment;
import com.dalvetra.fragments.MyOrderFragment;
import com.dalvetra.fragments.MyProfileFragment;
import com.dalvetra.fragments.MyReferralCodeFragment;
import com.dalvetra.fragments.MySmrtrTvFragment;
import com.dalvetra.fragments.MySmrtrWalletFragment;
import com.dalvetra.fragments.ShopNowFragment;
import com.dalvetra.fragments.SingleCartItemFragment;
import com.dalvetra.model.PojoMenuData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.FullDrawerLayout;
import com.dalvetra.utils.JsonPostTask;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Member home: the twelve-entry menu page over a fragment container, with Today's Deals as the
 * start page. It shares SkipActivity's layout.
 */
public class MainActivity extends AppCompatActivity {

    private RelativeLayout innerLayout, topLayout;
    private Toolbar toolbar;
    private RecyclerView rv_menu;
    /**
     * Kept in the order of SkipActivity.menu, so a tapped row position indexes straight back to
     * its entry name.
     */
    private ArrayList<PojoMenuData> arrayList;
    private ImageView iv_prfile_img;
    private FullDrawerLayout drawer;

    private void init() {
        innerLayout = (RelativeLayout) findViewById(R.id.rel_in);
        topLayout = (RelativeLayout) findViewById(R.id.rel_top);
        toolbar = (Toolbar) findViewById(R.id.toolbar_member_home);
        // Emptied so no app name shows; open hands each page's title to CustomToolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_name.setText(Prefs.getPrefInstance().getValue(this, Constant.USER_FULLNAME, "") + " "
                + Prefs.getPrefInstance().getValue(this, Constant.USER_LASTNAME, ""));
        iv_prfile_img = (ImageView) findViewById(R.id.iv_prfile_img);

        rv_menu = (RecyclerView) findViewById(R.id.rv_menu);
        rv_menu.setLayoutManager(new LinearLayoutManager(this));
        arrayList = new ArrayList<>();
        // menu and menuIcons are paired by index, so menuIcons needs at least as many items as
        // menu, or this loop throws.
        for (int i = 0; i < SkipActivity.menu.length; i++) {
            arrayList.add(new PojoMenuData(SkipActivity.menu[i], SkipActivity.menuIcons[i]));
        }
        rv_menu.setAdapter(new DrawerAdapter(this, arrayList));
        // The first entry's name becomes the start page; a name that matches no case label in open
        // gets the dashboard.
        open(SkipActivity.menu[0]);
    }

    private void listner() {
        findViewById(R.id.close_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the menu shows the current page again without reloading it.
                innerLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
            }
        });
        ((Button) findViewById(R.id.logout_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        rv_menu.addOnItemTouchListener(new SkipActivity.RecyclerItemClickListener(this, new SkipActivity.RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // open switches on the entry's name, so renaming an entry in SkipActivity.menu
                // without renaming its case label sends it to the default page.
                open(arrayList.get(position).getName());
            }
        }));
    }

    /**
     * Shows the menu entry's screen as the only page of the container, under its title.
     */
    private void open(String name) {
        Fragment fragment;
        String title = name;
        switch (name) {
            case "My Referral Code":
                fragment = new MyReferralCodeFragment(this, toolbar, drawer);
                break;
            case "Shop Now":
                fragment = new ShopNowFragment();
                break;
            case "My Smartr Profile":
                fragment = new MyProfileFragment();
                break;
            case "My Smartr Bnk":
                fragment = new MySmrtrWalletFragment();
                // The only entry whose page title differs from its menu name.
                title = "Smartr Wallet";
                break;
            case "My Smartr TV":
                fragment = new MySmrtrTvFragment(this, toolbar, drawer);
                break;
            case "My Orders":
                fragment = new MyOrderFragment();
                break;
            case "My Cart":
                fragment = new SingleCartItemFragment();
                break;
            case "FAQs":
                fragment = new FaqsFragment();
                break;
            case "About Us":
                fragment = new AboutUsFragment();
                break;
            case "Contact Us":
                fragment = new ContactUsFragment();
                break;
            case "Settings":
                fragment = new MyAccountFragment();
                break;
            // Any name without its own case, such as a new or renamed entry, shows the dashboard.
            default:
                fragment = new DashboardFragment();
        }
        CustomToolbar.setToolbar(this, toolbar, title, topLayout, innerLayout);
        // MySmrtrTvFragment empties the cart icon's listener, so each page sets it again.
        toolbar.findViewById(R.id.iv_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("My Cart");
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        // Popping inclusively to the root removes every page on the back stack, so each menu
        // choice starts a fresh stack and Back does not walk through earlier pages.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The menu name becomes the fragment's tag. commitAllowingStateLoss lets the switch run
        // even after the state has been saved, at the cost of the change being lost if the
        // activity is then recreated.
        manager.beginTransaction().replace(R.id.container, fragment, name).commitAllowingStateLoss();
        // Reloaded on every page change, so a picture saved to Prefs since the last open shows the
        // next time an entry is opened.
        loadImage();
        topLayout.setVisibility(View.GONE);
        innerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * "user_image" holds a URL or, after an upload, the Base64 picture.
     */
    private void loadImage() {
        String image = Prefs.getPrefInstance().getValue(this, Constant.USER_PROFILE_IMAGE, "");
        // A value containing "http" is treated as a remote URL and loaded as a circle. Any other
        // value longer than two characters is decoded as Base64, and a shorter or empty value
        // leaves the view unchanged.
        if (image.contains("http")) {
            Utils.getInstance().loadImageCircle(this, iv_prfile_img, image);
        } else if (image.length() > 2) {
            Bitmap bitmap = Utils.getInstance().stringToBitmap(image);
            iv_prfile_img.setImageBitmap(bitmap);
        }
    }

    private void logout() {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", Prefs.getPrefInstance().getValue(this, Constant.USER_REG_ID, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The logout reply is ignored; the local session is removed below regardless of what the
        // server answers.
        new JsonPostTask(Constant.LOGOUT, body) {
            @Override
            protected void onResult(JSONObject response) {
            }
        }.execute();
        // Removing LoginActivity.SESSION_KEYS undoes exactly what startSession stored, so a key
        // added there must also be added to that list.
        for (String key : LoginActivity.SESSION_KEYS) {
            Prefs.getPrefInstance().remove(this, key);
        }
        // Cleared because it is a static that outlives the activity;
        // CurrentSession.setAccessTokenInJson adds a token only when it is non-null.
        Constant.api_token = null;
        // With the registration id gone, LoginActivity's onCreate shows its form instead of coming
        // back here.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guest screen's layout, so every id looked up in init and listner must exist in
        // activity_skip_new.
        setContentView(R.layout.activity_skip_new);
        init();
        listner();
    }
}
