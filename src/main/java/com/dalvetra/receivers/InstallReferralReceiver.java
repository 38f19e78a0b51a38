/*
 * Takes the "referrer" string extra from an incoming broadcast and hands it, with the context, to
 * Utils.findReferralCode; a null intent is ignored.
 */
package com.dalvetra.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvetra.utils.Utils;

public class InstallReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String referrer = intent.getStringExtra("referrer");
            Utils.findReferralCode(context, referrer);
        }
    }


}
