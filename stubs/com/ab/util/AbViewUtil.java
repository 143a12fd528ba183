/* Stand-in for AndBase's AbViewUtil: dip to pixel conversion with the display's density. */
package com.ab.util;

import android.content.Context;
import android.util.TypedValue;

public class AbViewUtil {

    public static float dip2px(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }
}
