/*
 * Builds a tabbed pager of category pages from a server list. When the view is created, it posts
 * the API token with Volley and parses the JSON reply with Gson into CategoryData. If the list is
 * not empty, it makes one tab per category, each given its id as "category_id". The TabLayout is
 * attached before the reply arrives, so the tabs appear once the pager gets its adapter. Two
 * helper methods swap the fragment in R.id.container: one clears the activity's back stack first
 * and the other does not.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.dalvetra.R;
import com.dalvetra.model.CategoryData;
import com.dalvetra.model.Data;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.WebInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ShopNowFragment extends Fragment {
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppCompatDialog dialog;
    private Uri mImageCaptureUri;
    /**
     * This starts as an empty instance and is replaced by the parsed reply.
     */
    private CategoryData categoryData = new CategoryData();
    /**
     * This is replaced with the reply's category list, and it is the list that setupViewPager
     * loops over.
     */
    private List<Data> data = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shop_now, container, false);
        init();
        return rootView;
    }

    private void init() {
        // The request is only queued here and Volley answers later on the main thread, so
        // viewPager is assigned before onResponse can use it.
        getCategoriesServerRequest();
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.tabs);
        // setupWithViewPager follows later adapter changes on the pager, so linking it before any
        // adapter exists still fills in the tabs.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The transaction goes through the activity's fragment manager, and commitAllowingStateLoss
     * lets the commit happen even after state is saved, at the cost of losing it on restore.
     */
    private void pushFragment(Fragment fragment, String tag,boolean isAddToBackStack) {
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        // With a null name, POP_BACK_STACK_INCLUSIVE pops every back stack entry, so only the new
        // fragment can remain stacked.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (isAddToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }


    /**
     * Unlike pushFragment, this uses the manager that owns this fragment and keeps the existing
     * back stack.
     */
    private void pushInnerFragment2(Fragment fragment, String tag,boolean isAddToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if (isAddToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    // Tab names come from the stored categories, category ids from the passed list
    private void setupViewPager(ViewPager viewPager, List<Data> data) {
        // The reply may arrive after the fragment has been detached, and then no adapter is built.
        if(!isAdded()) {
            return;
        }

        // The child manager is used because the page fragments live inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        if (this.data != null) {
            Log.d("", "setupViewPager() called with: viewPager = [" + this.data + "]");
            Fragment fragment;
            Bundle bundle;
            // For example, categories [Shoes, custom] give tab 0 a ProductListFragment with the
            // Shoes id and tab 1 a CustomFragment, because the match ignores case.
            for (int i = 0; i < this.data.size(); i++) {
                if (this.data.get(i).getName().equalsIgnoreCase("Custom")) {
                    Log.e("custome cat id", data.get(i).getID());
                    fragment = new CustomFragment();
                    bundle = new Bundle();
                    bundle.putString("category_id", data.get(i).getID());
                }else {
                    fragment = new ProductListFragment();
                    bundle = new Bundle();
                    bundle.putString("category_id", data.get(i).getID());
                    Log.e("cat id", data.get(i).getID());
                    Log.d("", "setupViewPager() called with: viewPager = [" + bundle + "]");
                }
                fragment.setArguments(bundle);
                adapter.addFragment(fragment, this.data.get(i).getName());
            }
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Pages are built up front and handed out by index. The fragment and title lists stay aligned
     * because addFragment appends to both together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // This returns the prebuilt instance, and FragmentPagerAdapter keeps it in the manager
            // once it has been created.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            Log.d("", "title = [" + title + "]");
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.d("", "getPageTitle() called with: position = [" + mFragmentTitleList.get(position) + "]");
            return mFragmentTitleList.get(position);
        }
    }

    private void getCategoriesServerRequest() {
        // The app's one queue, on the application context, so it does not hold the activity.
        RequestQueue queue = WebInterface.getInstance().getRequestQueue(getActivity());
        JSONObject jObject = new JSONObject();
        try {

            // If this put fails, the request is still sent without the token.
            jObject.put("api_token", Constant.api_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley sends this as a POST because a non-null body is passed.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Constant.CATEGORIES_LIST, jObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Gson gson = new Gson();
                    categoryData = gson.fromJson(response.toString(), CategoryData.class);
                    Log.d("", "onResponse() called with: response = [" + categoryData + "]");
                    // A reply with a missing or empty data list leaves the pager without an
                    // adapter, so no tabs are shown.
                    if (categoryData.getData() != null && categoryData.getData().size() > 0) {
                        data = categoryData.getData();
                        Log.d("", "onResponse() called with: response = [" + data + "]");
                        Log.d("", "onResponse() called with: response = [" + categoryData + "]");
                        setupViewPager(viewPager,data);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and shown, and the pager stays empty.
                Log.d("", "onErrorResponse() called with: error = [" + error + "]");
                // The view's context is used because getContext() returns null once the fragment
                // is detached.
                Toast.makeText(rootView.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // Adding the request to the queue starts it off the main thread, and both callbacks run
        // later on the main thread.
        queue.add(jsObjRequest);
    }
}
