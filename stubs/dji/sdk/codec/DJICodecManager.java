/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the video decoder, which here only counts what it is given (no renderer). */
package dji.sdk.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;

public class DJICodecManager {
    public long bytesDecoded = 0;

    /**
     * The stub ignores its arguments, while the real manager renders to the given surface.
     */
    public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
    }

    public void sendDataToDecoder(byte[] videoBuffer, int size) {
        bytesDecoded += size;
    }
}
