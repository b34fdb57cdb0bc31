/*
 * A TextView that remembers the string a caller passed in, while showing a masked form of it when
 * secrecy is requested. setSecretText runs the text through isMatchingPattern first and then
 * through the ID-card check, and rewrites the text only when one of them passes and secret is
 * true. The ID-card check works on 18-character numbers. A 15-character number is first rebuilt
 * into 18 characters by upgradeIdCard, which inserts a four-digit year and appends a computed
 * check character. For an 18-character number, the first 17 characters become digits, are weighted
 * by the weights field, summed, and the sum modulo 11 is mapped to the expected final character.
 * getText is overridden so readers get the raw string back, not the masked display.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 可隐藏敏感信息的 TextView，getText 返回设置时的原始文本
 */
public class SecretTextView extends TextView {

    /**
     * Unmasked text from the last setSecretText call. It stays null until that method is first
     * called, so getText falls back to whatever TextView holds.
     */
    private String rawText;

    public SecretTextView(Context context) {
        super(context);
    }

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecretTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * rawText is stored before any masking, so getText returns the caller's value even though a
     * rewritten string is displayed. Non-empty text that passes neither check, or any text when
     * secret is false, is shown unchanged.
     */
    public void setSecretText(String text, boolean secret) {
        rawText = text;
        if (!TextUtils.isEmpty(text)) {
            // The pattern check takes precedence: isValidIdCard is consulted only when
            // isMatchingPattern fails.
            if (isMatchingPattern(text) && secret) {
                text = text.replaceAll("", "");
            } else if (isValidIdCard(text) && secret) {
                // A 15-character card passes validation through its upgraded 18-character form,
                // but the text rewritten here is still the original 15 characters, so the length
                // picks which replacement applies.
                if (text.length() == 18) {
                    text = text.replaceAll("", "");
                } else {
                    text = text.replaceAll("", "");
                }
            }
        } else {
            // Null or empty input is displayed as an empty string, while rawText keeps the value
            // exactly as given.
            text = "";
        }
        setText(text);
    }

    @Override
    public CharSequence getText() {
        // Reports the unmasked string whenever setSecretText has been used.
        return rawText == null ? super.getText() : rawText;
    }

    public static boolean isMatchingPattern(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.matches("");
    }

    /**
     * 15-character input is converted first. upgradeIdCard returns null when it cannot convert,
     * and the null check turns that into false. Every other length goes straight to
     * isValidIdCard18, which rejects anything that is not 18 long.
     */
    public boolean isValidIdCard(String idCard) {
        if (idCard.length() == 15) { //代表的是15位旧版身份证，先升级为18位
            idCard = upgradeIdCard(idCard);
        }
        return idCard != null && isValidIdCard18(idCard);
    }

