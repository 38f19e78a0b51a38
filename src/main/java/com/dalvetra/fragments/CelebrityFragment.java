/*
 * Fills the shared list screen with the plans of one category. fetchData posts the category id and
 * the API token, and onDataLoaded turns the JSON data array into ShopNowTypeData entries. The
 * first list in CurrentSession's product list acts as a cache: init reads it to show earlier
 * results at once, and each successful load rewrites it.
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

public class CelebrityFragment extends BaseListFragment<ShopNowTypeData> {


    @Override
    protected String fetchData() {
        JSONObject jsonObject = new JSONObject();
        // res stays null if building or sending the request throws.
        String res = null;
        try {
            jsonObject.put("cat_id", "13");
            jsonObject.put("api_token", Constant.api_token);

            res = WebInterface.getInstance().doPostRequest(Constant.CATEGORIES_WISE_PLAN, jsonObject.toString());
        } catch (Exception e) {

        }
        Log.i("mytag", "Response  ::" + res);
        return res;
    }

    @Override
    protected void onDataLoaded(String response) {

        // Skips all work if the fragment is no longer attached when the response arrives, since
        // its views and context may be gone.
        if (isAdded()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only status "1" replaces the list and the cache; any other status leaves both as
                // they were.
                if (jsonObject.getString("status").equals("1")) {
                    items.clear();

                    CurrentSession.getInstance().getProductList().get(0).clear();

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Log.d("", "onDataFetch() called with: response = [" + jsonArray + "]");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.optJSONObject(i);
                        // getString throws on a missing key, which ends the loop early: items
                        // keeps the entries parsed so far, the cache stays empty and the failure
                        // toast is shown.
                        String id = temp.getString("ID").toString().trim();
                        String name = temp.getString("sub_name").toString().trim();
                        String image_1 = temp.getString("sub_img_1").toString().trim();
                        String image_2 = temp.getString("sub_img_2").toString().trim();
                        String image_3 = temp.getString("sub_img_3").toString().trim();
                        String image_4 = temp.getString("sub_img_4").toString().trim();
                        String price = temp.getString("sub_price").toString().trim();
                        String detail = temp.getString("sub_details").toString().trim();
                        String fineprint = temp.getString("sub_fineprint").toString().trim();
                        String recurring = temp.getString("recurring").toString().trim();
                        String shortdes = temp.getString("short_description").toString().trim();
                        Log.d("", "shortDescription" + shortdes);
                        ShopNowTypeData data = new ShopNowTypeData(id, name, image_1, image_2, image_3, image_4, price, detail, fineprint, recurring, shortdes);

                        items.add(data);
                        Log.d("", "onDataFetch: " + items);
                    }

                    CurrentSession.getInstance().getProductList().get(0).addAll(items);
                }

                recyclerView.getAdapter().notifyDataSetChanged();

            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        }
    }


    @Override
    public void init() {
        // super.init must run first because it creates items via getData. Its background result is
        // delivered on the main thread only after this method returns, and by then the adapter is
        // set.
        super.init();
        items.clear();
        items.addAll(CurrentSession.getInstance().getProductList().get(0));
        adapter = new AppAdapter(getContext(), getActivity().getSupportFragmentManager(), items);
        recyclerView.setAdapter(adapter);
    }


}
