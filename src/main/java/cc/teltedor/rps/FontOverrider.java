/*
 * A one-method contract that receives a View whose fonts an implementer overrides.
 */
package cc.teltedor.rps;

import android.view.View;

interface FontOverrider {
    void overrideFonts(View v);
}
