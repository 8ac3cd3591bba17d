// Stand-in for the FreeWheel SDK's display helpers.
package tv.freewheel.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtils {
    public static boolean isAndroidTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
