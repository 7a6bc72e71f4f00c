/*
 * Checks that a string is 11 digits beginning with 13, 15, 17 or 18.
 */
package jmvp.utils;

import java.util.regex.Pattern;

public class AppValidationMgr {
    private static final Pattern phone_pattern = Pattern.compile("^(13|15|18|17)\\d{9}$");
    public static boolean isPhone(String phone){
         return phone_pattern.matcher(phone).matches();
    }
}
