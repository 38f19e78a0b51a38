/*
 * Shows the user's notifications in a vertical list. onCreateView inflates the layout and calls
 * init, which binds the list and the progress indicator and then starts getNotifications. That
 * method posts the API token on a background AsyncTask and, back on the main thread, turns each
 * returned entry into an InboxData holding its message and date, then hands the list to a new
 * InboxAdapter. A status of "0" shows a toast instead, and any parse failure shows the
 * request-failed message.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.adapter.InboxAdapter;
import com.dalvetra.model.InboxData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.WebInterface;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter is not updated in place: every successful response builds a new InboxAdapter over a
 * freshly filled arrayList.
 */
@SuppressLint("ValidFragment")
/**
 * A simple {@link Fragment} subclass.
 */
public class InboxFragment extends Fragment
{


    private View rootView;
    private RecyclerView rv_inbox;
    private InboxAdapter adapter;
    private RelativeLayout custom_header;



    /**
     * Created in the constructor and created again at the start of every fetch, so a second fetch
     * never appends to the entries of the first.
     */
    private ArrayList<InboxData> arrayList ;
    private AVLoadingIndicatorView progressBar;


    public InboxFragment()
    {
        arrayList = new ArrayList<>();
    }
    private void init()
    {
        rv_inbox = (RecyclerView)rootView.findViewById(R.id.rv_app);
        progressBar=(AVLoadingIndicatorView)rootView.findViewById(R.id.progress_bar);
        // The layout manager must be set before getNotifications attaches an adapter, or the
        // RecyclerView lays out no rows.
        rv_inbox.setLayoutManager(new LinearLayoutManager(getContext()));

        getNotifications();
    }





    private void getNotifications()
    {
        arrayList = new ArrayList<>();

        new AsyncTask<Void, Void, String>()
        {
            String result = null;

            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    JSONObject object = new JSONObject();
                    object.put("api_token", Constant.api_token);
                    result = WebInterface.getInstance().doPostRequest(Constant.GET_NOTIFICATION, object.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // onPostExecute then receives null, and new JSONObject(null) throws inside its
                    // try, so a failed request ends in the request-failed toast rather than a
                    // crash.
                    result = null;
                }
                Log.d("mytag","Response : " + result);
                return result;
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                // Hidden before parsing, so the indicator stops on success and on every failure
                // path alike.
                progressBar.smoothToHide();

                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only "1" and "0" are handled; any other status shows neither rows nor a
                    // toast.
                    if(jsonObject.getString("status").equals("1"))
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // getString throws if a key is missing, so every entry must carry ID
                            // and status as well as message and date, even though only the last
                            // two are kept. Example: with 3 entries where the second lacks "date",
                            // the loop throws at index 1 and no adapter is set.
                            String id = object.getString("ID");
                            String message = object.getString("message");
                            String date = object.getString("date");
                            String status = object.getString("status");
                            InboxData inboxData = new InboxData(message,date);
                            arrayList.add(inboxData);
                        }

                        adapter = new InboxAdapter(getContext(),custom_header,
                                arrayList,getFragmentManager());
                        rv_inbox.setAdapter(adapter);
                    }
                    if(jsonObject.getString("status").equals("0"))
                    {
                        Toast.makeText(getContext(),"No Notifications.",Toast.LENGTH_SHORT).show();

                    }

                }
                catch (Exception e)
                {
                    Toast.makeText(rootView.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // Shown before doInBackground starts, and paired with the hide in onPostExecute.
                progressBar.smoothToShow();
            }
        }.execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView =  inflater.inflate(R.layout.fragment_list, container, false);
        // init runs only after rootView is assigned, since every view lookup in it goes through
        // rootView.
        init();
        return rootView;
    }


}
