/*
 * Round-selection screen. The 10 and 20 buttons start a game at once. Endless (0 rounds) and
 * custom do the same only when the listener's isMusicEnabled is true, and otherwise show a
 * purchase offer. Each start goes through startGameOrRequestPermission, which first asks for the
 * camera permission; onRequestPermissionsResult then launches GameActivity or explains the denial.
 * The leaderboard button submits a score built from stored counts and opens the Play Games
 * leaderboard, signing in first when no account exists, with the sign-in outcome arriving in
 * onActivityResult. context lives only between onAttach and onDetach, and the null guards rely on
 * that.
 */
package cc.teltedor.rps;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;

public class SelectRoundFragment extends SoundFragment {
    /**
     * onClick compares against this id to keep the leaderboard tap from also starting a game.
     */
    private static int leaderboardButtonId = R.id.leaderboard ;
    /**
     * Built in onCreateView only when the listener reports a mode, and applied to every dialog
     * window this class shows.
     */
    private TypefaceHelper dialogStyle;
    Boolean aiMode = true;
    /**
     * 0 stands for endless. The value is kept in a field so the permission callback can start the
     * game with the rounds chosen before the request.
     */
    int rounds = 0;
    Boolean adPersonalization;
    private Context context = null;

    /**
     * The result returns to onActivityResult under RC_SIGN_IN; on success that path calls
     * showLeaderboard again.
     */
    private void startSignIn() {
        if (context != null) {


            Intent signInIntent = GoogleSignIn.getClient(context,
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * Writes the picked value to the field first, so a deferred start after the permission prompt
     * still uses it.
     */
    private void onRoundsPicked(NumberPicker numberPicker, DialogInterface di, int i) {
        rounds = numberPicker.getValue();
        startGameOrRequestPermission(aiMode, rounds, adPersonalization);
    }

    /**
     * Without the permission the start is deferred to onRequestPermissionsResult, which receives
     * request code 1.
     */
    private void startGameOrRequestPermission(Boolean aiMode, int rounds, Boolean adPersonalization) {
        if (!hasCameraPermission()) {
            requestCameraPermission();
        } else {
            startGame(aiMode, rounds, adPersonalization);
        }
    }

    /**
     * The extras travel under the keys "mode", "rounds" and "ad_personalization".
     */
    private void startGame(Boolean aiMode, int rounds, Boolean adPersonalization) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("mode", aiMode);
        intent.putExtra("rounds", rounds);
        intent.putExtra("ad_personalization", adPersonalization);
        startActivity(intent);
    }

    /**
     * No-op for Cancel: the button still closes the dialog, and the dismiss listener still saves
     * the picker value.
     */
    private static void ignoreDialog(DialogInterface di, int i) {
    }

    /**
     * Submits the current score on every call before opening the board; both requests use the same
     * last signed-in account.
     */
    private void showLeaderboard() {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signedInAccount != null) {
            Games.getLeaderboardsClient(context, signedInAccount)
                    .submitScore(getString(R.string.leaderboard_leaderboard), computeLeaderboardScore());
            Games.getLeaderboardsClient(context, signedInAccount)
                    .getLeaderboardIntent(getString(R.string.leaderboard_leaderboard))
                    .addOnSuccessListener(this::launchIntentForResult);
        } else {
            startSignIn();
        }
    }

    /**
     * Divides each stored count by 13 with integer truncation, then scores 3 per win, 1.5 per tie
     * plus 1 per either, times 10. Stored 130 wins and 26 ties give 10 and 2, so 30 + 3 + 12 = 45,
     * which returns 450.
     */
    private long computeLeaderboardScore() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int wins = settings.getInt(PreferenceKeys.winCountKey, 0) / 13;
        int ties = settings.getInt(PreferenceKeys.tieCountKey, 0) / 13;
        float score = wins * 3 + ties * 1.5f + (wins + ties);
        return (long) (score * 10);
    }

    private void launchIntentForResult(Intent intent) {
        startActivityForResult(intent, RC_LEADERBOARD_UI);
    }

    private static void openAppSettingsFromDialog(Activity activity, DialogInterface dialog, int which) {
        openAppSettings(activity);
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Only RC_SIGN_IN is handled in onActivityResult; a result for the leaderboard code goes to
     * super alone.
     */
    private static final int RC_LEADERBOARD_UI = 9004;
    private static final int RC_SIGN_IN = 1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A fragment detached during sign-in has no context to build a dialog with, so the
            // result is dropped.
            if (context == null) {
                return;
            }
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                showLeaderboard();
            } else {
                String message = result.getStatus().getStatusMessage();
                // Falls back to a generic resource string when the status carries no usable
                // message.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.leaderboards_exception);
                }
                AlertDialog dialog = (new AlertDialog.Builder(context, R.style.AlertDialogStyle_light))
                        .setPositiveButton(R.string.OK, null)
                        .setMessage(message).create();
                dialog.show();
                listener.applyTypefaceToWindow(dialog.getWindow(), dialogStyle);
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Upgrade opens PurchaseFragment through the listener; Not Interested just cancels.
     */
    private void showBuyProDialog() {
        if (context != null) {
            String message = getString(R.string.YouShouldBuyProVersion);

            AlertDialog dialog = (new AlertDialog.Builder(context, R.style.AlertDialogStyle_light))
                    .setNegativeButton(R.string.NotInterested, SelectRoundFragment::cancelDialog)
                    .setPositiveButton(R.string.Upgrade, this::onUpgradeClicked)
                    .setMessage(message).create();
            dialog.show();
            listener.applyTypefaceToWindow(dialog.getWindow(), dialogStyle);
        }
    }

