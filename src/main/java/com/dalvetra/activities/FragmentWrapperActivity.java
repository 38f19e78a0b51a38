/*
 * Shows one dashboard page on its own in a container. The intent's fragment type picks the page:
 * the orders value gives MyOrderFragment, and any other value, including a missing extra, gives
 * MyConnectionFragment.
 */
package com.dalvetra.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dalvetra.R;
import com.dalvetra.fragments.MyConnectionFragment;
import com.dalvetra.fragments.MyOrderFragment;
import com.dalvetra.utils.Constant;

/**
 * Hosts one screen of the dashboard on its own: fragment_type 1 = my connections, 2 = my orders.
 */
public class FragmentWrapperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper);
        // Only on a first creation. After a recreation the fragment manager restores the fragment
        // it already holds, so adding here again would stack a second copy.
        if (savedInstanceState == null) {
            int type = getIntent().getIntExtra(Constant.FRAGMENT_TYPE, Constant.FRAGMENT_TYPE_MY_CONNECTION);
            Fragment fragment = type == Constant.FRAGMENT_TYPE_MY_ORDERS ? new MyOrderFragment() : new MyConnectionFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
