/*
 * Shows the user's recurring cart items. onCreateView inflates the layout and calls init, which,
 * after BaseFragment's own init, binds the list and the amount view and starts getCartData. That
 * task posts the stored user id, a recurring flag of "1" and the API token to the cart endpoint.
 * Back on the main thread, it turns each entry into a MyCartData and gives the list, the amount
 * view and a false flag to a new UserCartAdapter. rootView and progressBar are not declared here,
 * so they come from BaseFragment.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.adapter.UserCartAdapter;
import com.dalvetra.model.MyCartData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.WebInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyCartItemFragment extends BaseFragment
{

    private RecyclerView rv_my_cart;
    private UserCartAdapter mAdapter;
    /**
     * Replaced by a new list at the start of each fetch, so repeated fetches never mix old and new
     * rows.
     */
    ArrayList<MyCartData> cartItems = new ArrayList<>();
    private TextView amount;
    /**
     * Overwritten for every entry, so after parsing it holds the category of the last cart item.
     */
    private String cat_id;
    /**
     * Taken from the response's "total" field, and only on status "1".
     */
    private String sub_total;

    @SuppressLint("StaticFieldLeak")
    private void getCartData()
    {
        cartItems = new ArrayList<>();
        new AsyncTask<Void, Void, String>()
        {
            // Starts empty rather than null, so a failed request returns "", which new JSONObject
            // rejects in onPostExecute, ending in the request-failed toast.
            String result="";
            @Override
            protected String doInBackground(Void... voids)
            {

                JSONObject jsonObject = new JSONObject();
                try
                {
                    // If nothing is stored under this key, the empty default is sent as user_id.
                    jsonObject.put("user_id", Prefs.getPrefInstance().getValue(getContext(),"uer_reg_id",""));
                    jsonObject.put("recurring","1");
                    jsonObject.put("api_token", Constant.api_token);
                    // The request carries the API token, so it is not logged
                    Log.i("mytag","json object :: user_id="+jsonObject.optString("user_id")+", recurring="+jsonObject.optString("recurring"));
                    result = WebInterface.getInstance().doPostRequest(Constant.MY_CART, jsonObject.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Log.i("mytag ","Response :: "+result);
                return result;
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                progressBar.smoothToHide();
                try
                {
                    JSONObject jsonObject = new JSONObject(s);

                    // Any status other than "1" leaves the list without an adapter and shows no
                    // message.
                    if(jsonObject.getString("status").equals("1"))
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i< jsonArray.length(); i++)
                        {
                            JSONObject object = jsonArray.optJSONObject(i);
                            // getString throws on a missing key, so every entry needs cart_id,
                            // product_id, product_name, sub_img_1, amount and category_id; one
                            // incomplete entry aborts the loop before the adapter is set.
                            String id = object.getString("cart_id").toString();

                            Log.d("mytag",id);
                            String prod_id = object.getString("product_id").toString();
                            String prod_name = object.getString("product_name").toString();
                            String img_file = object.getString("sub_img_1").toString();
                            String price = object.getString("amount").toString();

                            cat_id = object.getString("category_id");
                            // The same "amount" value fills both price and summary, and the
                            // quantity is fixed at "1". Example: an entry with amount 25 gives a
                            // MyCartData with price 25, quantity 1 and summary 25.
                            String summary = object.getString("amount").toString();


                            cartItems.add(new MyCartData(id,prod_id,prod_name,img_file,price,"1",summary,"",cat_id));

                        }

                        sub_total = jsonObject.getString("total");
                        mAdapter = new UserCartAdapter(getActivity().getSupportFragmentManager(),cartItems,amount,false);
                        rv_my_cart.setAdapter(mAdapter);

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressBar.smoothToShow();
            }
        }.execute();

    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public MonthlyCartItemFragment()
    {

    }

    @Override
    protected void init()
    {
        super.init();
        rv_my_cart = (RecyclerView)rootView.findViewById(R.id.rv_my_cart);
        rv_my_cart.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_my_cart.setItemAnimator(new DefaultItemAnimator());
        // amount must be looked up before getCartData runs, since the adapter built in
        // onPostExecute receives this view.
        amount = (TextView)rootView.findViewById(R.id.amount);
        getCartData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_cart_new_frame_layout,container,false);
        init();
        return rootView;
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
    }
}
