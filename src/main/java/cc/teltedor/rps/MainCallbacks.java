package cc.teltedor.rps;

import android.view.Window;

/**
 * Implemented by the host activity; SoundFragment obtains it in onAttach.
 */
interface MainCallbacks {
    void showFragment(android.support.v4.app.Fragment fragment, String title);

    void applyTypefaceToWindow(Window window, TypefaceHelper typefaceHelper);

    void setMusicEnabled(Boolean enabled);

    Boolean isTutorialShown();

    Boolean isFirstRun();

    Boolean isMusicEnabled();
}
