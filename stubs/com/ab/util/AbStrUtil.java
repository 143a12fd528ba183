/* Stand-in for AndBase's AbStrUtil: checks that a string is a mainland China mobile number. */
package com.ab.util;

public class AbStrUtil {

    /** True for 11 digits starting with 1 and a second digit of 3 to 9. */
    public static boolean isMobileNo(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }
}
