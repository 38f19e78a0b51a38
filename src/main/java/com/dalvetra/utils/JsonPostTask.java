package com.dalvetra.utils;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON body with WebInterface.doPostRequest off the main thread and hands the answer to
 * onResult on the main thread. A failed request or an answer that is no JSON object is only
 * logged.
 */
public abstract class JsonPostTask extends AsyncTask<Void, Void, String> {

    private final String url;
    private final JSONObject body;

    public JsonPostTask(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return WebInterface.getInstance().doPostRequest(url, body.toString());
        } catch (Exception e) {
            Log.e("mytag", "request failed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (result != null) {
                onResult(new JSONObject(result));
            }
        } catch (JSONException e) {
            Log.e("mytag", "unexpected answer from " + url + ": " + result, e);
        }
    }

    protected abstract void onResult(JSONObject response) throws JSONException;
}
