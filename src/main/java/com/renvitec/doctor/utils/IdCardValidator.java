package com.renvitec.doctor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a resident ID number: 18 characters (17 digits and a check digit or X) or the older 15
 * digits, with a real birth date that is not in the future.
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    public static boolean isValid(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (idCard.matches("[1-9]\\d{16}[0-9Xx]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
            }
            return isBirthDate(idCard.substring(6, 14))
                    && Character.toUpperCase(idCard.charAt(17)) == CHECK_DIGITS.charAt(sum % 11);
        }
        if (idCard.matches("[1-9]\\d{14}")) {
            return isBirthDate("19" + idCard.substring(6, 12));
        }
        return false;
    }

    private static boolean isBirthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
