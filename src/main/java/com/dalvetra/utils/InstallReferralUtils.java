/*
 * Asks the Play install referrer service for the referrer string and passes it to
 * Utils.findReferralCode, the same call the install broadcast receiver makes. initiateConnection
 * starts the asynchronous connection, and only an OK setup result leads to fetchReferralDetails,
 * which reads the details and then closes the connection.
 */
package com.dalvetra.utils;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferralUtils {

    private static void fetchReferralDetails(Context context, InstallReferrerClient referrerClient) {
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrer = response.getInstallReferrer();
            Utils.findReferralCode(context, referrer);
            long referrerClickTime = response.getReferrerClickTimestampSeconds();
            long appInstallTime = response.getInstallBeginTimestampSeconds();


        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the connection is closed even when getInstallReferrer throws.
        referrerClient.endConnection();
    }

    public static void initiateConnection(final Context context) {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Other response codes fetch nothing and leave the connection open.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        fetchReferralDetails(context, referrerClient);
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }


}
