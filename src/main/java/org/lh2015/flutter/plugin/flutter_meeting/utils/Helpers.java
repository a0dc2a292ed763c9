package org.lh2015.flutter.plugin.flutter_meeting.utils;

/**
 * Dart integers arrive as Integer when they fit in 32 bits and as Long otherwise.
 */
public class Helpers {
    public static long toLong(Object value) {
        return ((Number) value).longValue();
    }
}
