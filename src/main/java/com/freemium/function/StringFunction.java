/*
 * Formats the current time as text, each call building its own SimpleDateFormat, which is not
 * thread-safe.
 */
package com.freemium.function;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StringFunction {

    public static String getGMTCurrentDateMMDDHHMMSS() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static String getCurrentDateYYYYMMDDHHMMSS() {
        // Uses the JVM's default zone, unlike the GMT method above.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
