/*
 * Callback taking any number of untyped arguments, passed as varargs.
 */
package org.lh2015.flutter.plugin.flutter_meeting.utils;

public interface Callback {
    void invoke(Object... args);
}
