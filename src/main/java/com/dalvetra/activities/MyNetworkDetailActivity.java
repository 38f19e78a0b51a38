/*
 * Shows a vertical list of network entries, with a back image in the toolbar that closes the
 * screen. The list holds blank NetworkData items rather than fetched data, and the adapter's
 * image-click callback does nothing.
 */
package com.dalvetra.activities;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dalvetra.R;
import com.dalvetra.adapter.NetworkAdapter;
import com.dalvetra.model.NetworkData;

import java.util.ArrayList;
import java.util.List;

public class MyNetworkDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rvNetwork;
    private RecyclerView.LayoutManager layoutManager;
    private NetworkAdapter networkAdapter;

    private List<NetworkData> networkDataList = new ArrayList<>();

    private void initViews() {
        rvNetwork = (RecyclerView) findViewById(R.id.rv_network);
    }

    /**
     * Must run after initViews, because it uses rvNetwork.
     */
    private void initViewsWithData() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvNetwork.setLayoutManager(layoutManager);
        networkAdapter = new NetworkAdapter(networkDataList, this);
        networkAdapter.setListener(new NetworkAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int position, NetworkData networkData) {

            }
        });
        rvNetwork.setAdapter(networkAdapter);

        // placeholder entries
        for (int i = 0; i <= 9; i++) {
            networkDataList.add(new NetworkData());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_network_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        ImageView imgBack = toolbar.findViewById(R.id.img_back);
        // The activity itself receives the click; onClick below reacts only to img_back.
        imgBack.setOnClickListener(this);

        collapsingToolbarLayout.setTitle(" ");
        initViews();
        initViewsWithData();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only delegates to the superclass; this screen handles no menu items itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            // Uses the normal back behaviour, which closes this screen.
            onBackPressed();
        }
    }
}
