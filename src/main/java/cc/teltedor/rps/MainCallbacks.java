/*
 * Callbacks on the host activity that fragments reach through their attached context, used to swap
 * fragments, apply fonts and read app-wide mode and setting flags.
 */
package cc.teltedor.rps;

import android.view.Window;

interface MainCallbacks {
    void showFragment(android.support.v4.app.Fragment fragment, String title);

    void applyTypefaceToWindow(Window window, TypefaceHelper typefaceHelper);

    void setAiMode(Boolean aiMode);

    Boolean isAiMode();

    Boolean isAdPersonalization();

    Boolean isMusicEnabled();
}