    private void onUpgradeClicked(DialogInterface di, int i) {
        listener.showFragment(new PurchaseFragment(), "UpgradeToPro");
    }

    /**
     * The picker spans 1 to 100 and opens on the last saved value, which defaults to 1. Done
     * starts a game through onRoundsPicked.
     */
    private void showCustomRoundsDialog() {
        if (context != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            NumberPicker numberPicker = new NumberPicker(context);
            numberPicker.setMaxValue(100);
            numberPicker.setMinValue(1);
            numberPicker.setValue(settings.getInt(PreferenceKeys.customRoundsKey, 1));
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle_light);
            builder.setView(numberPicker);
            builder.setTitle(getString(R.string.CustomRounds));
            builder.setPositiveButton(getString(R.string.Done), (dialog, which) -> onRoundsPicked(numberPicker, dialog, which));
            builder.setNegativeButton(getString(R.string.Cancel), (dialog, which) -> ignoreDialog(dialog, which));
            AlertDialog dialog = builder.create();
            dialog.show();
            // Registered after show() but still fires on a later dismissal. It saves the picker
            // value for every close, whether by Done, Cancel or back.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    editor.putInt(PreferenceKeys.customRoundsKey, numberPicker.getValue());
                    editor.apply();
                }
            });
            listener.applyTypefaceToWindow(dialog.getWindow(), dialogStyle);
        }
    }

    /**
     * Opens this app's system details page, where the camera can be granted by hand; the new-task
     * flag lets the screen start from any Activity context.
     */
    public static void openAppSettings(Activity context) {
        Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        permissionIntent.addCategory(Intent.CATEGORY_DEFAULT);
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(permissionIntent);
    }

    /**
     * canAsk true offers a button that asks again; false offers a settings shortcut instead, with
     * an image and an extra line of text.
     */
    private void showPermissionRationale(Activity context, Boolean canAsk) {
        String msg = getString(R.string.AskPermission_msg_p1);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle_light);
        builder.setNegativeButton(R.string.Cancel, (dialog, which) -> dismissDialog(dialog, which));

        if (canAsk) {
            builder.setPositiveButton(R.string.Give_permission, (dialog, which) -> onCameraPermissionConfirmed(dialog, which));
        } else {
            ImageView permissionImage = new ImageView(this.context);
            permissionImage.setImageResource(R.drawable.camera_permission);
            msg += " " + getString(R.string.AskPermission_msg1);

            builder.setPositiveButton(R.string.settings, (dialog, which) -> openAppSettingsFromDialog(context, dialog, which)).setView(permissionImage);
        }
        builder.setMessage(msg);
        AlertDialog dialog = builder.create();
        dialog.show();
        listener.applyTypefaceToWindow(dialog.getWindow(), dialogStyle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Ten and twenty fall through to the start check below. Endless without the purchase returns
     * early. Custom starts only from its own dialog, and leaderboard never starts a game.
     */
    @Override
    public void onClick(View v) {
        playSound(R.raw.click_2);
        switch (v.getId()) {
            case R.id.ten:
                rounds = 10;
                break;
            case R.id.twenty:
                rounds = 20;
                break;
            case R.id.endless:
                rounds = 0;
                if (!listener.isMusicEnabled()) {
                    showBuyProDialog();
                    return;
                }
                break;
            case R.id.custom:

                if (listener.isMusicEnabled()) {
                    this.showCustomRoundsDialog();
                } else {
                    this.showBuyProDialog();
                    return;
                }

                break;
            case R.id.leaderboard:

                if (context != null) {
                    showLeaderboard();
                }
                break;
        }
        // Custom and leaderboard are excluded because their own paths decide whether a game
        // starts.
        if (v.getId() != leaderboardButtonId && v.getId() != R.id.custom && context != null) {
            startGameOrRequestPermission(aiMode, rounds, adPersonalization);
        }
    }

    private void onCameraPermissionConfirmed(DialogInterface dialog, int id) {
        requestCameraPermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_round, container, false);
        if (listener.isAiMode() != null) {
            int[] buttonIds = {R.id.ten, R.id.twenty};
            setupClickListeners(buttonIds, view, false);
            aiMode = listener.isAiMode();
            adPersonalization = listener.isAdPersonalization();
            if (aiMode) {
                buttonIds = new int[]{R.id.custom, R.id.endless, leaderboardButtonId};
                setupClickListeners(buttonIds, view, true);
            } else {
                buttonIds = new int[]{R.id.custom, R.id.endless};
                setupClickListeners(buttonIds, view, true);
                view.findViewById(leaderboardButtonId).setVisibility(View.GONE);
            }
            if (listener.isMusicEnabled()) {
                view.findViewById(R.id.lock1).setVisibility(View.GONE);
                view.findViewById(R.id.lock2).setVisibility(View.GONE);
            }

            dialogStyle = new TypefaceHelper(typeface);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Below API 23 permissions are granted at install, so only newer systems need the runtime
     * check.
     */
    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(23)
    private void requestCameraPermission() {
        // Request code 1 must match the case handled in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:
                Boolean canAsk;
                Activity activity;
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startGame(aiMode, rounds, adPersonalization);

                } else {
                    // After the request, false here means the system will no longer prompt, so the
                    // dialog points to settings instead.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        canAsk = true;
                        activity = (Activity) context;
                    } else {
                        canAsk = false;
                        activity = (Activity) context;
                    }
                    showPermissionRationale(activity, canAsk);
                }

                break;
        }
    }
}
