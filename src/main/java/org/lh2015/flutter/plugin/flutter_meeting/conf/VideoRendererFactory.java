/*
 * Backs Flutter textures with native conference video: Dart calls over the VideoRendererFactory
 * method channel to create a texture-backed renderer, bind it to a participant's camera or to a
 * screen share, mirror, pause, unbind and dispose it. Each VideoRenderer owns a SurfaceTexture
 * entry, a QRtc viewer drawing into it and an event channel for that texture that reports first
 * frames and size or rotation changes back to Dart. Renderers are kept by texture id, the value
 * returned on creation and expected by every later call. A shared paused flag decides whether
 * newly bound sources are attached at once, and changing it detaches or reattaches the sources of
 * all renderers.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import android.util.LongSparseArray;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;

import org.chromium.base.ThreadUtils;
import org.lh2015.meeting.common.Initializer;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.SurfaceTextureVideoWidget;
import org.lh2015.qrtc.QRtcSurfaceTextureViewer;
import org.webrtc.RendererCommon;

public class VideoRendererFactory implements MethodChannel.MethodCallHandler
{
    private final MethodChannel mMethodChannel;

    FlutterPluginBinding mFlutterPluginBinding;

    /**
     * Set only by the "pause" channel call; bind requests pass it on so a source bound while
     * paused is prepared but not attached.
     */
    boolean mPaused;

    /**
     * Keyed by the int texture id from VideoRenderer.getId, the same number Dart receives from
     * createVideoRenderer.
     */
    private final LongSparseArray<VideoRenderer> mRenders = new LongSparseArray<>();

    /**
     * One Flutter texture plus its viewer. The guards in bind and bindScreenShare allow at most
     * one source at a time: either a camera widget or a screen share viewer.
     */
    public static class VideoRenderer
    {
        final TextureRegistry.SurfaceTextureEntry entry;
        final QRtcSurfaceTextureViewer viewer;
        final EventChannel channel;
        /**
         * A rotation of -1 makes the first reported rotation differ, so Dart always gets one
         * rotation event after each bind.
         */
        private int lastVideoRotation = -1;
        private int lastVideoWidth = 0;
        private int lastVideoHeight = 0;
        /**
         * Set when Dart starts listening and cleared on cancel; events raised while it is null are
         * dropped.
         */
        private EventChannel.EventSink mEvents;

        String screenSharer;

        /**
         * Zero means no screen share is bound; any other value is the viewer id needed to remove
         * and release it.
         */
        long screenSharePreviewId = 0;

        SurfaceTextureVideoWidget widget;

        public VideoRenderer(FlutterPluginBinding flutterPluginBinding)
        {
            entry = flutterPluginBinding.getTextureRegistry().createSurfaceTexture();
            viewer = Initializer.getInstance().getQRtcClient().createVideoViewer(entry.surfaceTexture(), "", new RendererCommon.RendererEvents()
            {
                @Override
                public void onFirstFrameRendered()
                {
                    // Renderer callbacks are posted to the UI thread, where Flutter event sinks
                    // are used, and mEvents is read there too.
                    ThreadUtils.runOnUiThread(() -> {
                        if (mEvents != null)
                        {
                            HashMap<String, Object> map = new HashMap();
                            map.put("event", "onFirstFrameRendered");
                            mEvents.success(map);
                        }
                    });
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation)
                {
                    ThreadUtils.runOnUiThread(() -> {
                        if (mEvents != null)
                        {
                            // Size and rotation are compared separately. Example: going from
                            // 640x480 at rotation 0 to 640x480 at rotation 90 sends only
                            // onFrameRotationChanged, while the first 1280x720 frame after a bind
                            // sends both events.
                            if (lastVideoWidth != videoWidth || lastVideoHeight != videoHeight)
                            {
                                HashMap<String, Object> map = new HashMap();
                                map.put("event", "onFrameResolutionChanged");
                                map.put("width", videoWidth);
                                map.put("height", videoHeight);
                                lastVideoWidth = videoWidth;
                                lastVideoHeight = videoHeight;
                                mEvents.success(map);
                            }
                            if (lastVideoRotation != rotation)
                            {
                                HashMap<String, Object> map = new HashMap();
                                map.put("event", "onFrameRotationChanged");
                                map.put("rotation", rotation);
                                lastVideoRotation = rotation;
                                mEvents.success(map);
                            }
                        }
                    });
                }
            });

            // The texture id is the channel suffix, so Dart subscribes to ".../Texture" followed
            // by the id it got from createVideoRenderer.
            channel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/Texture" + (int) entry.id());
            channel.setStreamHandler(new EventChannel.StreamHandler()
            {
                @Override
                public void onListen(Object arguments, EventChannel.EventSink eventSink)
                {
                    mEvents = eventSink;
                }

                @Override
                public void onCancel(Object arguments)
                {
                    mEvents = null;
                }
            });
        }

        /**
         * Does nothing while any source is bound, so callers must unbind first. When paused, the
         * widget is created and wired to the viewer but not added as a previewer; pause(false)
         * adds it later.
         */
        public void bind(String account, int deviceId, boolean mirror, boolean pause)
        {
            if (widget == null && screenSharePreviewId == 0)
            {
                widget = new SurfaceTextureVideoWidget(account, deviceId);
                widget.setViewer(viewer);
                if (!pause)
                {
                    ConfClient.getInstance().confVideo().addPreviewer(widget);
                }
                // Mirroring is applied only when a new binding is made; setMirror changes it
                // afterwards.
                viewer.setMirror(mirror);
            }
        }

        public void bindScreenShare(String account, boolean pause)
        {
            if (widget == null && screenSharePreviewId == 0)
            {
                screenSharer = account;
                // The screen share viewer draws into the same native window as the camera viewer,
                // so both kinds of source share one texture.
                screenSharePreviewId = ConfClient.getInstance().confBase().createSSViewer(account, viewer.getNativeWindow());
                if (!pause)
                {
                    ConfClient.getInstance().confScreenShare().addPreview(account, screenSharePreviewId);
                    // Render data is requested only when the preview is attached; pause(false)
                    // repeats this request on resume.
                    ConfClient.getInstance().confScreenShare().requestRenderData(account, 4000);
                }
            }
        }

        /**
         * Releases whichever single source is bound but keeps the texture, viewer and event
         * channel for reuse. Clearing mirroring and the last-seen size and rotation makes the next
         * binding report its frame size and rotation again.
         */
        public void unbind()
        {
            if (widget != null)
            {
                ConfClient.getInstance().confVideo().removePreviewer(widget);
                widget.setViewer(null);
                widget = null;
            }
            else if (screenSharePreviewId != 0)
            {
                ConfClient.getInstance().confScreenShare().removePreview(screenSharer, screenSharePreviewId);
                ConfClient.getInstance().confBase().releaseSSViewer(screenSharePreviewId);
                screenSharePreviewId = 0;
            }
            viewer.setMirror(false);
            lastVideoRotation = -1;
            lastVideoWidth = 0;
            lastVideoHeight = 0;
        }

        public void setMirror(boolean mirror)
        {
            viewer.setMirror(mirror);
        }

        /**
         * Only detaches or reattaches the source; the widget or screen share viewer id is kept, so
         * resuming reattaches the same source. It keeps no flag of its own, so the factory calls
         * it only when the shared pause state changes.
         */
        public void pause(boolean pause)
        {
            if (pause)
            {
                if (widget != null)
                {
                    ConfClient.getInstance().confVideo().removePreviewer(widget);
                }
                else if (screenSharePreviewId != 0)
                {
                    ConfClient.getInstance().confScreenShare().removePreview(screenSharer, screenSharePreviewId);
                }
            }
            else
            {
                if (widget != null)
                {
                    ConfClient.getInstance().confVideo().addPreviewer(widget);
                }
                else if (screenSharePreviewId != 0)
                {
                    ConfClient.getInstance().confScreenShare().addPreview(screenSharer, screenSharePreviewId);
                    ConfClient.getInstance().confScreenShare().requestRenderData(screenSharer, 4000);
                }
            }
        }

        /**
         * Unlike unbind, this checks both bindings. Sources are detached before the viewer is
         * disposed and the texture entry it draws into is released; the texture's event channel
         * is let go last.
         */
        public void dispose()
        {
            if (widget != null)
            {
                ConfClient.getInstance().confVideo().removePreviewer(widget);
                widget = null;
            }
            if (screenSharePreviewId != 0)
            {
                ConfClient.getInstance().confScreenShare().removePreview(screenSharer, screenSharePreviewId);
                ConfClient.getInstance().confBase().releaseSSViewer(screenSharePreviewId);
                screenSharePreviewId = 0;
            }
            viewer.dispose();
            entry.release();
            channel.setStreamHandler(null);
        }

        /**
         * The long entry id is narrowed to int; this value is both the map key and the event
         * channel suffix.
         */
        public int getId()
        {
            return (int) entry.id();
        }
    }

    public VideoRendererFactory(FlutterPluginBinding flutterPluginBinding)
    {
        mFlutterPluginBinding = flutterPluginBinding;

        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/VideoRendererFactory");
        // Routes every call on this channel to onMethodCall.
        mMethodChannel.setMethodCallHandler(this);
    }

    public void init()
    {

    }

    /**
     * Only detaches the channel handler; renderers are released by terminate.
     */
    public void dispose()
    {
        mMethodChannel.setMethodCallHandler(null);
    }

    /**
     * Reads mPaused but never changes it; the "pause" channel call is where the flag is updated.
     */
    public void pause(boolean pause)
    {
        if (pause)
        {
            if (!mPaused)
            {
                for (int i = 0; i < mRenders.size(); i++)
                {
                    VideoRenderer render = mRenders.valueAt(i);
                    render.pause(true);
                }
            }
        }
        else if (!mPaused)
        {
            for (int i = 0; i < mRenders.size(); i++)
            {
                VideoRenderer render = mRenders.valueAt(i);
                render.pause(false);
            }
        }
    }

    /**
     * Disposes every renderer and empties the map, after which Dart texture ids no longer resolve
     * and later calls for them are ignored.
     */
    public void terminate()
    {
        for (int i = 0; i < mRenders.size(); i++)
        {
            VideoRenderer render = mRenders.valueAt(i);
            render.dispose();
        }
        mRenders.clear();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result)
    {
        switch (call.method)
        {
            case "bindScreenShare":
            {
                int textureId = call.argument("textureId");
                String sharer = call.argument("sharer");
                // An unknown texture id is ignored, and the call still replies with success.
                VideoRenderer render = mRenders.get(textureId);
                if (render != null)
                {
                    // Passing mPaused means a share bound while paused is created but not attached
                    // until the pause ends.
                    render.bindScreenShare(sharer, mPaused);
                }
                result.success(null);
                break;
            }

            case "mirror":
            {
                int textureId = call.argument("textureId");
                boolean mirror = call.argument("mirror");
                VideoRenderer render = mRenders.get(textureId);
                if (render != null)
                {
                    render.setMirror(mirror);
                }
                result.success(null);
                break;
            }

            case "createVideoRenderer":
            {
                VideoRenderer render = new VideoRenderer(mFlutterPluginBinding);
                // Registered before the id is returned, so Dart can bind it immediately.
                mRenders.put(render.getId(), render);
                result.success(render.getId());
                break;
            }

            case "disposeVideoRenderer":
            {
                // This call and unbind send the bare texture id as their arguments instead of a
                // map.
                int textureId = (int) call.arguments;
                VideoRenderer render = mRenders.get(textureId);
                if (render != null)
                {
                    render.dispose();
                    // Removed only after dispose has released the native resources.
                    mRenders.remove(textureId);
                }
                result.success(null);
                break;
            }

            case "bindVideoDevice":
            {
                int textureId = call.argument("textureId");
                String account = call.argument("account");
                int deviceId = call.argument("deviceId");
                boolean mirror = call.argument("mirror");
                VideoRenderer render = mRenders.get(textureId);
                if (render != null)
                {
                    render.bind(account, deviceId, mirror, mPaused);
                }
                result.success(null);
                break;
            }

            case "unbind":
            {
                int textureId = (int) call.arguments;
                VideoRenderer render = mRenders.get(textureId);
                if (render != null)
                {
                    render.unbind();
                }
                result.success(null);
                break;
            }

            case "pause":

                boolean pause = (boolean) call.arguments;
                // Acting only on a change keeps repeated pause(true) calls from removing previews
                // twice or adding them twice on resume.
                if (pause != mPaused)
                {
                    mPaused = pause;
                    for (int i = 0; i < mRenders.size(); i++)
                    {
                        VideoRenderer pausedRender = mRenders.valueAt(i);
                        pausedRender.pause(mPaused);
                    }
                }
                result.success(null);
                break;

            default:
                break;
        }
    }
}
