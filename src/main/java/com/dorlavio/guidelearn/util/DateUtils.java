package com.dorlavio.guidelearn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /**
     * The date header of a history row, for example "2017-05-12 08:30:00" gives "2017年5月12日";
     * a time that does not parse is shown as it is.
     */
    public static String formatMonth(String time) {
        try {
            // Both formats use Locale.CHINA, so the result does not depend on the device locale. A
            // new SimpleDateFormat is made per call because instances are not thread-safe.
            return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
