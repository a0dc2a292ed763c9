package org.lh2015.flutter.plugin.flutter_meeting;

/**
 * Empty marker class.
 */
public final class ReservedMarkerC {
}
