package org.lh2015.qrtc;

import java.util.concurrent.ExecutorService;

/**
 * Records microphone input to a file on the executor. Nothing feeds it samples (the audio device
 * module is built without a samples callback), so no file is opened and stop has nothing to close.
 */
public class RecordedAudioToFileController {
    private final ExecutorService executor;

    public RecordedAudioToFileController(ExecutorService executor) {
        this.executor = executor;
    }

    public void stop() {
    }
}
