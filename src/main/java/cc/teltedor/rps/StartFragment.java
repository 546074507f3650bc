/*
 * Main menu that routes each button to a screen: the two play modes lead to round selection, and
 * Settings, Help and Upgrade have their own screens. When isMusicEnabled is true, the Upgrade
 * button is hidden and never gets a click listener.
 */
package cc.teltedor.rps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Entry menu. Choosing a play mode sets the AI mode before showing SelectRoundFragment, because
 * that fragment reads the mode to start the game and to show the leaderboard.
 */
public class StartFragment extends SoundFragment {

    @Override
    public void onClick(View v) {
        // The click sound plays before routing, for every button including any id the switch
        // ignores.
        playSound(R.raw.click_1);
        switch (v.getId()) {
            case R.id.PlayWithAI:
                listener.setAiMode(true);
                listener.showFragment(new SelectRoundFragment(), "SelectRound");
                break;
            case R.id.PlayWithChance:
                listener.setAiMode(false);
                listener.showFragment(new SelectRoundFragment(), "SelectRound");
                break;
            case R.id.Settings:
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                // The "prc" extra passes the isMusicEnabled state to SettingsActivity.
                intent.putExtra("prc", listener.isMusicEnabled());
                startActivity(intent);
                break;
            case R.id.Help:
                listener.showFragment(new HelpFragment(), "Help");
                break;
            case R.id.UpgradeToPro:
                listener.showFragment(new PurchaseFragment(), "UpgradeToPro");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both branches wire the same four buttons; the only difference is whether Upgrade is
        // wired or removed from view.
        View view = inflater.inflate(R.layout.start, container, false);
        if (listener.isMusicEnabled()) {
            int[] buttonIds = {R.id.PlayWithAI, R.id.PlayWithChance, R.id.Settings, R.id.Help};
            setupClickListeners(buttonIds, view, true);
            view.findViewById(R.id.UpgradeToPro).setVisibility(View.GONE);
        } else {
            int[] buttonIds = {R.id.PlayWithAI, R.id.PlayWithChance, R.id.Settings, R.id.Help, R.id.UpgradeToPro};
            setupClickListeners(buttonIds, view, true);
        }
        return view;
    }
}
