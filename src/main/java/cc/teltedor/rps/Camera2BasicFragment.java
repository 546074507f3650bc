/*
 * A fragment that shows the camera preview under the player's score, move and colour, and feeds
 * the preview to an image classifier in a loop. onStart builds the classifier and onResume starts
 * a background thread and opens the camera, either at once or when the preview surface appears.
 * When the device opens, startPreview starts a repeating preview request and posts the first
 * classifyFrame. Each classifyFrame takes a bitmap, classifies it on the background thread and
 * passes the results to handOn on the UI thread. handOn reports them and posts the next frame
 * while classifying stays true. onPause clears that flag, closes the session and device, and stops
 * the thread, and onStop closes the classifier.
 */
package cc.teltedor.rps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The player's side: the camera preview, with the player's score, move and colour over it as Bot
 * shows them for the bot. Each preview frame is taken as a 160x160 bitmap and classified on a
 * background thread; the results go to the listener on the UI thread, and the next frame is taken
 * once they are handed on.
 */
public class Camera2BasicFragment extends Bot {
    private static final String TAG = "Camera2BasicFragment";
    /**
     * The camera fills a 640x480 buffer, while classification works on a FRAME_SIZE square that
     * getBitmap scales from the whole view.
     */
    private static final int PREVIEW_WIDTH = 640, PREVIEW_HEIGHT = 480, FRAME_SIZE = 160;
    /**
     * Read when the fragment starts, so the activity sets it after the layout is inflated.
     */
    public Boolean useNnapi = false;
    /**
     * Stays null until setListener is called, and handOn then skips the reports but keeps the loop
     * going.
     */
    private Listener listener;
    private AutoFitTextureView textureView;
    private TextView messageView;
    private View moveView;
    /**
     * Exists only between onStart and onStop.
     */
    private ImageClassifier classifier;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private HandlerThread backgroundThread;
    /**
     * Both are created in each onResume and set to null in onPause; camera callbacks and
     * classification run on this thread.
     */
    private Handler backgroundHandler;
    /**
     * Written on the background thread in onConfigured and on the UI thread in onPause, and read
     * by handOn on the UI thread, so it is volatile; it decides whether another frame is posted.
     */
    private volatile boolean classifying = false;

    /**
     * Both methods are called on the UI thread, onProcessTime first and then onRecognized, once
     * per classified frame.
     */
    public interface Listener {
        void onRecognized(List<RecognitionTypes.Recognition> results);

        void onProcessTime(long processTime);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Installed only when onResume finds no surface yet; it opens the camera once the surface
     * exists.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * Runs on backgroundHandler, because that handler is passed to openCamera.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // Clearing the field means onPause does not close the device again, and a pending
            // onConfigured sees null and returns.
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * Like Bot's setters, these may be called off the UI thread and do nothing once detached.
     */
    private void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        // getActivity() is null once the fragment is detached, and the action is then dropped.
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public void setMessage(String message) {
        runOnUiThread(() -> messageView.setText(message));
    }

    public void setMessageVisible(Boolean visible) {
        runOnUiThread(() -> messageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * A guide is a hint, not a result: the move shows faded until guide mode ends.
     */
    public void setGuideMode(Boolean guide) {
        runOnUiThread(() -> moveView.setAlpha(guide ? 0.5f : 1f));
    }

    /**
     * The preview brightens while the player's move is being sampled.
     */
    public void setSampling(Boolean sampling) {
        runOnUiThread(() -> textureView.setAlpha(sampling ? 1f : 0.8f));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.camera, container, false);
        // the player's score, move and colour are Bot's views, laid between the preview and the message
        View playerSide = super.onCreateView(inflater, view, savedInstanceState);
        // The timer belongs to the bot's side only, so it is hidden on the copy used for the
        // player.
        playerSide.findViewById(R.id.BotTimer).setVisibility(View.GONE);
        backgroundView.setAlpha(0.5f);
        // At index 1 the player's side draws over child 0 and under the children after it.
        view.addView(playerSide, 1);
        textureView = view.findViewById(R.id.texture);
        // 0.8 is the value setSampling(false) sets, so the preview starts in its not-sampling
        // state.
        textureView.setAlpha(0.8f);
        messageView = view.findViewById(R.id.PlayerMSG);
        moveView = playerSide.findViewById(R.id.BotMove);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Built on every start with the value useNnapi holds at that moment. A model that
            // can't be read turns into an unchecked exception, which fails the start.
            classifier = new ImageClassifier(getActivity(), useNnapi);
        } catch (IOException e) {
            throw new IllegalStateException("The model can't be read", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // A surface kept from before a pause will not fire onSurfaceTextureAvailable again, so the
        // camera is opened directly.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // Cleared first, so a handOn already queued on the UI thread does not post to the thread
        // that is being stopped.
        classifying = false;
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        // quitSafely runs the messages already due and drops delayed ones, such as a 30 ms retry.
        // The join then blocks until any classifyFrame in progress ends, so no classification is
        // still running when onStop closes the classifier.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared.
            Thread.currentThread().interrupt();
        }
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        // Safe to close here because onPause has already ended the frame loop.
        classifier.close();
        classifier = null;
        super.onStop();
    }

    /**
     * Opens the front camera, or the first one where there is no front camera.
     */
    private void openCamera() {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // The first id is taken, and then any front-facing id replaces it. For example,
                // with "0" facing back and "1" facing front the result is "1"; with only "0",
                // whose facing is null, the result is "0".
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    cameraId = id;
                }
            }
            // Only reached when getCameraIdList is empty.
            if (cameraId == null) {
                Log.e(TAG, "No camera");
                return;
            }
            // the preview is shown upright, so its width and height swap
            textureView.setAspectRatio(PREVIEW_HEIGHT, PREVIEW_WIDTH);
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "The camera can't be opened", e);
        }
    }

    private void startPreview() {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        texture.setDefaultBufferSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        Surface surface = new Surface(texture);
        try {
            // The builder is kept and built in onConfigured, once the session exists.
            CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed by onPause, a disconnect or an error before
                    // the session was configured.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        // No capture callback is given, so frames reach only the preview surface,
                        // where classifyFrame reads them.
                        session.setRepeatingRequest(request.build(), null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "The preview can't start", e);
                        return;
                    }
                    // Set before the single initial post, so the loop starts once and then runs
                    // from handOn.
                    classifying = true;
                    backgroundHandler.post(Camera2BasicFragment.this::classifyFrame);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "The preview can't be configured");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "The preview can't start", e);
        }
    }

    /**
     * Runs on the background thread; the time reported covers taking the frame and classifying it.
     */
    private void classifyFrame() {
        long startTime = SystemClock.uptimeMillis();
        Bitmap frame = textureView.getBitmap(FRAME_SIZE, FRAME_SIZE);
        if (frame == null) {
            // no frame has reached the preview yet
            backgroundHandler.postDelayed(this::classifyFrame, 30);
            return;
        }
        List<RecognitionTypes.Recognition> results = classifier.recognizeImage(frame);
        long processTime = SystemClock.uptimeMillis() - startTime;
        // The next frame is requested only from handOn, so at most one frame is being classified
        // at a time.
        runOnUiThread(() -> handOn(results, processTime));
    }

    private void handOn(List<RecognitionTypes.Recognition> results, long processTime) {
        if (listener != null) {
            listener.onProcessTime(processTime);
            listener.onRecognized(results);
        }
        // False after onPause, which ends the loop.
        if (classifying) {
            backgroundHandler.post(this::classifyFrame);
        }
    }
}
