/*
 * Guest home screen. onCreate shows a notice that cannot be cancelled, then init sets up the
 * toolbar and the drawer header, fills the drawer list and puts the referral-code fragment in the
 * container. listner then wires the close button, the logout button and row taps. A row tap
 * reaches the handler through RecyclerItemClickListener, which reports the tapped adapter
 * position. The handler retitles the toolbar and swaps the fragment with pushFragment, which
 * empties the back stack each time. The toolbar's tag decides whether Back asks before exiting,
 * and a Google sign-in client is held from onStart to onStop.
 */
package com.dalvetra.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.dalvetra.R;
import com.dalvetra.adapter.DrawerAdapter;
import com.dalvetra.fragments.AboutUsFragment;
import com.dalvetra.fragments.ContactUsFragment;
import com.dalvetra.fragments.CustomToolbar;
import com.dalvetra.fragments.FaqsFragment;
import com.dalvetra.fragments.MyPassCodeFragment;
import com.dalvetra.fragments.ShopNowFragment;
import com.dalvetra.model.PojoMenuData;
import com.dalvetra.utils.FullDrawerLayout;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen for users without an account. It shows a five-entry drawer menu over a fragment
 * container, and a prompt to log in or register each time it opens. Logout only returns to
 * LoginActivity.
 */
public class SkipActivity extends AppCompatActivity {

    private Button btnlogout;
    ImageView closeDrawerButton;
    /**
     * These are static, so each init reassigns them. The close button and every row handler flip
     * between them: innerLayout is shown and topLayout is hidden.
     */
    static RelativeLayout innerLayout, topLayout;
    private TextView tv_user_name;
    private Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    private RecyclerView rv_menu;
    private DrawerAdapter adapter;
    private ArrayList<PojoMenuData> arrayList;
    private NavigationView navigationView;
    private CircleImageView iv_prfile_img;
    private FullDrawerLayout drawer;
    private ProgressDialog progressDialog;
    private Uri mImageCaptureUri;
    private final int SELECT_PHOTO = 1;
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    private Dialog mDialog;
    private LinearLayout ll_camara, ll_gallery;
    private String imageToString = "1";
    GoogleApiClient googleApiClient;

    LinearLayout backgroundLayout;
    private File file_additional_member;
    private ArrayAdapter<String> madapter;
    private DisplayImageOptions options;
    /**
     * The member menu, which MainActivity shows.
     */
    static final String[] menu = {"Today's Deals", "My Referral Code", "Shop Now", "My Smartr Profile", "My Smartr Bnk", "My Smartr TV", "My Orders", "My Cart",
            "FAQs", "About Us", "Contact Us", "Settings"};
    /**
     * Indexed in step with menu, so the two arrays must keep the same length and order.
     */
    static final int[] menuIcons = {R.drawable.deal, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5, R.drawable.tv,
            R.drawable.m4, R.drawable.my_cart, R.drawable.m6, R.drawable.m7, R.drawable.m8, R.drawable.m9};

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. listner
     * relies on closeDrawerButton, btnlogout and rv_menu being set here.
     */
    private void init() {
        innerLayout = (RelativeLayout) findViewById(R.id.rel_in);
        topLayout = (RelativeLayout) findViewById(R.id.rel_top);
        closeDrawerButton = (ImageView) findViewById(R.id.close_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar_member_home);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The title matches the first page, which is pushed at the end of this method.
        CustomToolbar.setToolbar(this, toolbar, "My Referral Code", topLayout, innerLayout);
        backgroundLayout = (LinearLayout) findViewById(R.id.lin_bg);
        btnlogout = (Button) findViewById(R.id.logout_btn);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        // Joins the first and last name with a space. When both prefs are missing, the header
        // shows a single space.
        String name = Prefs.getPrefInstance().getValue(this, "full_name", "") + " " + Prefs.getPrefInstance().getValue(this, "last_name", "");
        tv_user_name.setText(name);
        iv_prfile_img = (CircleImageView) findViewById(R.id.iv_prfile_img);

        rv_menu = (RecyclerView) findViewById(R.id.rv_menu);
        rv_menu.setLayoutManager(new LinearLayoutManager(this));
        arrayList = new ArrayList<>();
        // Labels and icons are paired by index, so both arrays must stay the same length. Each
        // label must match a case in the click switch exactly ("FAQ", not "FAQs"), or tapping that
        // row only retitles the toolbar.
        String[] guestMenu = {"My Referral Code", "Shop Now", "Contact Us", "About Us", "FAQ"};
        int[] guestMenuIcons = {R.drawable.m2, R.drawable.m3, R.drawable.m8, R.drawable.m7, R.drawable.m6};
        for (int i = 0; i < guestMenu.length; i++) {
            arrayList.add(new PojoMenuData(guestMenu[i], guestMenuIcons[i]));
        }
        adapter = new DrawerAdapter(SkipActivity.this, arrayList);
        rv_menu.setAdapter(adapter);
        loadImage();
        // This is the only fragment added on create, and it adds no back-stack entry.
        pushFragment(new MyPassCodeFragment(), "MyPassCodeFragment", false);

    }

