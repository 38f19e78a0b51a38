/*
 * Lists the plans of one category in a recycler view, with slot 2 of the session product list as a
 * cache. init fills the list from that cache at once, so plans show before any network reply.
 * fetchData posts the category id with the api token. onDataLoaded then rebuilds both the
 * on-screen items and the cache slot from the reply.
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

public class ConsultingFragment extends BaseListFragment<ShopNowTypeData> {

    @Override
    protected void onDataLoaded(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // items is cleared before the status check. A reply whose status is not "1" therefore
            // empties the list while leaving the cache slot untouched.
            items.clear();
            if (jsonObject.getString("status").equals("1")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                CurrentSession.getInstance().getProductList().get(2).clear();
                for (int i = 0; i < jsonArray.length(); i++) {

                    // optJSONObject gives null for a non-object entry, and the getString calls
                    // then throw. That path ends in the toast, with the cache slot already cleared
                    // and the adapter not notified.
                    JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                    String ID = jsonObject2.getString("ID").toString().trim();
                    String sub_name = jsonObject2.getString("sub_name").toString().trim();
                    String sub_img_1 = jsonObject2.getString("sub_img_1").toString().trim();
                    String sub_img_2 = jsonObject2.getString("sub_img_2").toString().trim();
                    String sub_img_3 = jsonObject2.getString("sub_img_3").toString().trim();
                    String sub_img_4 = jsonObject2.getString("sub_img_4").toString().trim();
                    String sub_price = jsonObject2.getString("sub_price").toString().trim();
                    String sub_details = jsonObject2.getString("sub_details").toString().trim();
                    String sub_fineprint = jsonObject2.getString("sub_fineprint").toString().trim();
                    String recurring = jsonObject2.getString("recurring").toString().trim();
                    String short_description = jsonObject2.getString("short_description").toString().trim();
                    items.add(new ShopNowTypeData(ID,
                            sub_name, sub_img_1, sub_img_2, sub_img_3, sub_img_4, sub_price, sub_details, sub_fineprint, recurring, short_description));
                    Log.d("", "arrayList" + items);
                }
            }
            // The cache slot is cleared and refilled only on status "1", so the next init shows
            // the latest plans without a request.
            CurrentSession.getInstance().getProductList().get(2).addAll(items);
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void init() {
        super.init();
        items.clear();
        items.addAll(CurrentSession.getInstance().getProductList().get(2));
        // The adapter wraps the items list itself, so the in-place clear and add in onDataLoaded
        // reach the screen through notifyDataSetChanged.
        adapter = new AppAdapter(getContext(), getActivity().getSupportFragmentManager(), items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns null when the request throws. The parse in onDataLoaded then fails before clearing,
     * so the cached plans stay on screen and the failure is shown.
     */
    @Override
    protected String fetchData() {
        JSONObject jsonObject = new JSONObject();
        String response = null;
        try {
            jsonObject.put("cat_id", "14");
            Log.i("mytag", "json :" + jsonObject);
            // api_token is added after the log line, so it stays out of the log.
            jsonObject.put("api_token", Constant.api_token);
            response = WebInterface.getInstance().doPostRequest(Constant.CATEGORIES_WISE_PLAN, jsonObject.toString());
        } catch (Exception ex) {
        }
        Log.i("mytag", "Response  ::" + response);
        return response;
    }
}
