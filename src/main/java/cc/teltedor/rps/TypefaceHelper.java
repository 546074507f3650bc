/*
 * Sets one typeface on every TextView inside a view tree by walking ViewGroups recursively. Other
 * views are skipped. Any exception during the walk is swallowed, which leaves the remaining views
 * unchanged.
 */
package cc.teltedor.rps;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceHelper {

    Typeface typeface;

    public TypefaceHelper(Typeface typeface) {
        this.typeface = typeface;
    }

    public void applyTypeface(View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyTypeface(child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
        } catch (Exception e) {
        }
    }
}
