/*
 * Launches the app through the console App and checks that MainActivity's start filled
 * ResFactory's static fields with the app's screen-share text, small icon and photograph sound
 * resource.
 */
package org.lh2015.meeting_phone_store;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.flutter.plugin.flutter_meeting.ResFactory;
import org.robolectric.RobolectricTestRunner;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startFillsResFactoryFromTheResources() {
        App.launch(null);
        assertEquals("Sharing your screen", ResFactory.mScreenContent);
        assertEquals(R.mipmap.ic_launcher, ResFactory.mScreenSmallIcon);
        assertEquals(R.raw.photograph, ResFactory.mPhotographSoundId);
    }
}
