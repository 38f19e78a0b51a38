/*
 * Shows an intro video streamed from a fixed remote address, with a scrollable text block below it
 * that is filled from a POST request, and a skip label that leads to LoginActivity. onCreate runs
 * init, listener and setaboutdata in that order, because the later steps use the views that init
 * looks up. The video starts itself once prepared and, when it ends, only changes the skip label's
 * text, so leaving still takes a tap. The progressDialog field is created in the request's
 * onPreExecute and dismissed both in onPostExecute and in onDestroy.
 */
package com.dalvetra.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

public class VideoViewActivity extends AppCompatActivity {
    private VideoView videoView;
    private TextView video_text;
    private WebView web;
    private Button btnregister, btnlogin;
    /**
     * Stays null until setaboutdata's onPreExecute runs, which is why onDestroy checks it before
     * dismissing.
     */
    private ProgressDialog progressDialog;
    private TextView tv_skip;
    private ProgressDialog pd;


    /**
     * Must run after setContentView, since every lookup here reads the inflated activity_video
     * layout.
     */
    private void init() {
        video_text = findViewById(R.id.video_text);
        tv_skip = findViewById(R.id.tv_skip);
        // ScrollingMovementMethod lets the long text fetched by setaboutdata scroll inside its own
        // TextView.
        video_text.setMovementMethod(new ScrollingMovementMethod());
        videoView =  (VideoView)findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse("http://media-host.example/admin/uploads/Final.mp4"));
        // Playback is started here rather than in onCreate, so it begins only once the stream has
        // been prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
               videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Only the label changes; the click handler set in listener() stays the same, so a
                // tap still leads to login.
                tv_skip.setText("Lets Get Started");

            }
        });

    }

    private void listener() {
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VideoViewActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish() takes this screen off the back stack, so Back from the login screen
                // does not return to the video.
                finish();
            }
        });


    }



    private void setaboutdata()
    {
        // doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it,
        // so only those two touch the dialog and the views.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject requestPack = new JSONObject();
                String response = null;
                try {
                    // The JSON body sent as a POST to Constant.ABOUTUS holds page_id "1" and the
                    // shared api_token.
                    requestPack.put("page_id", "1");
                    requestPack.put("api_token", Constant.api_token);
                    response = WebInterface.getInstance().doGetPost(Constant.ABOUTUS, "POST", requestPack.toString());
                    // the request carries the api token, so only the page id is logged
                    Utils.getInstance().d("mytag" + requestPack.optString("page_id"));
                } catch (Exception e) { }
                // If the request throws, the exception is dropped and response stays null, and
                // that null is what gets logged and returned.
                Utils.getInstance().d("ABbout us Response : :" + response);
                return response;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressDialog.dismiss();

                try {
                    // A null or malformed result makes the JSONObject constructor throw; the empty
                    // catch absorbs it and video_text keeps its layout text.
                    JSONObject jsonObject = new JSONObject(result);
                    Utils.getInstance().d("json Object" + jsonObject.toString());
                    Utils.getInstance().d("status" + jsonObject.getString("status"));

                    // Only a status of "1" fills video_text, using the string under "data"; any
                    // other status leaves the text as it was.
                    if (jsonObject.getString("status").equals("1"))
                    {
                        video_text.setText(jsonObject.getString("data"));
                    }

                } catch (Exception e) {

                }

            }

            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(VideoViewActivity.this);
                progressDialog.setMessage("Loading..");
                // The dialog can be closed with Back but not by touching outside it; closing it
                // only hides the dialog and does not stop the request.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }.execute();

    }

        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video);
            init();
            listener();
            setaboutdata();
            // The flag is written as soon as the screen is created, whether or not the video is
            // watched to the end or the request succeeds.
            Prefs.getPrefInstance().setValue(VideoViewActivity.this, "video_status", "1");

        }

        /**
         * A request still running keeps its dialog; it is dismissed with this activity, so the
         * later dismiss in onPostExecute finds it closed.
         */
        @Override
        protected void onDestroy() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onDestroy();
        }
    }
