/*
 * Shows the signed-in user's earnings as a list filled from a paged POST request, with a total
 * read from the current session. onCreate binds the views, starts the request, and then attaches
 * the adapter and the total. The request's result is applied on the main thread only after
 * onCreate returns, so the adapter is already set when the list is refreshed. arrayList is the
 * state shared by the request, which reads its size to pick the page, and by the adapter.
 */
package com.dalvetra.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvetra.CurrentSession;
import com.dalvetra.R;
import com.dalvetra.adapter.EarningAdapter;
import com.dalvetra.model.EarningData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.WebInterface;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEarningActivity extends AppCompatActivity {

    /**
     * Page size, used only to turn the count of loaded rows into the next page number.
     */
    private static final int ITEMS_PER_PAGE = 20;
    private TextView total;

    private RecyclerView rvEarning;
    private RecyclerView.LayoutManager layoutManager;
    private EarningAdapter earningAdapter;
    /**
     * Rows received so far. The list is handed to the adapter and grows in place with each
     * response.
     */
    private List<EarningData> arrayList = new ArrayList<>();
    private AVLoadingIndicatorView progressBar;

    @SuppressLint("StaticFieldLeak")
    private void fetchDataFromServer() {


        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // The body carries user_id from preferences, the page and api_token. Page example:
                // 0 rows loaded gives page 1, 20 gives page 2, and 35 also gives page 2 because
                // integer division drops the partial page.
                JSONObject jsonObject = new JSONObject();
                String result = null;
                try {
                    jsonObject.put("user_id", Prefs.getPrefInstance().getValue(getApplicationContext(), "uer_reg_id", ""));
                    // next page to load, based on how many items are already loaded
                    jsonObject.put("page", arrayList.size() / ITEMS_PER_PAGE + 1);
                    jsonObject.put("api_token", Constant.api_token);

                    // Any exception while building or sending the request is swallowed, so result
                    // stays null and is passed on to onPostExecute.
                    result = WebInterface.getInstance().doPostRequest(Constant.USER_EARNINGS, jsonObject.toString());
                    Log.i("mytag", "Login Object ::" + jsonObject.toString());
                } catch (Exception e) {

                }
                Log.i("mytag", "Login Response : :" + result);
                return result;

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.hide();
                Log.e("earning response", "" + s);
                try {

                    // The response must be a JSON array whose elements each have ID, user_id,
                    // earn_amount and date. Otherwise the code throws into the catch, which only
                    // prints the error; rows added before the failure stay in the list, but no
                    // refresh is issued.
                    JSONArray earningResponse = new JSONArray(s);
                    for (int i = 0; i < earningResponse.length(); i++) {
                        JSONObject data = earningResponse.optJSONObject(i);
                        String id = data.getString("ID").toString().trim();
                        String userId = data.getString("user_id").toString().trim();
                        String earnAmount = data.getString("earn_amount").toString().trim();
                        String date = data.getString("date").toString().trim();

                        // The fifth argument is always empty here, and a row that already equals
                        // one in the list by EarningData's equals is skipped.
                        EarningData earningData = new EarningData(id,userId,earnAmount,date,"");
                        if(!arrayList.contains(earningData)){
                            arrayList.add(earningData);
                        }

                    }

                    rvEarning.getAdapter().notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the calling thread inside execute(), so progressBar must already be
                // bound by initViews.
                progressBar.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    private void initViews() {
        rvEarning = (RecyclerView) findViewById(R.id.rv_earning);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progress_bar);
        total = (TextView) findViewById(R.id.total);
    }

    private void initViewsWithData() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvEarning.setLayoutManager(layoutManager);
        earningAdapter = new EarningAdapter(arrayList, this);
        rvEarning.setAdapter(earningAdapter);
        // A non-numeric or null session value throws here, and nothing in onCreate catches it.
        // With the "0.00" pattern, 12.5 shows as "$12.50" and 3.456 as "$3.46", using the locale's
        // decimal separator.
        Double totalEarning= Double.parseDouble(CurrentSession.getInstance().getUserData().getDisplayTotalEarnings());
        DecimalFormat formatter = new DecimalFormat("0.00");
        total.setText("$"+formatter.format(totalEarning));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(" ");
        setSupportActionBar(toolbar);
        initViews();
        fetchDataFromServer();
        initViewsWithData();
    }
}
