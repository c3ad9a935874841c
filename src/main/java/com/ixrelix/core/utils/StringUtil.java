package com.ixrelix.core.utils;

import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串、日期和数字的格式
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 输入框的文字是否为空 */
    public static boolean isEmpty(TextView view) {
        // Only a null view, null text or zero-length text counts as empty, so a field holding only
        // spaces is not empty.
        return view == null || view.getText() == null || isEmpty(view.getText().toString());
    }

    /** yyyy-MM-dd */
    public static String getCalendar2Day(Calendar c) {
        return format("yyyy-MM-dd", c);
    }

    /** yyyy年MM月dd日 */
    public static String getCalendar2DayZh(Calendar c) {
        return format("yyyy年MM月dd日", c);
    }

    private static String format(String pattern, Calendar c) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. The calendar's own time zone is applied so the printed day matches the
        // calendar's fields, not the device zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** 当前时间戳（秒） */
    public static long getCurrentTimestamp() {
        // Integer division drops the milliseconds, so 12345 ms becomes 12 s.
        return System.currentTimeMillis() / 1000;
    }

    /** 四舍五入保留 scale 位小数 */
    public static String getNumberStr(float v, int scale) {
        // Building the BigDecimal from String.valueOf keeps the float's short decimal text, so
        // 1.005f at scale 2 rounds half up to "1.01". toPlainString prints the result without an
        // exponent.
        return new BigDecimal(String.valueOf(v)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static float getNumberFloat(float v, int scale) {
        return Float.parseFloat(getNumberStr(v, scale));
    }

    /** 是否全是数字 */
    public static boolean isAllNumber(String str) {
        // An empty string fails because + needs at least one digit, and only ASCII 0-9 pass.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * 把 \\uXXXX 转成字符；JSON 里的引号、反斜杠和控制字符保持转义
     */
    public static String convert(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            // Any character other than a backslash, and a backslash that is the last character, is
            // copied unchanged.
            if (c != '\\' || i + 1 == str.length()) {
                sb.append(c);
                i++;
                continue;
            }
            if (str.charAt(i + 1) == 'u' && i + 6 <= str.length()) {
                try {
                    char u = (char) Integer.parseInt(str.substring(i + 2, i + 6), 16);
                    if (u >= 0x20 && u != '"' && u != '\\') {
                        sb.append(u);
                        i += 6;
                        continue;
                    }
                } catch (NumberFormatException e) {
                    // 不是 \\uXXXX，原样保留
                }
            }
            sb.append(c).append(str.charAt(i + 1));
            i += 2;
        }
        return sb.toString();
    }
}
