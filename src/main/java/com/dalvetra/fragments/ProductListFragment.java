/*
 * Lists the plans of one category. init reads category_id from the arguments, shows the plans
 * already kept for that category in the shared CurrentSession, and super.init starts
 * BaseListFragment's fetch. fetchData builds and sends the request, and onDataLoaded handles the
 * reply. On status "1" the reply replaces both the visible items and the category's session slot,
 * so reopening the category shows the last fetched plans at once. items, recyclerView and adapter
 * are BaseListFragment state that this class fills and refreshes.
 */
package com.dalvetra.fragments;

import android.util.Log;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.CurrentSession;
import com.dalvetra.adapter.AppAdapter;
import com.dalvetra.model.Data;
import com.dalvetra.model.ShopNowTypeData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.WebInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListFragment extends BaseListFragment<ShopNowTypeData> {

    private List<Data> data = new ArrayList<Data>();
    /**
     * Stays "" when no arguments were given, so slot() is -1 and the request sends an empty
     * cat_id.
     */
    private String categoryId = "";

    /**
     * The session slot that keeps this category's plans: "1" slot 1, "2" slot 3, "3" slot 4; -1
     * for a category with no slot.
     */
    private int slot() {
        return categoryId.equals("1") ? 1 : categoryId.equals("2") ? 3 : categoryId.equals("3") ? 4 : -1;
    }


    @Override
    protected String fetchData() {

        JSONObject object = new JSONObject();
        Log.e("in product cat id", categoryId);
        // If the request throws, null is returned. Parsing it in onDataLoaded then throws and
        // shows the toast.
        String jsonResponse = null;
        try {
            object.put("cat_id", categoryId);
            object.put("api_token", Constant.api_token);
            Log.d("","hitServer() called"+categoryId);
            Log.d("","required object ="+object.names());
            jsonResponse = WebInterface.getInstance().doPostRequest(Constant.CATEGORIES_WISE_PLAN, object.toString());
        } catch (Exception e) {

        }
        Log.i("mytag","Response  ::" + jsonResponse);
        return jsonResponse;
    }

    @Override
    protected void onDataLoaded(String response) {

        // A reply that arrives after the fragment is detached is dropped, since the context, the
        // toast and the adapter all need an attached fragment.
        if((isAdded()))
        {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");

                // Any other status leaves the list and the session slot as they were, with no
                // message.
                if (status.equals("1")) {

                    // Clearing happens before parsing. If a later entry lacks a field, items keep
                    // only the entries before it, the session slot stays empty and the toast
                    // shows.
                    items.clear();

                    // Only this category's session slot is emptied, so the addAll below replaces it.
                    if (slot() >= 0) CurrentSession.getInstance().getProductList().get(slot()).clear();
                    JSONArray jArr =  jsonObject.getJSONArray("data");



                    for(int i=0;i<jArr.length();i++)
                    {
                        // A non-object entry gives null here, and the getString below then throws
                        // into the catch.
                        JSONObject jsonObj = jArr.optJSONObject(i);

                        // All eleven fields are required, including the upper-case "ID", and each
                        // value is trimmed.
                        String id = jsonObj.getString("ID").toString().trim();
                        String sub_name = jsonObj.getString("sub_name").toString().trim();

                        String sub_img_1 = jsonObj.getString("sub_img_1").toString().trim();
                        String sub_img_2 = jsonObj.getString("sub_img_2").toString().trim();
                        String sub_img_3 = jsonObj.getString("sub_img_3").toString().trim();
                        String sub_img_4 = jsonObj.getString("sub_img_4").toString().trim();
                        String sub_price = jsonObj.getString("sub_price").toString().trim();
                        String sub_details = jsonObj.getString("sub_details").toString().trim();
                        String sub_fineprint = jsonObj.getString("sub_fineprint").toString().trim();
                        String recurring = jsonObj.getString("recurring").toString().trim();
                        String short_description = jsonObj.getString("short_description").toString().trim();

                        ShopNowTypeData object = new ShopNowTypeData(id, sub_name,sub_img_1,sub_img_2,sub_img_3
                                ,sub_img_4,sub_price,sub_details,sub_fineprint,recurring,short_description);

                        items.add(object);
                        Log.d("","arrayList"+items);
                    }

                    // The category's own session slot, if it has one, gets the new list.
                    if (slot() >= 0) CurrentSession.getInstance().getProductList().get(slot()).addAll(items);

                    // The adapter set in init holds this same items list, so notifying it is
                    // enough to show the new plans.
                    recyclerView.getAdapter().notifyDataSetChanged();

                }

            } catch (Exception ex) {
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();

            }

        }
    }

    @Override
    public void init() {
        // Read before super.init() starts the fetch, which sends categoryId from another thread.
        if(getArguments() != null)
            categoryId = getArguments().getString("category_id");
        super.init();


        // The screen first shows this category's session slot, if it has one, until the fetch
        // replaces it.
        items.clear();

        if (slot() >= 0) items.addAll(CurrentSession.getInstance().getProductList().get(slot()));

        // The adapter is built over the same items list that onDataLoaded later clears and
        // refills, so no new adapter is needed after a fetch.
        adapter = new AppAdapter(getContext(),getActivity().getSupportFragmentManager(),items);
        recyclerView.setAdapter(adapter);

    }
}
