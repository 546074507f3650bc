package cc.teltedor.rps;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;

/**
 * Launcher. It shows StartFragment, then each menu screen in the one container, on the back
 * stack, and answers the screens' callbacks.
 */
public class MainActivity extends FragmentActivity implements MainCallbacks, PurchaseListener {
    private SharedPreferences prefs;
    /**
     * The mode that StartFragment picks and SelectRoundFragment reads: true to play with the AI.
     */
    private Boolean aiMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only on a fresh start. After recreation the fragment manager restores the container, and
        // adding again would stack a second StartFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new StartFragment()).commit();
        }
    }

    @Override
    public void showFragment(Fragment fragment, String title) {
        // Each screen replaces the last and goes on the back stack, so back returns to the
        // previous screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(title)
                .commit();
    }

    @Override
    public void applyTypefaceToWindow(Window window, TypefaceHelper typefaceHelper) {
        typefaceHelper.applyTypeface(window.getDecorView());
    }

    @Override
    public void setAiMode(Boolean aiMode) {
        this.aiMode = aiMode;
    }

    @Override
    public Boolean isAiMode() {
        return aiMode;
    }

    /**
     * The user's choice of personalised ads.
     */
    @Override
    public Boolean isAdPersonalization() {
        // False until the user has chosen.
        return prefs.getBoolean(PreferenceKeys.adPersonalizationKey, false);
    }

    /**
     * Whether pro is bought, by the same check that GameActivity makes.
     */
    @Override
    public Boolean isMusicEnabled() {
        // Compares with the value onPurchaseFinished stores. The default "0" never matches, so pro
        // stays off until a purchase succeeds.
        return prefs.getString(PreferenceKeys.prcKey, "0").equals("180113200914");
    }

    @Override
    public void onBuyClicked() {
        new InAppBilling(this).launchPurchaseFlow("pro", this::onPurchaseFinished);
    }

    private void onPurchaseFinished(boolean purchased, String message) {
        if (purchased) {
            // apply updates the in-memory preferences at once, so isMusicEnabled sees the purchase
            // before the write reaches disk.
            prefs.edit().putString(PreferenceKeys.prcKey, "180113200914").apply();
            Toast.makeText(this, getString(R.string.PurchaseDone), Toast.LENGTH_LONG).show();
        } else {
            // The billing message is formatted into the failure text.
            Toast.makeText(this, getString(R.string.PurchaseFailed, message), Toast.LENGTH_LONG).show();
        }
    }
}
