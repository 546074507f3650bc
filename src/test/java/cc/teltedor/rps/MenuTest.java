/*
 * Drives the main menu through a fresh MainActivity in each test. Each test clicks buttons, then
 * checks the fragment in the container, the activities started and their extras, the dialogs, the
 * toasts and the saved preferences. Every click is followed by idling, so that sounds, purchase
 * answers and dialogs posted by the click have run before the asserts. Camera permission, purchase
 * and sign-in outcomes are arranged through Robolectric shadows and the billing class's test
 * switch before the clicks that depend on them.
 */
package cc.teltedor.rps;

import static android.Manifest.permission.CAMERA;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The menu screens, from the launcher on. */
public class MenuTest extends AppCase {
    private MainActivity main;

    /**
     * The account store is cleared before the activity is set up, so each test starts signed out
     * unless it signs in itself.
     */
    @Before
    public void openMenu() {
        zzp.zzd(app).clear(); // play-services-auth's store of the signed-in account, kept across tests
        main = Robolectric.setupActivity(MainActivity.class);
    }

    private View screen() {
        return main.findViewById(R.id.container);
    }

    private void click(int id) {
        screen().findViewById(id).performClick();
        idle();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Takes the next queued start, so each call consumes one entry; if nothing was started the
     * null intent fails the check.
     */
    private Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets whatever the dialog's handler starts or shows be read next.
     */
    private static void press(AlertDialog dialog) {
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Job 1. */
    @Test
    public void menuShowsItsButtonsInTheAppFontAndClicksWithSound() {
        // The button's text view must hold the fragment's own Typeface instance, not merely an
        // equal font.
        assertTrue(shown() instanceof StartFragment);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.UpgradeToPro).getVisibility());
        TextView word = (TextView) ((ViewGroup) screen().findViewById(R.id.PlayWithAI)).getChildAt(0);
        assertSame(((StartFragment) shown()).typeface, word.getTypeface());
        click(R.id.Help);
        assertTrue(shown() instanceof HelpFragment);
        assertTrue(played(R.raw.click_1));
        main.onBackPressed();
        idle();
        assertTrue(shown() instanceof StartFragment);
    }

    @Test
    public void quickClicksEachFreeTheirOwnSound() {
        click(R.id.Settings);
        // The player is read by reflection from the sound player's field named player, so renaming
        // that field breaks this test; each click's player is taken before the next click replaces
        // it.
        MediaPlayer first = ReflectionHelpers.getField(((StartFragment) shown()).soundPlayer, "player");
        click(R.id.Settings);
        MediaPlayer second = ReflectionHelpers.getField(((StartFragment) shown()).soundPlayer, "player");
        // One second of main-looper time lets both sounds finish, and both players must then be
        // released, not just the latest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void buttonsSoundSettingOffSilencesClicks() {
        // The setting is committed before a fresh MainActivity is set up, so the new menu reads
        // it.
        prefs.edit().putBoolean("buttons_sound", false).commit();
        main = Robolectric.setupActivity(MainActivity.class);
        click(R.id.Help);
        assertTrue(shown() instanceof HelpFragment);
        assertFalse(played(R.raw.click_1));
    }

