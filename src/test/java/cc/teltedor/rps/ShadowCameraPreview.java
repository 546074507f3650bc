package cc.teltedor.rps;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

/**
 * Test-side stand-in for the camera's preview at the texture view (robolectric.properties names
 * it, for the tests and the start): its surface is always there, and each frame is a plain colour
 * that the player "shows". Taking a frame lets a camera frame's time pass on the paused clock.
 */
@Implements(TextureView.class)
public class ShadowCameraPreview extends ShadowTextureView {
    public static final long FRAME_MILLIS = 40;
    public static final int FIST = 0xFFFF0000, PAPER = 0xFF00FF00, SCISSORS = 0xFF0000FF, UNKNOWN = 0xFF000000;
    /** The colour of the next frames. */
    public static volatile int shown = UNKNOWN;
    private SurfaceTexture surfaceTexture;

    @Implementation
    protected boolean isAvailable() {
        return true;
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
        return surfaceTexture;
    }

    @Implementation
    protected Bitmap getBitmap(int width, int height) {
        SystemClock.sleep(FRAME_MILLIS);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(shown);
        return frame;
    }
}
