/*
 * Static helpers for a window's full-screen flag and for converting dp to pixels.
 */
package com.lanmevia.sdk.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public final class DisplayUtils {
    private DisplayUtils()
    {
    }

    public static void setFullScreen(Activity activity)
    {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int dpToPx(Context context, int dp)
    {
        // Rounded to the nearest pixel: 1 dp at density 1.5 gives 2 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
