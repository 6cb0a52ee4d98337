/*
 * Stand-in for the maker's SDK class NotchUtils, which can't be had: "top/bottom", the safe insets
 * in px of the display cutout that the activity's window is on, or "0/0" without one.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;

public class NotchUtils {

    public static String getScreenParam(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return "0/0";
        }
        DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
        if (cutout == null) {
            return "0/0";
        }
        return cutout.getSafeInsetTop() + "/" + cutout.getSafeInsetBottom();
    }
}
