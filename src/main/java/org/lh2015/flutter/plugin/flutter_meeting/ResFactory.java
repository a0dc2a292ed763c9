/*
 * Static holders for notification and background resources that the screen-capture service reads
 * when it builds its foreground notification.
 */
package org.lh2015.flutter.plugin.flutter_meeting;

public class ResFactory {

    public static int mScreenSmallIcon = 0;
    public static String mScreenContent = "";
    public static int mBackgroundImage = 0;
    public static int mNoSpeakerBackgroundImage = 0;
    public static int mSpeakerButMicrophoneMuteBackgroundImage = 0;
    public static int mSpeakerBackgroundImage = 0;
    public static int mPhotographSoundId = 0;

}
