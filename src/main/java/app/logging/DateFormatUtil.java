package app.logging;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates, versions and the small text helpers the app shares.
 */
public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    public static String format(Date date, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Null when the text is null or does not match the pattern.
     */
    public static Date parseDate(String text, String pattern, TimeZone timeZone) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            Logger.verboseWithException("parseDate", e);
            return null;
        }
    }

    public static Date parseDate(String text, String pattern) {
        return parseDate(text, pattern, null);
    }

    /**
     * The calendar in the given time zone, or null when the text does not parse.
     */
    public static Calendar parse(String text, String pattern, TimeZone timeZone) {
        Date date = parseDate(text, pattern, timeZone);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Null-safe equality of two texts; two nulls are equal.
     */
    public static boolean isEqual(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * Compares dotted versions part by part as numbers ("9.10.00" is newer than "9.9.0"); a missing
     * part counts as 0. Negative, zero or positive as a is older, the same or newer than b.
     */
    public static int compareVersion(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? AuUtils.parseIntOrDefault(left[i], 0) : 0;
            int r = i < right.length ? AuUtils.parseIntOrDefault(right[i], 0) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The bytes as text in the named charset (UTF-8 when it is missing or unknown); null for null.
     */
    public static String decode(byte[] bytes, String charset) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            Logger.verboseWithException("decode", e);
            return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * The items' texts with the separator between them; "null" for a null collection.
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
