/*
 * Draws each VideoFrame's ARGB pixels with an Android Canvas onto a Surface, either one it wraps
 * around a SurfaceTexture and owns or one the caller hands in. A single lock guards the surface,
 * the listener and the last frame's size and rotation. onFrame reads and updates these under the
 * lock, resizes the texture's buffer when the geometry changes, draws, and fires the listener's
 * callbacks after leaving the lock. After release clears the listener, onFrame returns without
 * touching frames until init sets one again.
 */
package org.lh2015.qrtc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Draws the frames given to onFrame onto a surface (a SurfaceTexture's, or a SurfaceView's given
 * by setSurface), rotated, scaled and optionally mirrored. Its events hear of every change of
 * frame size or rotation, and of the first frame drawn.
 */
public class SurfaceTextureRenderer implements VideoSink {
    private final String name;
    private final Object lock = new Object();
    private RendererCommon.RendererEvents rendererEvents;
    private Surface surface;
    /**
     * True only for a Surface made in surfaceCreated; releaseSurface releases just those and
     * leaves caller-owned surfaces to the caller.
     */
    private boolean ownsSurface;
    private SurfaceTexture surfaceTexture;
    private boolean mirror;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private boolean firstFrameRendered;
    /**
     * These start at zero, so the first frame of any real size counts as a change and reports its
     * resolution.
     */
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceTextureRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (lock) {
            this.rendererEvents = rendererEvents;
        }
    }

    public void surfaceCreated(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            releaseSurface();
            surface = new Surface(surfaceTexture);
            ownsSurface = true;
            this.surfaceTexture = surfaceTexture;
        }
    }

    /** Draws into a surface owned by the caller, or into none when null. */
    void setSurface(Surface surface) {
        synchronized (lock) {
            releaseSurface();
            this.surface = surface;
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    void setScaling(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /** Stops drawing and reporting; later frames are dropped. */
    public void release() {
        synchronized (lock) {
            releaseSurface();
            rendererEvents = null;
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events;
        boolean resized;
        boolean first = false;
        synchronized (lock) {
            events = rendererEvents;
            if (events == null) {
                return;
            }
            resized = frame.getWidth() != frameWidth || frame.getHeight() != frameHeight
                    || frame.getRotation() != frameRotation;
            frameWidth = frame.getWidth();
            frameHeight = frame.getHeight();
            frameRotation = frame.getRotation();
            // Rotated frames swap the buffer's sides: a 640x480 frame at 90 degrees gives a
            // 480x640 buffer, the upright shape draw shows.
            if (resized && surfaceTexture != null) {
                boolean turned = frameRotation % 180 != 0;
                surfaceTexture.setDefaultBufferSize(turned ? frameHeight : frameWidth,
                        turned ? frameWidth : frameHeight);
            }
            // A missing or invalid surface skips drawing, and such frames do not count as the
            // first one rendered.
            if (surface != null && surface.isValid()) {
                draw(frame);
                first = !firstFrameRendered;
                firstFrameRendered = true;
            }
        }
        // Callbacks run after the lock is released, on the listener read inside it, so a release
        // that lands in between still lets this frame's events through.
        if (resized) {
            events.onFrameResolutionChanged(frame.getWidth(), frame.getHeight(), frame.getRotation());
        }
        if (first) {
            events.onFirstFrameRendered();
        }
    }

    private void draw(VideoFrame frame) {
        // The whole canvas is locked and cleared to black, so a frame with missing or too short
        // pixel data posts a black picture.
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLACK);
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] argb = frame.getArgb();
        if (argb != null && w > 0 && h > 0 && argb.length >= w * h) {
            boolean turned = frame.getRotation() % 180 != 0;
            float sx = canvas.getWidth() / (float) (turned ? h : w);
            float sy = canvas.getHeight() / (float) (turned ? w : h);
            // Example: on a 1080x1920 canvas, a 640x480 frame at 90 degrees gives sx 1080/480 =
            // 2.25 and sy 1920/640 = 3, so fit is 2.25, fill 3, and balanced takes min(3,
            // 2.25*16/9 = 4) = 3.
            float fit = Math.min(sx, sy);
            float fill = Math.max(sx, sy);
            // Balanced fills, but keeps at least 9/16 of the frame in view.
            float scale = scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FIT ? fit
                    : scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL ? fill
                    : Math.min(fill, fit * 16 / 9);
            // Canvas operations reach the bitmap in reverse order: it is rotated about its centre,
            // scaled (negated on x to mirror), then moved to the canvas centre.
            canvas.translate(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.scale(mirror ? -scale : scale, scale);
            canvas.rotate(frame.getRotation());
            canvas.drawBitmap(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888),
                    -w / 2f, -h / 2f, null);
        }
        // Posting pairs with lockCanvas and happens even when nothing was drawn, so the surface is
        // not left locked.
        surface.unlockCanvasAndPost(canvas);
    }

    private void releaseSurface() {
        if (surface != null && ownsSurface) {
            surface.release();
        }
        surface = null;
        ownsSurface = false;
        surfaceTexture = null;
    }
}
