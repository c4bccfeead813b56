/*
 * Static network helpers: a connectivity check and the alert to show when it fails.
 */
package com.jk.jesus;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    /**
     * True when the device's active network is connected.
     */
    public static boolean isInternetOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no default network exists, so that case counts as
        // offline instead of throwing.
        return info != null && info.isConnected();
    }

    public static void alert(Context context) {
        // With a null listener, OK just dismisses the alert.
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
