/*
 * Hosts the Flutter UI as the app's main screen. It sets the static resource fields of ResFactory
 * before the engine starts, and it reports every key press and release to the FlutterMeetingPlugin
 * singleton. The key events are then still handled by the activity as usual.
 */
package org.lh2015.meeting_phone_store;

import android.os.Bundle;
import android.view.KeyEvent;

import io.flutter.embedding.android.FlutterActivity;

import org.lh2015.flutter.plugin.flutter_meeting.FlutterMeetingPlugin;
import org.lh2015.flutter.plugin.flutter_meeting.ResFactory;

public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Zero is never a valid resource ID, so these four backgrounds are left without an image.
        ResFactory.mBackgroundImage = 0;
        ResFactory.mNoSpeakerBackgroundImage = 0;
        ResFactory.mSpeakerBackgroundImage = 0;
        ResFactory.mSpeakerButMicrophoneMuteBackgroundImage = 0;
        ResFactory.mScreenContent = getString(R.string.screenCapturing);
        ResFactory.mScreenSmallIcon = R.mipmap.ic_launcher;
        ResFactory.mPhotographSoundId = R.raw.photograph;

        // The ResFactory fields are assigned before super.onCreate because that call starts the
        // Flutter engine, which may read them.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The plugin is told first, and the result of the superclass handler is returned, so
        // forwarding never marks the key as consumed.
        FlutterMeetingPlugin.instance().onKeyDown(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        FlutterMeetingPlugin.instance().onKeyUp(keyCode);
        return super.onKeyUp(keyCode, event);
    }
}
