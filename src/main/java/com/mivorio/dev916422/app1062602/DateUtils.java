package com.mivorio.dev916422.app1062602;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's timestamps are UTC text that sorts and compares as text, e.g.
 * "2026-12-16 23:42:07.125". parse also reads feed dates: RFC 822 (RSS) and ISO 8601 (Atom).
 */
public final class DateUtils {
    private static final String STAMP = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String[] PATTERNS = {
            STAMP,
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm z",
            "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd",
    };

    public static String getCurrentTimestamp() {
        return format(new Date());
    }

    static String format(Date date) {
        return utc(STAMP).format(date);
    }

    /**
     * The date the text gives in any of the known forms, or null when none reads all of it.
     */
    public static Date parse(String text) {
        if (text == null)
            return null;
        text = text.trim();
        for (String pattern : PATTERNS) {
            final ParsePosition position = new ParsePosition(0);
            final Date date = utc(pattern).parse(text, position);
            if (date != null && position.getIndex() == text.length())
                return date;
        }
        return null;
    }

    /**
     * The date as said relative to now, e.g. "5 minutes ago".
     */
    public static String relative(Date date, Date now) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static SimpleDateFormat utc(String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
