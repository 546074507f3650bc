/*
 * Opens SettingsActivity with the purchase flag prc set either way and checks its preference
 * fragment. Clearing the AI memory must reset the saved stats, and the ad personalisation switch
 * must be gone for Pro while the other switches stay.
 */
package cc.teltedor.rps;

import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the settings screen. */
public class SettingsTest extends AppCase {

    /**
     * The fragment is looked up in android.R.id.content through the framework fragment manager,
     * not the support one.
     */
    private PreferenceFragment open(boolean pro) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("prc", pro)).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void clearAiMemoryResetsTheSavedStatsAndSaysSo() {
        prefs.edit().putInt("confidence", 71).putInt("W", 39).putInt("T", 26).putInt("Repeat_W", 3)
                .putInt("Alter_L", 2).commit();
        PreferenceFragment fragment = open(false);
        Preference memory = fragment.findPreference("ai_memory");
        // The listener must return true, marking the click handled; confidence returns to 51 and
        // each count to 0, and reading with default -1 shows each key is written as 0 rather than
        // removed.
        assertTrue(memory.getOnPreferenceClickListener().onPreferenceClick(memory));
        assertEquals(51, prefs.getInt("confidence", 0));
        for (String key : new String[]{"W", "T", "Repeat_W", "Alter_L"}) assertEquals(0, prefs.getInt(key, -1));
        assertEquals(app.getString(R.string.Clear_AI_Memory_successful_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adPersonalisationSwitchIsHiddenForPro() {
        assertNotNull(open(false).findPreference("ad_personalization"));
        PreferenceFragment pro = open(true);
        assertNull(pro.findPreference("ad_personalization"));
        for (String key : new String[]{"referee_voice", "ai_voice", "ai_talking", "sound_effects", "buttons_sound", "use_nnapi"}) {
            assertNotNull(key, pro.findPreference(key));
        }
    }
}
