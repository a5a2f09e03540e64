/*
 * Static helpers that open the rate-us dialog and report a fixed version code of 1.
 */
package app.ads;

import android.content.Context;

import app.rating.RateUsDialog;

public class BuildFlavor {

    public static void startHelper(Context mContext) {
        new RateUsDialog(mContext).show();
    }

    public  static int getVersionCode() {
        return 1;
    }

}
