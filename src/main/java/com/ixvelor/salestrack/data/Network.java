/*
 * Reports whether the device's active network is a mobile or a Wi-Fi connection.
 */
package com.ixvelor.salestrack.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
    public static boolean isOnline(Context context)
    {
        int[] networkTypes = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (int networkType : networkTypes) {
                // The active network is fetched again on each pass, and the method returns true
                // only when its type matches that pass's type; any other type falls through to
                // false.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if(activeNetworkInfo != null &&
                        activeNetworkInfo.getType() == networkType)
                    return true;
            }
        } catch (Exception e) {
            // Any failure, such as a null context, counts as offline.
            return false;
        }
        return false;
    }
}