    /** Job 2. */
    @Test
    public void tenRoundsStartTheGameWithItsExtras() {
        click(R.id.PlayWithAI);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.leaderboard).getVisibility());
        click(R.id.ten);
        Intent game = nextStarted(GameActivity.class);
        // Each extra is read with the default opposite to the expected value, so a missing extra
        // fails; with no ad preference saved, the game gets false.
        assertTrue(game.getBooleanExtra("mode", false));
        assertEquals(10, game.getIntExtra("rounds", 0));
        assertFalse(game.getBooleanExtra("ad_personalization", true));
    }

    @Test
    public void chanceModeHidesTheLeaderboardAndPassesTheAdChoice() {
        prefs.edit().putBoolean("ad_personalization", true).commit();
        click(R.id.PlayWithChance);
        // Chance mode hides the leaderboard button, and the saved ad preference true must reach
        // the game as its extra.
        assertEquals(View.GONE, screen().findViewById(R.id.leaderboard).getVisibility());
        click(R.id.twenty);
        Intent game = nextStarted(GameActivity.class);
        assertFalse(game.getBooleanExtra("mode", true));
        assertEquals(20, game.getIntExtra("rounds", 0));
        assertTrue(game.getBooleanExtra("ad_personalization", false));
    }

    @Test
    public void endlessWithoutProOffersTheUpgrade() {
        click(R.id.PlayWithAI);
        click(R.id.endless);
        // Endless needs Pro: no game starts, and the dialog's positive button leads to the
        // purchase screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.YouShouldBuyProVersion), message(dialog()));
        press(dialog());
        assertTrue(shown() instanceof PurchaseFragment);
    }

    @Test
    public void boughtProUnlocksCustomRoundsWhichAreRemembered() {
        // With the paid switch on, the purchase succeeds; after going back, the upgrade button and
        // lock1 are gone.
        InAppBilling.setPaidForTest(true);
        click(R.id.UpgradeToPro);
        click(R.id.buy);
        assertEquals(main.getString(R.string.PurchaseDone), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, screen().findViewById(R.id.UpgradeToPro).getVisibility());
        click(R.id.PlayWithAI);
        assertEquals(View.GONE, screen().findViewById(R.id.lock1).getVisibility());
        click(R.id.custom);
        NumberPicker picker = find(dialog().getWindow().getDecorView(), NumberPicker.class);
        // The picker starts at 1 when nothing is saved; the 7 chosen goes to the game as rounds
        // and is written as CustomRounds, which the default of 0 in the read makes visible.
        assertEquals(1, picker.getValue());
        picker.setValue(7);
        press(dialog());
        assertEquals(7, nextStarted(GameActivity.class).getIntExtra("rounds", 0));
        assertEquals(7, prefs.getInt("CustomRounds", 0));
    }

    /** Job 3. */
    @Test
    public void withoutThePermissionTheGameAsksAndStartsOnGrant() {
        // With the camera permission denied, ten rounds requests it instead of starting the game;
        // Robolectric queues the request as a started permission intent, and the game starts only
        // once a grant is fed back.
        shadowOf(app).denyPermissions(CAMERA);
        click(R.id.PlayWithAI);
        click(R.id.ten);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(10, nextStarted(GameActivity.class).getIntExtra("rounds", 0));
    }

    /**
     * Consumes the permission intent from the queue, so the next started activity a test reads is
     * the one the dialog launches, then feeds back a denial.
     */
    private ShadowActivity.PermissionsRequest deniedRequest() {
        shadowOf(app).denyPermissions(CAMERA);
        click(R.id.PlayWithAI);
        click(R.id.ten);
        shadowOf(main).getNextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        return request;
    }

    @Test
    public void denialThatCanNotAskAgainOffersTheAppSettings() {
        deniedRequest();
        assertTrue(message(dialog()).endsWith(main.getString(R.string.AskPermission_msg1)));
        press(dialog());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cc.teltedor.rps", settings.getDataString());
    }

    @Test
    public void denialThatCanAskAgainAsksAgain() {
        // A rationale flag set before the denial makes the dialog offer Give_permission, and
        // pressing it records a new request object.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        ShadowActivity.PermissionsRequest request = deniedRequest();
        assertEquals(main.getString(R.string.Give_permission), dialog().getButton(BUTTON_POSITIVE).getText().toString());
        press(dialog());
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
    }

    /** Job 9. */
    @Test
    public void signedInTheSavedCountsAreSubmittedAndTheLeaderboardOpens() {
        // With a games account stored and W=130 and T=26 saved, the leaderboard opens directly for
        // result with the board id; the expected score 450 rests on those two saved counts.
        zzp.zzd(app).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, GoogleSignInAccount.createDefault());
        prefs.edit().putInt("W", 130).putInt("T", 26).commit();
        click(R.id.PlayWithAI);
        click(R.id.leaderboard);
        Intent board = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(main.getString(R.string.leaderboard_leaderboard), board.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(450L, board.getLongExtra(LeaderboardsClient.EXTRA_SCORE, 0));
    }

    @Test
    public void failedSignInShowsItsMessageOrTheGenericOne() {
        // With no account, the click starts sign-in for result; a cancelled result whose status
        // has a message shows that message, and a status without one falls back to
        // leaderboards_exception.
        click(R.id.PlayWithAI);
        click(R.id.leaderboard);
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.NETWORK_ERROR, "No network")));
        idle();
        assertEquals("No network", message(dialog()));
        click(R.id.leaderboard);
        signIn = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.CANCELED)));
        idle();
        assertEquals(main.getString(R.string.leaderboards_exception), message(dialog()));
    }

    /** Job 10, from the menu. */
    @Test
    public void settingsOpenWithThePurchaseFlag() {
        click(R.id.Settings);
        // prc is read with default true, so an omitted extra fails; with nothing bought it is
        // false.
        assertFalse(nextStarted(SettingsActivity.class).getBooleanExtra("prc", true));
    }

    /** Job 11. */
    @Test
    public void helpOpensTheIntroAndThePrivacyPolicyOrToastsItsLink() {
        click(R.id.Help);
        click(R.id.app_inro);
        // The intro is built from the very intent that the help screen started, and GotIt must
        // finish it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, nextStarted(IntroActivity.class)).setup().get();
        intro.findViewById(R.id.GotIt).performClick();
        assertTrue(intro.isFinishing());
        String link = "https://sites.google.com/view/example-privacy/";
        click(R.id.privacy_policy);
        assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the next click takes the failure path and toasts the link.
        shadowOf(app).checkActivities(true);
        click(R.id.privacy_policy);
        assertEquals(link, ShadowToast.getTextOfLatestToast());
    }

    /** Job 12. */
    @Test
    public void aboutShowsTheDeveloperAndOpensLinksAndMail() {
        click(R.id.Help);
        click(R.id.about);
        assertFalse(text(screen(), R.id.developedBy).isEmpty());
        assertFalse(text(screen(), R.id.developerName).isEmpty());
        click(R.id.twitter);
        assertEquals("https://twitter.com/example_account", shadowOf(main).getNextStartedActivity().getDataString());
        // The app email starts a chooser whose wrapped EXTRA_INTENT is a message/rfc822 mail, and
        // the Note_English toast is shown alongside it.
        click(R.id.appEmail);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(main.getString(R.string.Note_English), ShadowToast.getTextOfLatestToast());
        // From here no activity resolves, so the social link toasts its address and the developer
        // email toasts sendmailER.
        shadowOf(app).checkActivities(true);
        click(R.id.facebook);
        assertEquals("https://fb.me/ExamplePage", ShadowToast.getTextOfLatestToast());
        click(R.id.developerEmail);
        assertEquals(main.getString(R.string.sendmailER), ShadowToast.getTextOfLatestToast());
    }

    /** Job 13. */
    @Test
    public void licensesShowTheNoticesInOrder() {
        click(R.id.Help);
        click(R.id.licenses);
        // Only the ends are pinned: four notices in this order at the start and two at the end,
        // which leaves the middle free.
        String notices = text(screen(), R.id.lc);
        assertTrue(notices.startsWith(main.getString(R.string.The_app_cp_lc) + main.getString(R.string.TensorFlow_lc)
                + main.getString(R.string.Apache_2_lc) + main.getString(R.string.Android_lc)));
        assertTrue(notices.endsWith(main.getString(R.string.sounds_lc) + main.getString(R.string.Icons_lc)));
    }

    /** Job 14. */
    @Test
    public void buyIsAnsweredUnpaidAndNothingUnlocks() {
        // Without the paid switch, the purchase answers unpaid; the toast, the music flag and the
        // still visible upgrade button show that nothing unlocked.
        click(R.id.UpgradeToPro);
        click(R.id.buy);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nothing was bought"));
        assertFalse(main.isMusicEnabled());
        main.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, screen().findViewById(R.id.UpgradeToPro).getVisibility());
    }
}