    //身份证号码验证
    protected String[][] regionTable = {
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
    };
    /**
     * Two-character province prefixes that isValidIdCard15 compares, one by one, with the first
     * two characters of a 15-character card.
     */
    private String[] areaCodes = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", ""
    };

    /**
     * Multipliers paired index by index with the card digits in weightedSum. A digit array of a
     * different length yields a sum of 0.
     */
    private int[] weights = {};
    //verify digit
    private String[] checkChars = {"", "", "", "", "", "",
            "", "", "", "", ""};

    /**
     * The prefix must pass isNonEmptyMatch before toDigits runs, since toDigits throws on any
     * non-digit character. The check code is compared ignoring case, so a final letter matches in
     * either case.
     */
    public boolean isValidIdCard18(String idcard) {
        if (idcard.length() != 18) return false;
        String cardPrefix = idcard.substring(0, 17);
        String verifyDigit = idcard.substring(17, 18);
        char[] ch;
        String checkCode;

        if (isNonEmptyMatch(cardPrefix)) {
            ch = cardPrefix.toCharArray();
            if (null != ch) {
                //加权
                checkCode = getCheckCode(weightedSum(toDigits(ch)));
                if (null != checkCode) {
                    if (!verifyDigit.equalsIgnoreCase(checkCode)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A standalone check: isValidIdCard never calls it. Characters 0–1 are read as the province
     * and characters 6–11 as a two-digit year, month and day.
     */
    public boolean isValidIdCard15(String idcard) {
        if (idcard.length() != 15) {
            return false;
        }//身份证必须是15位
        if (isNonEmptyMatch(idcard)) { //身份证的省籍+生日校验
            String idProvince = idcard.substring(0, 2);
            String idBirthday = idcard.substring(6, 12);
            // Example: if characters 6–11 are 850230, the parts are year 85, month 2 and day 30.
            // The February branch below then allows at most 29, so the card is rejected.
            int idYear = Integer.parseInt(idcard.substring(6, 8));
            int idMonth = Integer.parseInt(idcard.substring(8, 10));
            int idDate = Integer.parseInt(idcard.substring(10, 12));
            //检查省籍
            boolean isValidIdProvince = false;
            for (String areaCode : areaCodes) {
                if (areaCode.equals(idProvince)) {
                    isValidIdProvince = true;
                    break;
                }
            }
            if (!isValidIdProvince) return false;
            //校验生日，利用Date的格式规则来校验
            SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
            Date birthday = null;
            try {
                birthday = format.parse(idBirthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (birthday != null) {
                Date dateNow = new Date();
                // A birthday that parses but lies after the current moment is rejected.
                if (dateNow.before(birthday)) return false;
            } else return false;
            //校验生日的日期范围

            GregorianCalendar calendar = new GregorianCalendar();
            // Two-digit years below 50 that exceed the current year's last two digits are
            // rejected. With a current suffix of 24, year 30 fails, while 10 and 85 pass.
            String yearSuffix = String.valueOf(calendar.get(Calendar.YEAR)).substring(2);//得到当前的年份的后两位
            int idNowYear = Integer.parseInt(yearSuffix);
            if (idYear < 50 && idYear > idNowYear) return false;
            if (!(idMonth >= 1 && idMonth <= 12)) return false;
            //判断2月是28还是29
            calendar.setTime(birthday);
            boolean validDay = false;
            switch (idMonth) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    validDay = 1 <= idDate && idDate <= 31;
                    break;
                case 2:
                    if (calendar.isLeapYear(calendar.get(Calendar.YEAR)))
                        validDay = 1 <= idDate && idDate <= 29;
                    else validDay = 1 <= idDate && idDate <= 28;
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    validDay = 1 <= idDate && idDate <= 30;
                    break;
                default:
                    validDay = false;
            }
            if (!validDay) return false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds 6 + 4 + 7 = 17 characters: the first six, the four-digit year, and everything from
     * index 8 on. It then appends the check character to reach 18. It returns null when the length
     * is wrong, when isNonEmptyMatch fails, or when no check code results.
     */
    public String upgradeIdCard(String idcard) {
        if (idcard.length() != 15) {
            return null;
        }//身份证必须是15位
        if (isNonEmptyMatch(idcard)) {
            String idBirthday = idcard.substring(6, 12);
            Date birthday = null;
            try {
                SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
                birthday = format.parse(idBirthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);
            // The four-digit year is taken from the Calendar after parsing, so the parser decides
            // the century, not the 50 cutoff used in isValidIdCard15.
            String newIdcard = idcard.substring(0, 6) + String.valueOf(calendar.get(Calendar.YEAR)) + idcard.substring(8);
            char[] ch;
            String checkCode;
            ch = newIdcard.toCharArray();
            if (null != ch) {
                //加权
                checkCode = getCheckCode(weightedSum(toDigits(ch)));
                if (null != checkCode) {
                    newIdcard += checkCode;
                } else return null;
            }
            return newIdcard;
        }
        return null;
    }


    public boolean matchesFirstFormat(String x) {
        String regex = "";
        return !TextUtils.isEmpty(x) && Pattern.matches(regex, x);
    }

    public boolean matchesSecondFormat(String x) {//不包含空字符串
        String regex = "";
        return !TextUtils.isEmpty(x) && Pattern.matches(regex, x);
    }

    /**
     * Unlike its neighbours, this has no empty-input guard, so only the regex decides the result.
     */
    public boolean matchesPattern(String x) {
        String regex = "";
        return Pattern.matches(regex, x);
    }

    /**
     * Gatekeeper used by both card validators and by upgradeIdCard before any character-to-digit
     * conversion.
     */
    public boolean isNonEmptyMatch(String x) {
        return !TextUtils.isEmpty(x) && x.matches("");
    }

    /**
     * Adds digits[i] × weights[i] for each index. Example: digits {3,5} with weights {2,4} give
     * 3×2 + 5×4 = 26.
     */
    public int weightedSum(int[] digits) {
        int sum = 0;
        if (weights.length != digits.length) {
            return 0;
        }
        for (int i = 0; i < digits.length; i++) {
            for (int j = 0; j < weights.length; j++) {
                if (i == j) sum = sum + digits[i] * weights[j];
            }
        }
        return sum;
    }

    /**
     * Only the remainder matters: a sum of 26 gives 26 % 11 = 4, which selects case 4. The default
     * branch returns null, and it is reached only for a negative sum, because Java's % keeps the
     * sign.
     */
    public String getCheckCode(int idNumber) {
        String theRCode;
        switch (idNumber % 11)
        {
            case 0: theRCode= ""; break;
            case 1: theRCode= ""; break;
            case 2: theRCode= ""; break;
            case 3: theRCode= ""; break;
            case 4: theRCode= ""; break;
            case 5: theRCode= ""; break;
            case 6: theRCode= ""; break;
            case 7: theRCode= ""; break;
            case 8: theRCode= ""; break;
            case 9: theRCode= ""; break;
            case 10: theRCode= ""; break;
            default: theRCode=null; break;
        }
        return theRCode;
    }

    /**
     * Each character is parsed on its own, so a letter anywhere throws NumberFormatException.
     * Callers run isNonEmptyMatch on their input beforehand.
     */
    public int[] toDigits(char[] ch) throws NumberFormatException {
        int i = 0;
        int[] digits = new int[ch.length];
        for (char aCh : ch) {
            digits[i] = Integer.parseInt(String.valueOf(aCh));
            i++;
        }
        return digits;
    }
}
