package kd.tsc.tsrbd.common.utils;

/**
 * Replacement of the sibling application's phone helper (not to be had here): turns a stored phone
 * number ("+86-13800000000") into its shown form: a mainland number without its country code, any
 * other with a space after the country code.
 */
public class TerracePhoneFormChangeUtil {

    private static final String MAINLAND = "+86-";

    public static String getFormChangePhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return phone;
        }
        if (phone.startsWith(MAINLAND)) {
            return phone.substring(MAINLAND.length());
        }
        int dash = phone.indexOf('-');
        return phone.startsWith("+") && dash > 0 ? phone.substring(0, dash) + " " + phone.substring(dash + 1) : phone;
    }
}
