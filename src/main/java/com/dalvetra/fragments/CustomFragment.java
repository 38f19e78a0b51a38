/*
 * Shows one product for a category, fetched from the server, and lets the user add it to the cart
 * with an amount, a reference number and a payment type. onCreateView inflates the layout and
 * calls init, which binds views, reads the category_id argument, fills the spinner and starts
 * getData; listner then attaches the input and click handlers. getData stores the product's fields
 * on the fragment, and addToCart and pushInnerFragment read them later; the spinner listener sets
 * recurring. Both server calls run in an AsyncTask that shows the progress bar in onPreExecute and
 * hides it in onPostExecute.
 */
package com.dalvetra.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.facebook.FacebookSdk;
import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.dalvetra.R;
import com.dalvetra.adapter.AppAdapter;
import com.dalvetra.model.ImageData;
import com.dalvetra.model.ShopNowTypeData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CustomFragment extends Fragment {

    /**
     * Filled by getData from the response's "data" object; they stay null until a status "1"
     * response arrives.
     */
    String image1, image2, image3, image4, price, details, subName, finePrint;
    /**
     * Set to "1" or "0" by the spinner listener and sent as cart_recurring; stays null until
     * position 1 or 2 is picked.
     */
    String recurring;
    String productId;
    ImageView customImage;
    private Context context;
    private View rootview;
    private RelativeLayout button;
    private TextView tv_desc, tv_buyNow, tv_print, tv_service;
    private SliderLayout mDemoSlider;
    private RecyclerView mrecycleview;
    private EditText edt_bus_number, edt_amount;
    private Spinner spn_choice;
    private CheckBox cb_service;
    private AVLoadingIndicatorView progressbar;
    private ExpandableLinearLayout expandableLayout;
    private ArrayList<ImageData> imageDataArrayList;
    private ArrayList<ShopNowTypeData> arrayList;
    private AppAdapter adapter;
    private Boolean check_custom = true;
    private ImageView iv_slider;

    private Boolean check_button_visiblity = false;
    /**
     * Sent as cat_id; replaced by the category_id argument whenever arguments exist.
     */
    private String categoryId= "";


    /**
     * Adds one text slide per entry of imageDataArrayList, which getData recreates, so it must run
     * after getData has created the list.
     */
    private void Slider_images() {
        mDemoSlider.stopAutoCycle();
        for (ImageData Data : imageDataArrayList) {

            TextSliderView textSliderView = new TextSliderView(context);
            textSliderView
                    .description(Data.getName())
                    .image(Data.getUrl())
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // The bundle is attached just above, so getBundle returns that instance to hold the
            // extra name.
            textSliderView.getBundle().putString("extra", Data.getName());

            mDemoSlider.addSlider(textSliderView);


        }
        // With exactly one image the slider is hidden and iv_slider shows image1 instead; zero or
        // several images keep the slider.
        if(imageDataArrayList.size()==1){
            mDemoSlider.setVisibility(View.GONE);
            mDemoSlider.stopAutoCycle();
            iv_slider.setVisibility(View.VISIBLE);
            Utils.getInstance().loadImage(context, iv_slider, image1);
        }

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays 4000 ms.
        mDemoSlider.setDuration(4000);

    }


    private void addToCart() {

        // Both fields are read here on the UI thread before the task starts; the "$" added by the
        // amount watcher is stripped, so "$12.50" is sent as "12.50".
        final String amount = edt_amount.getText().toString().replace("$", "");
        Log.i("mytag", "Custom Amount : " + amount);
        final String refNum = edt_bus_number.getText().toString();


        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                String response = "";
                JSONObject object = new JSONObject();

                try {
                    // An absent id is sent as "".
                    String uer_reg_id = Prefs.getPrefInstance().getValue(context, "uer_reg_id", "");
                    Log.i("mytag", "uid :: " + uer_reg_id);

                    object.put("user_id", uer_reg_id);
                    object.put("p_id", productId);
                    object.put("amount", amount);
                    object.put("ref_num", refNum);
                    object.put("cart_recurring", recurring);
                    object.put("api_token", Constant.api_token);

                    Log.i("mytag", "Recurring value : " + recurring);

                    // log the request without the api token
                    JSONObject loggedObject = new JSONObject(object.toString());
                    loggedObject.remove("api_token");
                    Log.i("mytag", "json object :: "+loggedObject.toString());

                    // If anything above throws, response stays "", and parsing it in onPostExecute
                    // fails into the request_failed toast.
                    response = WebInterface.getInstance().doPostRequest(Constant.ADD_CART, object.toString());

                    Log.i("mytag ", " json Response :: " + response);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                Log.i("mytag ", "Response :: " + response);
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                progressbar.smoothToHide();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.i("mytag", "Status :: " + jsonObject.getString("status"));

                    // Only status "1" counts as success; any other status just hides the progress
                    // bar. Clearing edt_amount runs the amount watcher, which turns "" into
                    // "$0.00".
                    if (jsonObject.getString("status").equals("1")) {

                        Toast.makeText(context, "Added To Cart.", Toast.LENGTH_SHORT).show();

                        edt_bus_number.setText("");
                        edt_amount.setText("");

                    }
                }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();

                    }


            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressbar.smoothToShow();
            }
        }.execute();


    }

    /**
     * Recreates both lists, then posts the API token and categoryId to GET_CUSTOM.
     */
    @SuppressLint("StaticFieldLeak")
    private void getData() {

        arrayList = new ArrayList<ShopNowTypeData>();
        imageDataArrayList = new ArrayList<ImageData>();

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                // Stays null if the request throws, so the parse in onPostExecute fails, the screen
                // keeps its previous content and the failure is shown.
                String response = null;
                JSONObject object = new JSONObject();

                try {
                    object.put("api_token", Constant.api_token);
                    object.put("cat_id", categoryId);

                    response = WebInterface.getInstance().doPostRequest(Constant.GET_CUSTOM, object.toString());

                } catch (Exception e) {
                }

                Log.i("mytag", "Response  ::" + response);

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                progressbar.smoothToHide();

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Any other status leaves the screen as it was. getString throws on a missing
                    // key, which reaches the catch after earlier fields have already been
                    // overwritten.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                        productId = jsonObject1.getString("ID").toString().trim();
                        subName = jsonObject1.getString("sub_name").toString().trim();
                        image1 = jsonObject1.getString("sub_img_1").toString().trim();
                        image2 = jsonObject1.getString("sub_img_2").toString().trim();
                        image3 = jsonObject1.getString("sub_img_3").toString().trim();
                        image4 = jsonObject1.getString("sub_img_4").toString().trim();
                        price = jsonObject1.getString("sub_price").toString().trim();
                        details = jsonObject1.getString("sub_details").toString().trim();
                        finePrint = jsonObject1.getString("sub_fineprint").toString().trim();

                        Log.d("mytag", "ImageData:::::::" + image1);
                        tv_desc.setText(details);
                        tv_print.setText(finePrint);

                        // Loads image1 into customImage using the Facebook SDK's application
                        // context, not the fragment's context.
                        Utils.getInstance().loadGlide(FacebookSdk.getApplicationContext(), customImage,image1);


                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressbar.smoothToShow();
            }
        }.execute();
    }

    /**
     * The price parameter shadows the field of that name; it and refNum go into the bundle as
     * given. recurring comes from the spinner; the other values come from the last getData result.
     */
    private void pushInnerFragment(Fragment fragment, String name, boolean fromHomeScreen,
                                   String price, String refNum) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Bundle bundle = new Bundle();

        bundle.putString("id",productId);
        bundle.putString("name", subName);
        bundle.putString("image1", image1);
        bundle.putString("image2", image2);
        bundle.putString("image3", image3);
        bundle.putString("image4", image4);
        bundle.putString("price", price);
        bundle.putString("recurring", recurring);
        bundle.putString("detail", details);
        bundle.putString("ref_num", refNum);

        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
        // Replaces whatever is in R.id.container; the fragment can be undone with Back only when
        // fromHomeScreen added it to the back stack.
        fragmentTransaction1.replace(R.id.container, fragment, name);
        if (fromHomeScreen) {
            fragmentTransaction1.addToBackStack(name);
        }
        // commitAllowingStateLoss commits even after the activity has saved its state, though the
        // change may then be lost when that state is restored.
        fragmentTransaction1.commitAllowingStateLoss();

    }

    /**
     * Uses views bound in init, so it has to run after init.
     */
    private void listner() {

        edt_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Make sure it is not match the following pattern
                if(!s.toString().matches("([0-9]{5})(\\.)([0-9]{3})")){
                    String userInput = ""+s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                    // Leading zeros are dropped only while more than three digits remain, so at
                    // least "0.0x" survives.
                    while(cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0'){
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    // Pads with leading zeros to three digits so the dot always has a unit digit
                    // and two cents digits.
                    while(cashAmountBuilder.length() < 3){
                        cashAmountBuilder.insert(0, '0');
                    }
                    cashAmountBuilder.insert(cashAmountBuilder.length()-2, '.');
                    // The watcher removes itself while it rewrites the text, since its own setText
                    // calls would otherwise re-enter afterTextChanged; it is added back below.
                    edt_amount.removeTextChangedListener(this);
                    Log.d("mytag",cashAmountBuilder.toString());
                    edt_amount.setText(cashAmountBuilder.toString());
                    edt_amount.setTextKeepState("$"+cashAmountBuilder.toString());
                    // Moves the cursor to the end; the +1 accounts for the "$" prefix.
                    Selection.setSelection(edt_amount.getText(), cashAmountBuilder.toString().length()+1);



                    edt_amount.addTextChangedListener(this);
                }

            }
        });

        spn_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 1 and 2 map to "1" and "0"; any other position leaves recurring
                // unchanged.
                if (i == 1) {
                    recurring = "1";
                }
                if (i == 2) {
                    recurring = "0";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tv_buyNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               Log.d("myatag","Price"+edt_amount.getText().toString());
                String price_str = edt_amount.getText().toString().replace("$","");

                String refNum = edt_bus_number.getText().toString().trim();
                String type = spn_choice.getSelectedItem().toString();

                // Checks run in order and stop at the first failure: an amount from 0.99 to
                // 29999.99 inclusive, then a non-empty reference number, then a payment type other
                // than the "Payment Type" label. Only when all pass does addToCart run; for
                // example "$0.50" gives 0.5 and shows the amount error.
                if (price_str.equals("") || price_str.equals(null) || Double.parseDouble(price_str) > Double.parseDouble("29999.99") || Double.parseDouble(price_str) < Double.parseDouble("0.99")) {
                        edt_amount.setError("minimum amount should be $ 0.99 and maximum amount should be $ 29999.99.");
                        edt_amount.requestFocus();
                    }

                else if(refNum.equals(null) || refNum.length()<1){
                    edt_bus_number.setError("Enter Valid Number.");
                    edt_bus_number.requestFocus();
                }

                else if(type.equalsIgnoreCase("Payment Type")){
                    Toast.makeText(context, "Please select Payment type", Toast.LENGTH_SHORT).show();

                }

                else {
                    addToCart();
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Toggles the fine print: showing it rotates the button from 0 to 225 degrees, and
                // hiding it rotates back to 0.
                if (tv_print.getVisibility() == View.VISIBLE) {
                    createRotateAnimator(button, 225f, 0f).start();
                    tv_print.setVisibility(View.GONE);
                } else {
                    createRotateAnimator(button, 0f, 225f).start();
                    tv_print.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens or closes the given layout, depending on its current state.
     */
    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * Rotates target over 300 ms with the expandable-layout linear interpolator.
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(com.github.aakira.expandablelayout.Utils.createInterpolator(com.github.aakira.expandablelayout.Utils.LINEAR_INTERPOLATOR));
        return animator;
    }

    /**
     * Needs rootview and context to be set, so it runs from onCreateView after inflation, and it
     * ends by starting the server fetch.
     */
    public void init() {

        customImage = rootview.findViewById(R.id.image_custom);
        tv_print = rootview.findViewById(R.id.tv_print);
        tv_desc = rootview.findViewById(R.id.tv_desc);
        tv_buyNow = rootview.findViewById(R.id.tv_buyNow);
        tv_service = rootview.findViewById(R.id.tv_service);
        edt_bus_number = rootview.findViewById(R.id.edt_bus_number);
        edt_amount = rootview.findViewById(R.id.edt_amount);
        cb_service = rootview.findViewById(R.id.cb_service);
        iv_slider = rootview.findViewById(R.id.iv_slider);
        progressbar = rootview.findViewById(R.id.progress_bar);

        button = rootview.findViewById(R.id.button);
        // Starts at 0 degrees, the angle the toggle rotates back to when it hides the fine print.
        button.setRotation(0f);


        if(getArguments() != null){
            categoryId = getArguments().getString("category_id");
        }

        spn_choice = rootview.findViewById(R.id.spn_choice);

        // Spinner order comes from the recuring_choice resource; the listener maps positions 1 and
        // 2 to recurring values.
        String chocieArray[] = getResources().getStringArray(R.array.recuring_choice);
        ArrayAdapter choiceAdapter = new ArrayAdapter(context, R.layout.row_state, R.id.tv_state, chocieArray);
        spn_choice.setAdapter(choiceAdapter);

        getData();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_custom, container, false);
        // Stored before init because init and the listeners use context.
        context = getContext();

        init();
        listner();
        return rootview;
    }

    /**
     * Loads each link the page follows in the same WebView; returning true tells the WebView the
     * URL is already handled.
     */
    public class GameClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
