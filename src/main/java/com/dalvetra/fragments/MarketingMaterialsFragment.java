/*
 * Shows a document page inside a WebView whose address comes from the server. onCreateView keeps
 * the context, calls init to configure the WebView and open a starting page, then calls loadLink.
 * loadLink posts a fixed id to the link endpoint on a background AsyncTask; on status "1" it loads
 * the returned address into the same WebView, and on status "0" it opens a dialog with the
 * server's message. The progress indicator is driven from two places: loadLink shows and hides it
 * around the request, and the WebChromeClient toggles it while pages load.
 */
package com.dalvetra.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.WebInterface;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

public class MarketingMaterialsFragment extends Fragment
{

    private View rootView;
    private WebView web_pdf;
    private String url = "http://portal.example/promote/Company_Presentation.pdf";
    /**
     * Kept for the AlertDialog built in onPostExecute, which runs after onCreateView has returned.
     */
    private Context context;
    private AVLoadingIndicatorView progresBar;
    private AppCompatDialog dialog;
    public MarketingMaterialsFragment()
    {

    }
    private void init()
    {
        web_pdf = (WebView)rootView.findViewById(R.id.web);
        progresBar = (AVLoadingIndicatorView)rootView.findViewById(R.id.progress_bar);
        // Called repeatedly during every page load, so the loader reappears for each new page,
        // including the one loadLink opens. Example: progress 40 shows it and 80 hides it.
        web_pdf.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Hide the loader once the page is mostly loaded
                if (progress >= 75)
                {
                    progresBar.setVisibility(View.GONE);
                }
                else
                {
                    progresBar.setVisibility(View.VISIBLE);
                }
            }
        });

        WebSettings webSettings = web_pdf.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This starting page stays only until loadLink's response replaces it; it remains if the
        // link request fails or returns status "0".
        web_pdf.loadUrl(
                "https://portal.example");

        web_pdf.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down event is handled; the matching key-up falls through to return
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    WebView web = (WebView) v;

                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                            // Back steps through the WebView's history and consumes the key; once
                            // there is no history, returning false lets the back press reach the
                            // activity.
                            if (web.canGoBack())
                            {
                                web.goBack();
                                return true;
                            }

                            break;
                    }
                }

                return false;
            }
        });
        web_pdf.setWebViewClient(new WebViewClient()
        {

            // The WebResourceRequest overload exists from API 21, hence the annotation; older
            // devices never call this override.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {

                // Each navigation is loaded into this same WebView and reported as handled.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }

    private void loadLink()
    {
        new AsyncTask<Void ,Void,String>(){


            @Override
            protected String doInBackground(Void... voids)
            {
                // Stays null if the request throws, since the exception is swallowed;
                // onPostExecute then fails to parse it and only prints the stack trace.
                String resuult = null;

                JSONObject jsonObject = new JSONObject();
                try{

                    // Only the id is sent; unlike the other requests in these fragments, no API
                    // token is added.
                    jsonObject.put("id","7");

                    resuult= WebInterface.getInstance().doPostRequest(Constant.GET_LINK, jsonObject.toString());
                    Log.i("mytag","Json : "+jsonObject);

                }catch (Exception e){
                }

                Log.i("mytag","server response : "+resuult);
                return resuult;
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                // Hidden as soon as the response arrives, before the returned page starts loading.
                progresBar.smoothToHide();
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.i("mytag","JsonObject ::"+jsonObject.toString());


                    // Statuses other than "1" and "0" change nothing on screen.
                    if (jsonObject.getString("status").equals("1"))
                    {
                        String url  = jsonObject.getString("data");
                        web_pdf.loadUrl(url);

                    }
                    if (jsonObject.getString("status").equals("0"))
                    {
                        final AlertDialog.Builder customeAlert = new AlertDialog.Builder(context);
                        customeAlert.setTitle("Sorry");
                        customeAlert.setMessage(jsonObject.getString("msg"));
                        customeAlert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Only closes the dialog; the starting page stays in the WebView.
                                dialog.dismiss();
                            }
                        });
                        customeAlert.show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                progresBar.smoothToShow();
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_web_view,container,false);
        context = getContext();
        // init must run before loadLink, because loadLink's callbacks use progresBar and web_pdf,
        // which init looks up.
        init();
        loadLink();
        return rootView;
    }

}
