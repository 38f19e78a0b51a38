/*
 * Loads the signed-in user's connections from the server and lists them in a RecyclerView.
 * onCreateView inflates the shared list layout and calls init, which sets up the RecyclerView and
 * then starts getConnections. The request runs on an AsyncTask. Its background step posts the
 * stored user id and API token, and its UI-thread step parses the reply into MyConnectionData
 * items and installs a new ConnectionAdapter. The progress bar is shown before the request and
 * hidden when it returns, whatever the outcome.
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
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.adapter.ConnectionAdapter;
import com.dalvetra.model.MyConnectionData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.WebInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyConnectionFragment extends BaseFragment
{
    private RecyclerView mrecycleview;
    private ConnectionAdapter mAdapter;
    private int obj;

    private ArrayList<MyConnectionData> connectionList = new ArrayList<>();

    public MyConnectionFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_list, container, false);
        // init looks views up in rootView, so it must run after the inflate above.
        init();
        return rootView;
    }

    @Override
    protected void init()
    {
        super.init();
        mrecycleview = (RecyclerView)rootView.findViewById(R.id.rv_app);
        mrecycleview.setLayoutManager(new LinearLayoutManager(getContext()));
        mrecycleview.setItemAnimator(new DefaultItemAnimator());

       // Runs on every onCreateView, so a fragment that gets a new view issues a fresh request.
       getConnections();
    }

    @SuppressLint("StaticFieldLeak")
    private void getConnections()
    {
        // Reset before sending, so a reply whose status is not "1" leaves the list empty and leads
        // to the no-connections toast.
        connectionList = new ArrayList<>();

        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... voids)
            {
                String response = "";
                JSONObject jsonObject = new JSONObject();
                try
                {
                    Prefs prefs = Prefs.getPrefInstance();
                    // The id is read under the key "uer_reg_id". With nothing stored it is "", and
                    // the request is still sent with an empty user_id.
                    String UID = prefs.getValue(getContext(), "uer_reg_id","");
                    jsonObject.put("user_id", UID);
                    jsonObject.put("api_token", Constant.api_token);
                    Log.d("mytag", "Connection Post Object :: user_id=" + UID);
                    // Any exception here, including a network failure, leaves response as "". That
                    // string then fails JSON parsing in onPostExecute and shows the request-failed
                    // toast.
                    response = WebInterface.getInstance().doPostRequest(Constant.USER_ALL_DETAIL, jsonObject.toString());
                    Log.i("mytag", "Connection  json  Object ::" + response);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Log.d("mytag", "Connection  Response Object ::" + response);

                return response;
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressBar.smoothToShow();
            }

            @Override
            protected void onPostExecute(String response)
            {
                super.onPostExecute(response);
                progressBar.smoothToHide();
                // Skips all parsing once the fragment is detached, because getActivity returns
                // null when the fragment is not added.
                if (isAdded())
                {
                    try
                    {
                        JSONObject resultObject = new JSONObject(response);
                        Log.e("connection response", "" + response);
                        // getString throws if "status" is missing, which lands in the catch below.
                        String status = resultObject.getString("status");

                        if (status.equals("1"))
                        {
                            // This reply's own list, so an earlier request still running adds
                            // nothing to it.
                            connectionList = new ArrayList<>();
                            JSONArray resultdata = resultObject.getJSONArray("data");

                            for (int k = 0; k < resultdata.length(); k++)
                            {
                                JSONObject jsonObject = resultdata.optJSONObject(k);

                                // Each item must carry f_name, l_name, image, about_us and
                                // regi_id. getString throws on any missing key, so one bad item
                                // aborts the whole list and shows the request-failed toast. Names
                                // are trimmed and joined with a space, so " Ann " and "Lee " give
                                // "Ann Lee".
                                String fname = jsonObject.getString("f_name").trim();
                                String lastname = jsonObject.getString("l_name").trim();
                                String fullName = fname + " " + lastname;
                                String imageurl = jsonObject.getString("image").trim();
                                String aboutus = jsonObject.getString("about_us").trim();
                                String user_id = jsonObject.getString("regi_id").trim();
                                connectionList.add(new MyConnectionData(fullName,imageurl,user_id));
                                Log.i("mytag" , "  :" + connectionList);
                            }
                            // Each successful reply builds a new adapter, which replaces any
                            // earlier one on the RecyclerView.
                            mAdapter = new ConnectionAdapter(getContext(),
                                    getActivity().getSupportFragmentManager(), connectionList);
                            mrecycleview.setAdapter(mAdapter);
                        }  //status
                        // Reached both for a status other than "1" and for a "1" reply with an
                        // empty data array.
                        if (connectionList.size() == 0) {
                            Toast.makeText(getContext(), R.string.no_connection_found, Toast.LENGTH_LONG).show();
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }
}