    /**
     * Must run after init, because every listener is attached to a view that init found.
     */
    private void listner() {
        closeDrawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                innerLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);

            }
        });
        btnlogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(SkipActivity.this, LoginActivity.class);
                SkipActivity.this.startActivity(i);
                // Finishing removes this screen, so Back from LoginActivity does not return here.
                SkipActivity.this.finish();
            }
        });

        // The reported position indexes arrayList directly, which holds because the adapter was
        // built from that same list.
        rv_menu.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The toolbar is retitled before the switch, so every row, matched or not, updates
                // the title.
                CustomToolbar.setToolbar(SkipActivity.this, toolbar, arrayList.get(position).getName(), topLayout, innerLayout);

                // Rows are matched by display name, not position. An unmatched name falls through
                // with only the toolbar set above.
                switch (arrayList.get(position).getName()) {

                    case "Shop Now":
                        pushFragment(new ShopNowFragment(), "Shop", false);
                        loadImage();
                        // Sets the same visibility as the close button, so picking a row leaves
                        // the inner layout showing.
                        topLayout.setVisibility(View.GONE);
                        innerLayout.setVisibility(View.VISIBLE);
                        break;
                    case "FAQ":
                        pushFragment(new FaqsFragment(), "FAQs", false);
                        loadImage();
                        topLayout.setVisibility(View.GONE);
                        innerLayout.setVisibility(View.VISIBLE);
                        break;
                    case "About Us":
                        pushFragment(new AboutUsFragment(), "About", false);
                        loadImage();
                        topLayout.setVisibility(View.GONE);
                        innerLayout.setVisibility(View.VISIBLE);
                        break;
                    case "Contact Us":
                        pushFragment(new ContactUsFragment(), "Contact", false);
                        loadImage();
                        topLayout.setVisibility(View.GONE);
                        innerLayout.setVisibility(View.VISIBLE);
                        break;
                    case "My Referral Code":
                        // Uses a different tag from the one in init, so a lookup by tag for this
                        // fragment must try both.
                        pushFragment(new MyPassCodeFragment(), "Code", false);
                        loadImage();
                        topLayout.setVisibility(View.GONE);
                        innerLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }));
    }

    /**
     * Reads the user_image pref. Values longer than two characters that contain "http" load as a
     * URL. Any other long value is decoded into a bitmap, and all_pro_back is shown when decoding
     * returns null. A value of two characters or fewer, for example "ab", leaves the image view
     * unchanged.
     */
    private void loadImage() {
        String image = Prefs.getPrefInstance().getValue(SkipActivity.this, "user_image", "");
        Log.d("mytag", " image url : " + image);
        if (image.length() > 2) {
            if (image.contains("http")) {
                Utils.getInstance().loadImageCircle(SkipActivity.this, iv_prfile_img, image);
            }

            // Non-URL values are stored as encoded image strings
            if (image.contains("http") == false && !image.equals(null) && !image.equals("")) {
                // Reads the pref again rather than reusing image; both reads give the same value.
                Bitmap bitmap = Utils.getInstance().stringToBitmap(Prefs.getPrefInstance().getValue(SkipActivity.this, "user_image", ""));
                if (bitmap == null) {
                    iv_prfile_img.setImageResource(R.drawable.all_pro_back);
                } else {
                    iv_prfile_img.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Replaces the container's content. Popping with a null name and POP_BACK_STACK_INCLUSIVE
     * clears every back-stack entry, so at most the new entry remains. Both the pop and the commit
     * are queued, the pop first.
     */
    private void pushFragment(Fragment fragment, String name, boolean addToBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.container, fragment, name);
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Every call in this file passes false, so the back stack stays empty.
        if (addToBackStack)
            ft.addToBackStack(name);
        // Unlike commit, this does not throw after the state has been saved, but the change can
        // then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Signs out through the client built in onStart, and opens LoginActivity only once the result
     * arrives. It needs googleApiClient to be set, which happens between onStart and onStop.
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.d("mytag", "Logged Out");
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("mytag", "IM LIKE DHJJJJJJJJJJJJJJJJJJJJJJ");
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_skip_new);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Please login/register to get your own Referral Code.");
        // Cancelable is false, so only OK dismisses the prompt. It is built in onCreate, so it
        // appears on every creation of the activity.
        builder1.setCancelable(false);


        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.show();

        // init must run before listner, which uses the views that init finds.
        init();
        listner();
    }


    /**
     * Turns single taps on RecyclerView rows into onItemClick calls that carry the child view and
     * its adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);

        }

        GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true only on the up
                    // event of a single tap. Drags and flings report false.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // A touch that lands on no child, or arrives when no listener is set, is ignored.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Never intercepts, so the RecyclerView keeps scrolling and the row's own views still
            // receive the touch.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If toolbar.getTag() returns null, the exception is caught and Back falls back to the
        // default handling.
        try {
            // CustomToolbar tags the toolbar "Outer" on a menu page and "Inner" on a pushed page.
            if (keyCode == KeyEvent.KEYCODE_BACK && !toolbar.getTag().equals("Inner")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure want to exit?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SkipActivity.this.finish();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                // Returning true consumes the key, so the activity stays open until YES is chosen.
                return true;
            }
        } catch (Exception e) {
            return super.onKeyDown(keyCode, event);
        } catch (Throwable ex) {
            return super.onKeyDown(keyCode, event);
        }
        // On an inner page the default handling runs, which finishes the activity when the back
        // stack is empty.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        // A new client is built and connected on every start, requesting email with default
        // sign-in; onStop disconnects it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with the connect in onStart, so each client is connected only while the activity
        // is visible.
        googleApiClient.disconnect();
        super.onStop();
    }
}
