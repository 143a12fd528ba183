/* Stand-in for AndBase's AbDateUtil: formats a time in milliseconds with a date pattern. */
package com.ab.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AbDateUtil {

    public static String getStringByFormat(long milliseconds, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(milliseconds));
    }
}
