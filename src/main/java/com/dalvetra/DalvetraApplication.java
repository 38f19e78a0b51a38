package com.dalvetra;

import android.app.Application;
import android.text.TextUtils;

import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.facebook.FacebookSdk;

public class DalvetraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        // A kept session goes on with the token its login was given.
        if (!TextUtils.isEmpty(Prefs.getPrefInstance().getValue(this, Constant.USER_REG_ID, ""))) {
            Constant.api_token = Prefs.getPrefInstance().getValue(this, Constant.ACCESS_TOKEN, null);
        }
    }
}
