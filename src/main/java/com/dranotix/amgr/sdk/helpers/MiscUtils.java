/*
 * Holds a log tag helper and a Gson deserializer that turns JSON numbers or ISO-8601 text into
 * Date. The deserializer matches the text with one regex and rebuilds it into a fixed layout. It
 * then picks a matching SimpleDateFormat pattern and time zone and parses strictly.
 */
package com.dranotix.amgr.sdk.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MiscUtils {

    private static final int MAX_LOG_TAG_LENGTH = 23;

    private MiscUtils() {
    }

    public static String makeLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        // Class names over 23 characters are cut, so a 30-character name keeps its first 23;
        // shorter names pass unchanged.
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            tag = tag.substring(0, MAX_LOG_TAG_LENGTH);
        }
        return tag;
    }

    /**
     * Reads ISO-8601 dates: "2016-09-10", "2016-09-10T19:30", "2016-09-10T19:30:00",
     * "2016-09-10T19:30:00.123", each optionally followed by "Z", "+hh", "+hhmm" or "+hh:mm".
     * Values without a zone are taken as local time. Null and empty values give null.
     */
    public static class JsonIsoDateDeSerializer implements JsonDeserializer<Date> {

        /**
         * Groups 1 to 3 are the date, 4 and 5 hour and minute, 6 seconds, 7 fraction digits, and 8
         * the zone. Time may follow T or a space, the fraction may follow a dot or a comma, and
         * whitespace may come before the zone.
         */
        private static final Pattern ISO_PATTERN = Pattern.compile(
                "(\\d{4})-(\\d{2})-(\\d{2})" +
                "(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?" +
                "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

        public JsonIsoDateDeSerializer() {
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            if (!json.isJsonPrimitive()) {
                throw new JsonParseException("Not a date: " + json);
            }
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            // Numbers are taken as milliseconds since the epoch, so 0 gives 1970-01-01T00:00Z.
            if (primitive.isNumber()) {
                return new Date(primitive.getAsLong());
            }
            // Other primitives, such as booleans, go through as text, fail the regex and end as a
            // JsonParseException.
            String value = primitive.getAsString().trim();
            if (value.length() == 0) {
                return null;
            }
            try {
                return parseIsoDate(value);
            } catch (ParseException e) {
                throw new JsonParseException("Not an ISO-8601 date: " + value, e);
            }
        }

        static Date parseIsoDate(String value) throws ParseException {
            Matcher m = ISO_PATTERN.matcher(value);
            if (!m.matches()) {
                throw new ParseException(value, 0);
            }

            StringBuilder text = new StringBuilder();
            StringBuilder format = new StringBuilder();
            text.append(m.group(1)).append('-').append(m.group(2)).append('-').append(m.group(3));
            format.append("yyyy-MM-dd");

            String hour = m.group(4);
            if (hour != null) {
                String second = m.group(6) != null ? m.group(6) : "00";
                String millis = m.group(7) != null ? m.group(7) : "0";
                // The fraction is padded or cut to exactly three digits: 5 becomes 500, 12 becomes
                // 120, 123456 becomes 123.
                millis = (millis + "00").substring(0, 3);
                // The text is always rebuilt with T, a dot and full seconds, so one pattern fits
                // whatever separators the input used.
                text.append('T').append(hour).append(':').append(m.group(5)).append(':').append(second).append('.').append(millis);
                format.append("'T'HH:mm:ss.SSS");
            }

            SimpleDateFormat df = new SimpleDateFormat(format.toString(), Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            df.setLenient(false);

            String zone = m.group(8);
            if (zone != null) {
                if (zone.equals("Z")) {
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                } else {
                    // Offsets are normalised to hhmm and then turned into a GMT zone id: +05
                    // becomes GMT+05:00 and -0330 becomes GMT-03:30. With no zone, the formatter
                    // keeps the default zone.
                    String digits = zone.substring(1).replace(":", "");
                    if (digits.length() == 2) {
                        digits += "00";
                    }
                    df.setTimeZone(TimeZone.getTimeZone("GMT" + zone.charAt(0) + digits.substring(0, 2) + ":" + digits.substring(2)));
                }
            }

            ParsePosition position = new ParsePosition(0);
            Date date = df.parse(text.toString(), position);
            // Requires the whole rebuilt text to be consumed.
            if (date == null || position.getIndex() != text.length()) {
                throw new ParseException(value, position.getErrorIndex());
            }
            return date;
        }
    }
}
