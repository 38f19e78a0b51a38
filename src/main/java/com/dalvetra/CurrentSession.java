package com.dalvetra;

import com.dalvetra.model.ShopNowTypeData;
import com.dalvetra.model.UserData;
import com.dalvetra.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * In-memory state of the running app: the dashboard totals of the member and the plan lists the
 * shop fragments cache, one list per fixed category (slots 0-4).
 */
public class CurrentSession {

    private static CurrentSession instance = null;
    private UserData userData = new UserData();
    private ArrayList<ArrayList<ShopNowTypeData>> productList = new ArrayList<>();

    private CurrentSession() {
        for (int i = 0; i < 5; i++) {
            productList.add(new ArrayList<ShopNowTypeData>());
        }
    }

    public static CurrentSession getInstance() {
        if (instance == null) {
            instance = new CurrentSession();
        }
        return instance;
    }

    public UserData getUserData() {
        return userData;
    }

    public ArrayList<ArrayList<ShopNowTypeData>> getProductList() {
        return productList;
    }

    /**
     * Adds the session's api_token to a request body that does not carry one yet.
     */
    public void setAccessTokenInJson(JSONObject jsonObject) {
        if (jsonObject == null || Constant.api_token == null || jsonObject.has("api_token")) {
            return;
        }
        try {
            jsonObject.put("api_token", Constant.api_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
