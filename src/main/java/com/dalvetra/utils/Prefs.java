/*
 * Reads, removes and writes string values in the private preferences file named by
 * Constant.PREFS_FILENAME, through one shared instance created on first use. Each call reopens the
 * file from its own context and clears the field afterwards, so no preferences handle is kept
 * between calls.
 */
package com.dalvetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static Prefs instance = null;
    public static String PREF_REFERRAL = "pref_referral";


    private SharedPreferences sharedPreference = null;

    public static Prefs getPrefInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }


    private void openPrefs(Context context) {
        sharedPreference = context.getSharedPreferences(Constant.PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    public String getValue(Context context, String key, String defaultValue) {
        openPrefs(context);
        String result = sharedPreference.getString(key, defaultValue);
        sharedPreference = null;
        return result;
    }

    public void remove(Context context, String key) {
        openPrefs(context);
        sharedPreference.edit().remove(key).commit();
        sharedPreference = null;
    }


    public void setValue(Context context, String key, String value) {
        openPrefs(context);
        final SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored by the time setValue returns.
        editor.commit();
        sharedPreference = null;
    }


}
