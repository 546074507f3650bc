/*
 * Hosts the settings screen. onCreate installs a layout factory that gives inflated text views the
 * regular font and reads the prc flag from the launching intent. Unless a fragment was restored,
 * it adds a SettingsFragment built with that flag. The fragment loads the preference XML, hides
 * the ad personalization switch when prc is set, and resets the stored AI counters when the clear
 * memory item is tapped.
 */
package cc.teltedor.rps;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Read from the intent extra prc, and false when that extra is missing.
     */
    private Boolean prcFlag = false;

    public static class SettingsFragment extends PreferenceFragment {

        private Boolean prcEnabled;

        /**
         * The flag travels in the argument Bundle rather than in a field, so it survives the
         * system recreating the fragment.
         */
        public static SettingsFragment newInstance(Boolean prcEnabled) {
            SettingsFragment settingsFragment = new SettingsFragment();
            Bundle args = new Bundle();
            args.putBoolean("prc", prcEnabled);
            settingsFragment.setArguments(args);
            return settingsFragment;
        }

        /**
         * Confidence goes back to 51 and every counter goes back to 0. apply writes
         * asynchronously, so the toast may show before the write reaches disk. Returning true
         * marks the click as handled.
         */
        private boolean onClearAiMemory(Preference preference) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PreferenceKeys.confidenceKey, 51);
            editor.putInt(PreferenceKeys.winCountKey, 0);
            editor.putInt(PreferenceKeys.tieCountKey, 0);
            editor.putInt(PreferenceKeys.repeatWinKey, 0);
            editor.putInt(PreferenceKeys.repeatLoseKey, 0);
            editor.putInt(PreferenceKeys.repeatTieKey, 0);
            editor.putInt(PreferenceKeys.alterWinKey, 0);
            editor.putInt(PreferenceKeys.alterLoseKey, 0);
            editor.putInt(PreferenceKeys.alterTieKey, 0);
            editor.apply();

            Toast.makeText(getActivity(), getString(R.string.Clear_AI_Memory_successful_msg), Toast.LENGTH_SHORT).show();
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);
            assert getArguments() != null;
            // newInstance always sets the arguments that are read here.
            prcEnabled = getArguments().getBoolean("prc");
            if (prcEnabled) {
                // The switch lives in the category keyed preferences, so it is removed from that
                // category rather than from the screen.
                PreferenceCategory preferenceCategory = (PreferenceCategory) this.findPreference("preferences");
                SwitchPreference adPersonalization = (SwitchPreference) this.findPreference("ad_personalization");
                preferenceCategory.removePreference(adPersonalization);
            }
            Preference clearAiMemory = this.findPreference("ai_memory");
            clearAiMemory.setOnPreferenceClickListener(this::onClearAiMemory);
        }
    }

    /**
     * Called for every tag the activity's inflater creates; views that are not text views pass
     * through unchanged.
     */
    private View createTypefacedView(Typeface tf, String name, Context context, AttributeSet attrs) {
        View v = createView(name, context, attrs);
        if (v instanceof TextView) ((TextView) v).setTypeface(tf);
        return v;
    }

    /**
     * Tries the tag as a full class name first, then with android.widget. prefixed for plain tags
     * such as TextView. Returning null lets the inflater create the view itself, so tags from
     * other packages still inflate, but without the font.
     */
    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View theView = null;
        try {
            theView = inflater.createView(name, null, attrs);
        } catch (Exception ignored) {
            try {
                theView = inflater.createView("android.widget." + name, null, attrs);
            } catch (Exception ignored2) {
            }
        }
        return theView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.Font_regular));

        getLayoutInflater().setFactory((name, context, attrs) -> createTypefacedView(tf, name, context, attrs));

        Intent inIntent = getIntent();
        prcFlag = inIntent.getBooleanExtra("prc", false);

        FragmentManager fm = getFragmentManager();
        // The fragment is added only on first creation; after a configuration change the restored
        // fragment is found here, so no second copy is added.
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = SettingsFragment.newInstance(prcFlag);
            fm.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
