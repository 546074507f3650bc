/*
 * Base fragment for menu screens with click sounds. setupClickListeners registers the fragment as
 * the click handler for a set of views, applies the regular font and creates the SoundPlayer that
 * playSound uses. onResume rereads the buttons_sound setting, and onAttach keeps the host as
 * MainCallbacks. Subclasses override onClick.
 */
package cc.teltedor.rps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class SoundFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    private Boolean soundEnabled = true;
    public SoundPlayer soundPlayer;
    Typeface typeface;
    private TypefaceHelper typefaceHelper;
    public MainCallbacks listener;

    /**
     * Plays at volume 90; soundPlayer must already exist, so setupClickListeners or the subclass
     * has to create it first.
     */
    public void playSound(int soundId) {
        if (soundEnabled)
            soundPlayer.play(getActivity(), soundId, 90);
    }

    public void setupClickListeners(int[] layoutIds, View v, Boolean relativeLayouts) {
        typeface = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Font_regular));
        typefaceHelper = new TypefaceHelper(typeface);
        // relativeLayouts decides whether the ids are looked up as RelativeLayouts or as Buttons.
        // Turning off system sound effects leaves the app's own sound as the only click feedback.
        if (relativeLayouts) for (int layoutId : layoutIds) {
            RelativeLayout btn = v.findViewById(layoutId);
            btn.setOnClickListener(this);
            btn.setSoundEffectsEnabled(false);
        } else for (int layoutId : layoutIds) {
            Button btn = v.findViewById(layoutId);
            btn.setOnClickListener(this);
            btn.setSoundEffectsEnabled(false);
        }
        soundPlayer = new SoundPlayer();
        typefaceHelper.applyTypeface(v);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) listener = (MainCallbacks) context;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        soundEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("buttons_sound", true);
    }
}
