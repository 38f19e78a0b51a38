/*
 * Shared helpers: a lazily created singleton offers logging, toasts, email checks, image loading
 * and Bitmap/Base64 conversion, and two static methods parse an install referrer and format
 * prices. All three image methods go through display, which sets up the global Universal Image
 * Loader on first use and then hands it the URL with options that cache in memory, plus a circular
 * displayer for loadImageCircle. bitmapToString and stringToBitmap are inverses over Base64 text
 * holding PNG bytes.
 */
package com.dalvetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class Utils {

    private static Utils instance = null;

    private Utils() {
    }

    /**
     * Created on the first call and reused afterwards; the private constructor leaves this as the
     * only way to get an instance.
     */
    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public void d(String msg) {
        Log.d("mytag", msg);
    }

    public void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null or empty input returns false before the pattern is tried.
     */
    public boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Delegates to loadImage, so it behaves exactly like it.
     */
    public void loadGlide(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url);
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        display(context, imageView, url, new DisplayImageOptions.Builder().cacheInMemory(true).build());
    }

    public void loadImageCircle(Context context, ImageView imageView, String url) {
        display(context, imageView, url, new DisplayImageOptions.Builder().cacheInMemory(true)
                .displayer(new CircleBitmapDisplayer()).build());
    }

    private void display(Context context, ImageView imageView, String url, DisplayImageOptions options) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide instance that must be initialised once before
        // displayImage; the application context is used so no Activity is held by the loader's
        // configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        imageLoader.displayImage(url, imageView, options);
    }

    /**
     * Decodes a Base64 PNG made by bitmapToString; null when the text is no image.
     */
    public Bitmap stringToBitmap(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Keeps the referral code of an install referrer, either a bare code or a query string
     * "referral_code=CODE&...", for MyReferralCodeActivity to prefill.
     */
    public static void findReferralCode(Context context, String referrer) {
        if (referrer == null) {
            return;
        }
        // Prefixing "?" lets Uri parse the referrer as a query string:
        // "referral_code=AB12&utm_source=x" gives "AB12", while a referrer without "=" is kept
        // whole, so "AB12" stays "AB12".
        String code = referrer.contains("=") ? Uri.parse("?" + referrer).getQueryParameter("referral_code") : referrer;
        // A query string without referral_code gives null, which is stored as "" so the pref is
        // always a string.
        Prefs.getPrefInstance().setValue(context, Prefs.PREF_REFERRAL, code == null ? "" : code.trim());
    }

    /**
     * A numeric string with two decimals; "" gives "0.00".
     */
    public static String getDisplayPrice(String price) {
        // Null or empty counts as zero; any other non-numeric text makes parseDouble throw
        // NumberFormatException.
        double value = TextUtils.isEmpty(price) ? 0 : Double.parseDouble(price);
        // Locale.US keeps the decimal point a dot whatever the device locale, so "12.5" becomes
        // "12.50" and "3" becomes "3.00".
        return String.format(Locale.US, "%.2f", value);
    }
}
