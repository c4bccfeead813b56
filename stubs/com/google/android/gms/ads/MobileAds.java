// Stand-in for the ad service's SDK, which no registry here serves: it shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty here; the SDK sets up its ad services.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
