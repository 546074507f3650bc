package cc.teltedor.rps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every test starts from: sounds that play (and are recorded), a camera, the camera
 * permission, and the helpers that play a game through camera frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Application app;
    protected SharedPreferences prefs;
    /**
     * Every data source a player prepares is recorded, repeats included.
     */
    protected final List<DataSource> sounds = Collections.synchronizedList(new ArrayList<>());
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            // Each sound lasts 100 ms and prepares with no delay.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Without this permission openCamera logs a SecurityException and no frames arrive.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // Its settings are static, so they are reset between tests.
        ShadowCameraPreview.reset();
        // view animations run as on a device, without moving the paused clock on by their length
        ShadowView.setUseRealViewAnimations(true);
        // Purchases fail unless a test pays.
        InAppBilling.setPaidForTest(false);
    }

    /** Stops the camera threads of the games that a test started. */
    @After
    public void closeGames() {
        ShadowCameraPreview.free();
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    protected boolean played(int soundId) {
        // Raw sounds are matched by their resource URI under the app's package.
        return sounds.contains(DataSource.toDataSource("android.resource://cc.teltedor.rps/" + soundId));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets camera frames through one by one, running the main looper, until done holds. */
    protected static void runUntil(BooleanSupplier done) {
        // One minute of real time, not looper time.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowCameraPreview.step();
            // Each frame's results reach the game through the main looper, so it runs after every
            // step.
            idle();
        }
    }

    protected GameActivity startGame(Intent intent) {
        // setup creates, starts and resumes the game; it is recorded so closeGames can tear it
        // down.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected GameActivity startGame(boolean ai, int rounds) {
        return startGame(new Intent(app, GameActivity.class).putExtra("mode", ai).putExtra("rounds", rounds));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of that type in the tree, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            T found = find(group.getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    protected static String round(GameActivity game) {
        return text(game.findViewById(android.R.id.content), R.id.Round);
    }

    protected static String botTimer(GameActivity game) {
        return text(game.botFragment.getView(), R.id.BotTimer);
    }

    /** Once the game listens, shows a fist until the count reaches 3, then the move until the round ends. */
    protected static void playRound(GameActivity game, int move, BooleanSupplier ended) {
        runUntil(() -> game.listening);
        ShadowCameraPreview.shown = ShadowCameraPreview.FIST;
        // The fist is held until listening ends, that is, until the count reaches 3.
        runUntil(() -> !game.listening);
        ShadowCameraPreview.shown = move;
        runUntil(ended);
    }

    /** Plays a scored round, and returns the round label that it ends on. */
    protected static String playRound(GameActivity game, int move) {
        String before = round(game);
        // A round that scores nothing keeps its label, so this wait times out.
        playRound(game, move, () -> !round(game).equals(before));
        return round(game);
    }
}
