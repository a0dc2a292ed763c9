// Stand-in for Flutter's FlutterRenderer (outside code): the texture registry. Each entry holds a
// real SurfaceTexture under an increasing id until it is released.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import java.util.HashMap;
import java.util.Map;

import io.flutter.view.TextureRegistry;

public class FlutterRenderer implements TextureRegistry {
    private final Map<Long, SurfaceTexture> textures = new HashMap<>();
    private long nextTextureId = 0;

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        final long id = nextTextureId++;
        final SurfaceTexture texture = new SurfaceTexture((int) id);
        textures.put(id, texture);
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                if (textures.remove(id) != null) {
                    texture.release();
                }
            }
        };
    }

    /** What Dart would show for a texture id; null once it is released. */
    public SurfaceTexture getTexture(long id) {
        return textures.get(id);
    }
}
