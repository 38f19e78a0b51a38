/*
 * Makes HTTP calls for the app through one lazily created instance, in three styles. Multipart,
 * doGet and doPostRequest each build a fresh OkHttpClient, block until the reply arrives and
 * return its body as a string; doGetPost does the same over HttpURLConnection but returns null on
 * any failure. The four getVolley methods instead queue an asynchronous request on the shared
 * Volley queue and show a progress dialog that deliverResponse or the error listener dismisses.
 * They leave the reply in the public responseFromServer fields rather than returning it, so
 * callers can read it only after delivery.
 */
package com.dalvetra.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.StrictMode;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvetra.CurrentSession;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WebInterface {


    /**
     * Content type of every doPostRequest body.
     */
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    private static WebInterface instance = null;
    /**
     * Written by every Volley listener on the main thread; responseFromServer_json is written only
     * by getVolleyRequestJsonData, which sets both fields to the same body. Only the latest reply
     * is kept, so overlapping requests overwrite each other, and a failed request leaves both
     * unchanged.
     */
    public String responseFromServer, responseFromServer_json;
    /**
     * Content type declared for the uploaded file in Multipart, whatever the file actually holds.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Created once by getRequestQueue and then reused.
     */
    private RequestQueue requestQueue;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private WebInterface() {
    }

    /**
     * The app's one Volley queue, made on first use. Its dispatcher threads serve every request
     * for as long as the app runs.
     */
    public RequestQueue getRequestQueue(Context context) {
        // Built from the application context, so the long-lived queue does not keep the first
        // caller's activity alive.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static WebInterface getInstance() {
        if (instance == null) {
            instance = new WebInterface();
        }
        return instance;
    }


    /**
     * Posts image as the single form field uploadedfile with an empty file name and returns the
     * reply body. An IOException from the network or the file propagates to the caller; an HTTP
     * error status does not throw, and its body is returned like any other.
     */
    public String Multipart(String url, File image) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uploadedfile", "", RequestBody.create(MEDIA_TYPE_PNG, image))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // execute blocks the calling thread, and string() reads the whole body into memory and
        // closes it.
        return client.newCall(request).execute().body().string();
    }


    /**
     * Plain GET, with the same blocking and error rules as Multipart.
     */
    public String doGet(String url) throws IOException {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();
        return client.newCall(request).execute().body().string();


    }

    /**
     * type is the HTTP method name, such as GET or POST, and contents is the JSON text to send;
     * the result is the reply body, or null on any failure, including a malformed URL or an error
     * status.
     */
    public String doGetPost(String url, String type, String contents) {
        HttpURLConnection urlConnection = null;
        try {
            // Allows network access on whatever thread calls this, even the main thread, and the
            // relaxed policy stays on that thread after the call returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setRequestMethod(type);

            // Sixty seconds each to connect and to read.
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);
            // A GET carries no body: a connection with output turns it into a POST.
            if (type.equals("GET")) {
                contents = null;
            }
            urlConnection.setDoOutput(contents != null);
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);


            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            if (contents != null) {
                // Counts bytes, not characters: {"a":"é"} is 9 characters but 10 bytes in
                // Android's default UTF-8, and the header must match the bytes written below.
                urlConnection.setRequestProperty("Content-Length", Integer.toString(contents.getBytes().length));
                urlConnection.setRequestProperty("Content-Language", "en-US");
            }

            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);

            if (contents != null) {
                urlConnection.setDoOutput(true);
                DataOutputStream localDataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                // Same bytes as counted for Content-Length
                localDataOutputStream.write(contents.getBytes());
                localDataOutputStream.flush();
                localDataOutputStream.close();
            }


            // For a status of 400 or above, HttpURLConnection throws here, so an error reply ends
            // in the catch and yields null.
            InputStream in = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String line;
            StringBuffer response = new StringBuffer();
            // readLine drops each line ending and '\r' is appended in its place, so a body "a\nb"
            // comes back as "a\rb\r".
            while ((line = br.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            br.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after the return value is built, on both the success path and the null path.
            if (null != urlConnection)
                urlConnection.disconnect();
        }


    }

    /**
     * Parses json and hands the resulting object to CurrentSession.setAccessTokenInJson, then
     * posts the object as it stands after that call and returns the reply body, with the same
     * blocking rules as doGet.
     */
    public String doPostRequest(String url, String json) throws IOException {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called even when parsing failed, in which case it receives null.
        CurrentSession.getInstance().setAccessTokenInJson(jsonObject);

        OkHttpClient client = new OkHttpClient();

        RequestBody body = null;
        // Unparsable input is sent as the original text, untouched by the session call.
        if (jsonObject == null) {
            body = RequestBody.create(JSON, json);
        } else {

            body = RequestBody.create(JSON, jsonObject.toString());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();


        return client.newCall(request).execute().body().string();
    }


    /**
     * Queues a request whose params are all the maps in params merged, shows a progress dialog and
     * returns at once; the reply lands in responseFromServer. Because it creates and shows a
     * dialog, call it from the activity's UI thread.
     */
    public void getVolleyRequestData(final Activity activity, int method, String url, final ArrayList<HashMap<String, String>> params) {

        RequestQueue queue = getRequestQueue(activity);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        // Back can close the dialog, but the request keeps running and still writes
        // responseFromServer.
        progressDialog.setCancelable(true);
        progressDialog.show();


        StringRequest sr = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseFromServer = response;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                // Maps are merged in list order, so a repeated key keeps its last value:
                // [{a=1},{a=2}] sends a=2. Volley asks for these params only when it builds a
                // request body, as for POST or PUT.
                for (HashMap<String, String> item : params) {

                    for (String key : item.keySet()) {

                        parms.put(key, item.get(key));
                    }

                }
                return parms;
            }


            // super.deliverResponse runs the listener first, so responseFromServer is already set
            // when the body is logged and the dialog is closed.
            protected void deliverResponse(String response) {


                super.deliverResponse(response);
                Utils.getInstance().d("delivery dana::" + response);
                progressDialog.dismiss();
            }

            @Override
            public Map<String, String> getHeaders() {
                // Fixed headers; nothing request-specific, such as a token, is added here.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        queue.add(sr);
    }

    /**
     * Same flow as getVolleyRequestData, except that the map values are Objects.
     */
    public void getVolleyRequestDataDy(final Activity activity, int method, String url, final ArrayList<HashMap<String, Object>> params) {

        RequestQueue queue = getRequestQueue(activity);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();


        StringRequest sr = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseFromServer = response;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                for (HashMap<String, Object> item : params) {

                    for (String key : item.keySet()) {

                        // Each value is cast, so any value that is not a String throws
                        // ClassCastException when Volley asks for the params; a null value passes.
                        parms.put(key, (String) item.get(key));
                    }

                }
                return parms;
            }


            protected void deliverResponse(String response) {


                super.deliverResponse(response);

                progressDialog.dismiss();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        queue.add(sr);
    }

    /**
     * Sends params as the raw request body labelled as XML instead of as form fields; on failure
     * it shows a fixed message and toggles the soft keyboard.
     */
    public void getVolleyRequestForDobaData(final Activity activity, int method, String url, final String params) {


        RequestQueue queue = getRequestQueue(activity);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest sr = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseFromServer = response;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstance().toast(activity, "No Result Found");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                progressDialog.dismiss();
            }
        }) {
            @Override
            protected void deliverResponse(String response) {


                super.deliverResponse(response);

                progressDialog.dismiss();
            }

            @Override
            public byte[] getBody() {
                try {
                    // Encoded with Volley's params encoding, UTF-8 unless overridden; a null
                    // params or an unsupported encoding sends no body.
                    return params == null ? null : params.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/xml; charset=" + getParamsEncoding();
            }


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/xml");
                return headers;
            }


        };

        queue.add(sr);

    }


    /**
     * Sends only total_price, actual_price and user_id from params as form fields; any other keys
     * are ignored.
     */
    public void getVolleyRequestJsonData(final Activity activity, int method, String url, final JSONObject params) {


        RequestQueue queue = getRequestQueue(activity);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();


        StringRequest sr = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseFromServer = response;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                try {
                    // All three reads come before any put, so if one key is missing getString
                    // throws and the map stays empty rather than partly filled.
                    String total_price = params.getString("total_price");
                    String actual_price = params.getString("actual_price");
                    String user_id = params.getString("user_id");
                    parms.put("total_price", total_price);
                    parms.put("actual_price", actual_price);
                    parms.put("user_id", user_id);
                    Utils.getInstance().d("header structure:::" + parms.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return parms;
            }


            protected void deliverResponse(String response) {


                super.deliverResponse(response);
                Utils.getInstance().d("delivery response" + response);
                // Set after super has run the listener, so both response fields hold the same
                // body.
                responseFromServer_json = response;

                progressDialog.dismiss();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        queue.add(sr);
    }

    public void setImageBackground(String Imageurl, final ImageView imageView) {
    }
}
