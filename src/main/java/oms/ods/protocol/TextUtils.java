/*
 * String and date helpers. They offer a null-tolerant comparison and a length-limited comparison
 * through WordsUtil. They also convert epoch milliseconds to and from the compact UTC form
 * yyyyMMdd'T'HHmmss'Z', or into local-time display strings.
 */
package oms.ods.protocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import oms.ods.pub.WordsUtil;

public class TextUtils {
    public static boolean equals(String str1, String str2) {
        // null and the empty string count as equal. Otherwise plain equals decides, so a non-empty
        // str1 against null or "" gives false.
        if (TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2))
            return false;
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2))
            return true;
        return str1.equals(str2);
    }

    public static boolean equalsWithLimit(String str1, String str2, int limit) {
        // Both sides are first cut to the limit, so strings that differ only past the limit
        // compare equal.
        return equals(getLimitedBody(str1, limit), getLimitedBody(str2, limit));
    }

    public static String getLimitedBody(String body, int limit) {
        // Text whose WordsUtil.getEncodingLength is over the limit is cut by WordsUtil.subByChar;
        // other text comes back unchanged.
        if (WordsUtil.getEncodingLength(body, null) > limit) {
            return WordsUtil.subByChar(body, null, limit);
        }
        return body;
    }

    public static boolean isEmpty(String str) {
        return (str == null || str.isEmpty());
    }

    public static long parseDate(String dateTime)
    {
        // The fields are read in UTC, as formatDate writes them; an unparsable value returns 0.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            Date date = dateFormat.parse(dateTime);
            
            return date.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return 0;
        }
        
    }

    public static String formatDate(long dateTimetMillis)
    {
        Date date = new Date(dateTimetMillis);
        // Each call builds its own formatter, so no formatter instance is shared between threads.
        // formatDate(0) gives "19700101T000000Z".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    // 将时间戳转化为dateTime格式（yyyy-MM-dd HH:mm:ss）
    public static String formatDateTime(long dateTimetMillis)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses the JVM default zone rather than UTC, so the same instant prints differently in
        // different zones.
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(new Date(dateTimetMillis));
    }
    
    // 将时间戳转化为date格式（yyyy-MM-dd）
    public static String formatToDate(long dateTimetMillis)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(new Date(dateTimetMillis));
    }
}
