/*
 * VideoWidget backed by an optional surface-texture viewer that is attached after construction. It
 * counts as a preview once a viewer is set, and reports that viewer's native window, or 0 when
 * there is none.
 */
package org.lh2015.meeting.conf.api;

import org.lh2015.qrtc.QRtcSurfaceTextureViewer;

public class SurfaceTextureVideoWidget extends VideoWidget {
    private QRtcSurfaceTextureViewer viewer;
    
    public SurfaceTextureVideoWidget(String account, int id) {
        super(account, id);
    }

    @Override
    public long getNativeWindow() {
        return this.viewer != null ? this.viewer.getNativeWindow() : 0;
    }

    public void dispose() {
        if (this.viewer != null) this.viewer.dispose();
    }

    public QRtcSurfaceTextureViewer getViewer() {
        return this.viewer;
    }

    public void setViewer(QRtcSurfaceTextureViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Always reports 0, so addPreviewer sends a 0x0 first show area for this widget. Nothing in
     * this class notifies observers of size changes.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public boolean isPreview() {
        return this.viewer != null;
    }
}
