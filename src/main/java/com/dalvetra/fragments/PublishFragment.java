/*
 * Loads the products for one category into a recycler list, using slot 4 of the session's product
 * list as a shared cache. init first shows whatever that slot already holds. fetchData posts the
 * category id and API token and returns the raw response. onDataLoaded parses that response,
 * rebuilds both the visible list and the cached slot from it, and refreshes the adapter.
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

public class PublishFragment extends BaseListFragment<ShopNowTypeData> {


    @Override
    public void init() {
        // The base setup must run first because items, adapter and recyclerView are used right
        // after it.
        super.init();
        items.clear();
        // Showing the cached rows right away means a page that was loaded before is not blank
        // while a new request runs.
        items.addAll(CurrentSession.getInstance().getProductList().get(4));
        adapter = new AppAdapter(getContext(), getActivity().getSupportFragmentManager(), items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected String fetchData() {

        String str = null;
        JSONObject jsbody = new JSONObject();
        try {
            jsbody.put("cat_id", "3");
            jsbody.put("api_token", Constant.api_token);

            // str stays null if building the body or the request throws, so callers can receive
            // null.
            str = WebInterface.getInstance().doPostRequest(Constant.CATEGORIES_WISE_PLAN, jsbody.toString());
        } catch (Exception e) {
        }
        Log.i("mytag", "Response  ::" + str);
        return str;


    }

    @Override
    protected void onDataLoaded(String result) {
        // The result can arrive after the fragment has been detached, and then both the list and
        // the cache are left unchanged.
        if(isAdded()) {
            JSONObject resultJson = null;
            try {
                resultJson = new JSONObject(result);
                // Any status other than "1" leaves the current rows and the cache as they were.
                if (resultJson.getString("status").equals("1")) {
                    items.clear();

                    // The cache is emptied before parsing, so a row that throws part way through
                    // leaves the slot empty while items holds only the rows read so far.
                    CurrentSession.getInstance().getProductList().get(4).clear();

                    JSONArray data = resultJson.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject itam = data.optJSONObject(i);

                        // getString throws on any missing key, which ends the loop and falls
                        // through to the toast.
                        String ID = itam.getString("ID").toString().trim();
                        String sub_name = itam.getString("sub_name").toString().trim();
                        String sub_img_1 = itam.getString("sub_img_1").toString().trim();
                        String sub_img_2 = itam.getString("sub_img_2").toString().trim();
                        String sub_img_3 = itam.getString("sub_img_3").toString().trim();
                        String sub_img_4 = itam.getString("sub_img_4").toString().trim();
                        String sub_price = itam.getString("sub_price").toString().trim();
                        String sub_details = itam.getString("sub_details").toString().trim();
                        String sub_fineprint = itam.getString("sub_fineprint").toString().trim();
                        String recurring = itam.getString("recurring").toString().trim();
                        String short_description = itam.getString("short_description").toString().trim();

                        items.add(new ShopNowTypeData(ID, sub_name, sub_img_1, sub_img_2, sub_img_3, sub_img_4, sub_price, sub_details, sub_fineprint, recurring, short_description));
                        Log.d("", "arrayList" + items);
                    }
                    // The adapter is notified only after the whole array parsed, so a failed parse
                    // never triggers a redraw.
                    recyclerView.getAdapter().notifyDataSetChanged();

                    CurrentSession.getInstance().getProductList().get(4).addAll(items);
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
