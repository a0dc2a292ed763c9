/*
 * Feeds video to a caller-supplied SurfaceTexture through a VideoRenderer, which supplies the
 * native sink handle returned by getNativeWindow. Without a capture session, a
 * SurfaceTextureRenderer is built at once and is itself the sink. With one, an anonymous sink
 * holds no renderer at first and builds one of two targets on each setPreviewDisplay call. The
 * targets are a raw Surface on the texture, or a SurfaceTextureRenderer. dispose runs once: it
 * disposes the VideoRenderer, then releases whichever renderer or Surface exists.
 */
package org.lh2015.qrtc;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Draws video onto a caller-supplied SurfaceTexture. Normally an EGL renderer is built up front.
 * With hasCaptureSession, the sink below builds either a plain Surface or that renderer only when
 * setPreviewDisplay is called.
 */
public class QRtcSurfaceTextureViewer {
    /**
     * Set by the first dispose so that later calls do nothing.
     */
    private boolean disposed;
    /**
     * Only ever set in capture-session mode while preview is on; shared by the anonymous sink and
     * dispose.
     */
    private Surface surface;
    /**
     * Built here in normal mode, or created and released by setPreviewDisplay in capture-session
     * mode; read by onFrame, setMirror and dispose.
     */
    private SurfaceTextureRenderer surfaceTextureRenderer;
    private final VideoRenderer videoRenderer;

    public QRtcSurfaceTextureViewer(String name, SurfaceTexture surfaceTexture, EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, boolean hasCaptureSession) {
        this.disposed = false;
        this.surface = null;
        this.surfaceTextureRenderer = null;
        if (hasCaptureSession) {
            // The sink captures name, surfaceTexture, sharedContext and rendererEvents so
            // setPreviewDisplay(false) can build a renderer from them later.
            this.videoRenderer = new VideoRenderer(new VideoSink() {
                @Override
                public void onFrame(final VideoFrame videoFrame) {
                    // Frames that arrive before setPreviewDisplay(false), or while preview is on,
                    // are dropped because the renderer is null. The lock stops setPreviewDisplay
                    // releasing the renderer in the middle of a frame.
                    synchronized (locker) {
                        if (surfaceTextureRenderer != null) {
                            surfaceTextureRenderer.onFrame(videoFrame);
                        }
                    }
                }

                private final Object locker = new Object();

                // Preview mode exposes a plain Surface on the texture; otherwise frames are drawn by the EGL renderer.
                @Override
                public void setPreviewDisplay(final boolean preview) {
                    synchronized (locker) {
                        // Each branch clears the other target before creating its own, so at most
                        // one of the Surface and the renderer is non-null at any time.
                        if (preview) {
                            if (surfaceTextureRenderer != null) {
                                surfaceTextureRenderer.release();
                                surfaceTextureRenderer = null;
                            }
                            // Calling again with the same flag keeps the existing Surface.
                            if (surface == null) {
                                surface = new Surface(surfaceTexture);
                            }
                        } else {
                            if (surface != null) {
                                surface.release();
                                surface = null;
                            }
                            if (surfaceTextureRenderer == null) {
                                // init and surfaceCreated run in the same order as in the normal
                                // constructor path.
                                surfaceTextureRenderer = new SurfaceTextureRenderer(name);
                                surfaceTextureRenderer.init(sharedContext, rendererEvents);
                                surfaceTextureRenderer.surfaceCreated(surfaceTexture);
                            }
                        }
                    }
                }

                @Override
                public Surface getSurface() {
                    // This is null unless preview is currently on; it is read without taking the
                    // lock.
                    return surface;
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                    // Every size change also reports first-frame-rendered, then the new resolution
                    // with rotation 0; for example, 1280x720 gives onFirstFrameRendered and then
                    // (1280, 720, 0).
                    rendererEvents.onFirstFrameRendered();
                    rendererEvents.onFrameResolutionChanged(width, height, 0);
                }
            });
            // The return skips the eager renderer setup below, since videoRenderer is final and
            // already assigned.
            return;
        }
        // In normal mode the renderer that is built is the same object passed as the
        // VideoRenderer's sink.
        this.surfaceTextureRenderer = new SurfaceTextureRenderer(name);
        this.surfaceTextureRenderer.init(sharedContext, rendererEvents);
        this.surfaceTextureRenderer.surfaceCreated(surfaceTexture);
        this.videoRenderer = new VideoRenderer(this.surfaceTextureRenderer);
    }

    public void dispose() {
        if (!this.disposed) {
            // The VideoRenderer is disposed before the renderer or Surface it feeds is released.
            // The fields are not nulled afterwards; only the disposed flag prevents a second
            // release.
            this.videoRenderer.dispose();
            SurfaceTextureRenderer renderer = this.surfaceTextureRenderer;
            if (renderer != null) {
                renderer.release();
            }
            Surface currentSurface = this.surface;
            if (currentSurface != null) {
                currentSurface.release();
            }
            this.disposed = true;
        }
    }

    public long getNativeWindow() {
        return this.videoRenderer.getNativeSink();
    }

    public void setMirror(boolean mirror) {
        // In capture-session mode with preview on, or before the first setPreviewDisplay, there is
        // no renderer. The mirror value is then ignored and is not applied to a renderer built
        // later.
        SurfaceTextureRenderer renderer = this.surfaceTextureRenderer;
        if (renderer != null) {
            renderer.setMirror(mirror);
        }
    }
}
