/*
 * Lists the plans of category "1" on top of BaseListFragment. init shows the entries cached in
 * slot 1 of CurrentSession's product list at once, and fetchData posts the category id and API
 * token to the category-plans endpoint. onDataLoaded parses a response, replaces both the shared
 * items list and the cached slot with the new plans, and refreshes the adapter. Slot 1 is shared
 * state: whatever it holds when init runs is what the screen shows before any response arrives.
 */
package com.dalvetra.fragments;

import android.util.Log;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.CurrentSession;
import com.dalvetra.adapter.AppAdapter;
import com.dalvetra.model.ShopNowTypeData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.WebInterface;


import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment extends BaseListFragment<ShopNowTypeData> {

    @Override
    protected void onDataLoaded(String data) {
        // Once the fragment is detached, getContext and the views are no longer usable, so a late
        // response is dropped without touching items or the cache.
        if (isAdded()) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.getString("status").equals("1")) {
                    // Both lists are cleared only when status is "1", so any other status keeps
                    // the cached plans on screen.
                    items.clear();
                    CurrentSession.getInstance().getProductList().get(1).clear();

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Log.d("", "onDataFetch() called with: response = [" + jsonArray + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                            // Each of the eleven keys is read with getString, which throws if it
                            // is absent. Example: with 5 entries and the fourth missing
                            // "recurring", items holds the first 3, slot 1 stays cleared because
                            // it is refilled only after the loop, and the request-failed toast
                            // appears.
                            String id = object.getString("ID").toString().trim();
                           String name = object.getString("sub_name").toString().trim();
                         String image = object.getString("sub_img_1").toString().trim();
                        String image2 = object.getString("sub_img_2").toString().trim();
                        String image3 = object.getString("sub_img_3").toString().trim();
                        String image4 = object.getString("sub_img_4").toString().trim();
                          String Price = object.getString("sub_price").toString().trim();
                        String details = object.getString("sub_details").toString().trim();
                        String fine_print = object.getString("sub_fineprint").toString().trim();
                       String recurring = object.getString("recurring").toString().trim();
                       String shortDes = object.getString("short_description").toString().trim();

                        items.add(new ShopNowTypeData(id, name,image,image2,image3,image4,Price,details,fine_print,recurring,shortDes));
                        Log.d("", "arrayList" + items);
                    }
                    Log.i("mytag","Arraylist :"+items);

                    // Copied after the loop so that the cache mirrors exactly what items holds.
                    CurrentSession.getInstance().getProductList().get(1).addAll(items);
                    // The adapter built in init wraps items itself, so changing items and
                    // notifying is enough; no new adapter is needed.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void init() {
        super.init();
        items.clear();
        // Filled from the cache before the adapter is built, so earlier results appear without
        // waiting for the network.
        items.addAll(CurrentSession.getInstance().getProductList().get(1));
        adapter = new AppAdapter(getContext(), getActivity().getSupportFragmentManager(), items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected String fetchData() {
        String data = null;
        JSONObject object = new JSONObject();
        try {
            object.put("cat_id","1");
            object.put("api_token", Constant.api_token);
            // Any exception leaves data null and is swallowed here, so the method returns null
            // instead of throwing.
            data  = WebInterface.getInstance().doPostRequest(Constant.CATEGORIES_WISE_PLAN, object.toString());
            // The request carries the API token, so only the category is logged
            Log.i("mytag","APP Object  ::"+object.optString("cat_id"));

        } catch (Exception e) {
        }
        Log.i("mytag","Response  ::"+data);
        return data;
    }

}
