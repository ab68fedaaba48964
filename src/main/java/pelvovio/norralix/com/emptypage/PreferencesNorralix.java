/*
 * Stores and reads the app's accent colour as a hex string in a private preferences file, used to
 * tint views such as EmptyPage.
 */
package pelvovio.norralix.com.emptypage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class PreferencesNorralix {

    private static final String KEY_APP_COLOR = "app_color";

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
    }

    public static String getColorString(Context context) {
        return getSettings(context).getString(KEY_APP_COLOR, null);
    }

    public static int getColor(Context context) {
        try {
            // The colour is stored without a leading #; an unset value becomes "#null" and any
            // unparsable string throws, landing in the fixed fallback.
            return Color.parseColor("#" + getSettings(context).getString(KEY_APP_COLOR, null));
        } catch (Exception e) {
            return Color.parseColor("#0019ec");
        }
    }

    public static void setAppColor(String color, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(KEY_APP_COLOR, color);
        editor.apply();
    }
}
