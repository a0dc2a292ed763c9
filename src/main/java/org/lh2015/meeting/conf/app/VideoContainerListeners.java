/*
 * Two static methods take an OnVideoContainerListener and a root VideoContainer, the second also
 * an index; neither body contains any statement.
 */
package org.lh2015.meeting.conf.app;

public final class VideoContainerListeners {
    public static void attachListener(VideoContainer.OnVideoContainerListener listener,
                                      VideoContainer root) {
    }
    public static void attachListenerAt(VideoContainer.OnVideoContainerListener listener,
                                      VideoContainer root, int index) {

    }
}
