package com.dalvetra;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares the app's files (the referral QR image, camera photos) as content URIs under the
 * authority com.dalvetra.provider.
 */
public class MyFileProvider extends FileProvider {

    public static final String AUTHORITY = "com.dalvetra.provider";

    public static Uri getResolvedContentUri(File file, Context context) {
        return getUriForFile(context, AUTHORITY, file);
    }
}
