package cc.teltedor.rps;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

import java.util.concurrent.Semaphore;

/**
 * Test-side stand-in for the camera's preview at the texture view (robolectric.properties names
 * it, for the tests and the start): its surface is always there, and each frame is a plain colour
 * that the player "shows". Taking a frame lets a camera frame's time pass on the paused clock.
 * Once a test steps the frames, each frame waits until the test lets it through.
 */
@Implements(TextureView.class)
public class ShadowCameraPreview extends ShadowTextureView {
    public static final long FRAME_MILLIS = 40;
    /** How long taking a frame takes. */
    public static volatile long frameMillis = FRAME_MILLIS;
    public static final int FIST = 0xFFFF0000, PAPER = 0xFF00FF00, SCISSORS = 0xFF0000FF, UNKNOWN = 0xFF000000;
    /** The colour of the next frames. */
    public static volatile int shown = UNKNOWN;
    /**
     * No permits at first; it is only waited on once a test steps.
     */
    private static final Semaphore frames = new Semaphore(0);
    private static volatile boolean stepped = false;
    private SurfaceTexture surfaceTexture;

    /** Lets the next frame through, unless one is already waiting to be taken. */
    public static void step() {
        stepped = true;
        // Never more than one permit: two steps before a frame let one frame through, not two.
        if (frames.availablePermits() == 0) frames.release();
    }

    /** Frames flow freely again, so that a paused camera's thread can end. */
    public static void free() {
        stepped = false;
        // Wakes any frame already waiting; later frames skip the semaphore since stepped is false.
        frames.release(1_000_000);
    }

    public static void reset() {
        stepped = false;
        // Leftover permits from step or free would let the next test's first stepped frame through
        // unasked.
        frames.drainPermits();
        shown = UNKNOWN;
        frameMillis = FRAME_MILLIS;
    }

    @Implementation
    protected boolean isAvailable() {
        return true;
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        // Made once per view, so callers always get the same texture.
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
        return surfaceTexture;
    }

    @Implementation
    protected Bitmap getBitmap(int width, int height) {
        if (stepped) frames.acquireUninterruptibly();
        SystemClock.sleep(frameMillis);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(shown);
        return frame;
    }
}
