package com.vellalia.sdk.abroad.util;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to px at the screen's density, rounded: 30 dp at density 3 gives 90.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
