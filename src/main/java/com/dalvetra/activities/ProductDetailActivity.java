/*
 * Shows one plan from the string extras of its intent and posts it to the cart on Add To Cart. The
 * same intent feeds the display in onCreate and the request body in addToCart, so the id, price
 * and recurring values the screen shows are the ones sent. The price is formatted only for
 * display; the request carries it as received.
 */
package com.dalvetra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.JsonPostTask;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plan of the shop, as AppAdapter hands it on, with Add To Cart.
 */
public class ProductDetailActivity extends AppCompatActivity {

    /**
     * Builds the request from the stored registration id, the intent's plan fields and the static
     * token. Only a status of "1" is shown to the user, as a toast.
     */
    private void addToCart(Intent intent) {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", Prefs.getPrefInstance().getValue(this, Constant.USER_REG_ID, ""));
            body.put("p_id", intent.getStringExtra("id"));
            // The raw price extra is sent, not the dollar text shown in tv_price.
            body.put("amount", intent.getStringExtra("price"));
            body.put("cart_recurring", intent.getStringExtra("recurring"));
            body.put("api_token", Constant.api_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonPostTask(Constant.ADD_CART, body) {
            @Override
            protected void onResult(JSONObject response) throws JSONException {
                if (response.getString("status").equals("1")) {
                    Toast.makeText(ProductDetailActivity.this, "Added To Cart.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // Declared final so the click listener can pass this same intent to addToCart.
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_price)).setText("$" + Utils.getDisplayPrice(intent.getStringExtra("price")));
        ((TextView) findViewById(R.id.tv_detail)).setText(intent.getStringExtra("detail"));
        ((TextView) findViewById(R.id.tv_print)).setText(intent.getStringExtra("sub_fineprint"));
        Utils.getInstance().loadImage(this, (ImageView) findViewById(R.id.img), intent.getStringExtra("image1"));
        ((Button) findViewById(R.id.btn_add_cart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(intent);
            }
        });
    }
}
