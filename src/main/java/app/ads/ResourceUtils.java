/*
 * Looks up a string resource by name in the app's own package and returns its text, or null if the
 * lookup fails.
 */
package app.ads;

import android.content.Context;

public final class ResourceUtils {
    public static String getStringResource(Context mContext, String name) {
        int rid;
        String myString = null;
        try {
            // An unknown name gives id 0, which makes getString throw; the catch then leaves null
            // as the result.
            rid = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
            myString = mContext.getResources().getString(rid);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("no string " + name);
        }
        return myString;
    }
}
