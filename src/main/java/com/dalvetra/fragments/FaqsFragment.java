/*
 * Downloads the FAQ list and shows it as an expandable RecyclerView list. onCreateView inflates
 * the layout and binds the list, and init binds the progress indicator and starts getData. For
 * each FAQ entry, getData builds a RecipeData whose title is the question and whose only child is
 * an IngredientData holding the answer. It then replaces the adapter with a new RecipeAdapter over
 * recipeList.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.dalvetra.R;
import com.dalvetra.adapter.RecipeAdapter;
import com.dalvetra.model.IngredientData;
import com.dalvetra.model.RecipeData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.WebInterface;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqsFragment extends Fragment {
    RecyclerView recyclerView;

    private View rootView;
    private AVLoadingIndicatorView progresBar;
    private RecyclerView mrecycleview;
    private RecipeAdapter mAdapter;
    /**
     * Refilled by each successful getData call on this fragment instance.
     */
    final List<RecipeData> recipeList = new ArrayList<>();


    public FaqsFragment() {
    }

    @SuppressLint("StaticFieldLeak")
    private void getData() {


        // Posts only the API token to the FAQ endpoint. The response defaults to "" so that a
        // failed request fails to parse and ends in the failure toast.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject jasonobj = new JSONObject();
                String response = "";
                try {
                    jasonobj.put("api_token", Constant.api_token);

                    response = WebInterface.getInstance().doPostRequest(Constant.FAQS, jasonobj.toString());
                    Log.i("mytag", "FAQ OBJECT ::" + response);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("response", "Response ::" + response);
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progresBar.smoothToHide();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.i("mytag", "Response Json Object :: " + jsonObject.toString());
                    // Any status other than "1" leaves the list and adapter as they were, with no
                    // message.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Clearing first means a repeated call replaces the entries instead of
                        // appending duplicates.
                        recipeList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.optJSONObject(i);
                            String faq_tite = object.getString("faq_tite");
                            String faq_desc = object.getString("faq_desc");

                            IngredientData ingredient = new IngredientData(faq_desc);
                            // Each FAQ becomes one expandable parent with a single child, so
                            // expanding a question reveals its answer.
                            RecipeData recipe = new RecipeData(faq_tite, Arrays.asList(ingredient));
                            recipeList.add(recipe);
                        }
                        // A new adapter is created on every successful load rather than notifying
                        // the old one.
                        mAdapter = new RecipeAdapter(getContext(), recipeList);
                        mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                            @Override
                            public void onListItemExpanded(int position) {
                                RecipeData recipe = recipeList.get(position);
                            }

                            @Override
                            public void onListItemCollapsed(int position) {
                                RecipeData recipe = recipeList.get(position);
                            }
                        });

                        recyclerView.setAdapter(mAdapter);
                        setLinearLayoutManager(recyclerView);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progresBar.smoothToShow();
            }
        }.execute();
    }


    private void init() {
        mrecycleview = (RecyclerView) rootView.findViewById(R.id.rv_app);
        progresBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progress_bar);
        getData();
    }

    /**
     * Replaces whatever is in the container with the given fragment, optionally adding the change
     * to the back stack under the same tag. Committing while allowing state loss means a call
     * after the activity has saved its state does not throw, though the change can then be lost on
     * restore.
     */
    private void pushInnerFragment2(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.container, fragment, tag);
        if (addToBackStack)
            ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }


    private void setLinearLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        IngredientData ingredient = new IngredientData("beef");
        RecipeData recipe = new RecipeData("taco", Arrays.asList(ingredient));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_app);
        init();

        return rootView;
    }
}
