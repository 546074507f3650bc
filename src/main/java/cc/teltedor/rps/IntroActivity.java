package cc.teltedor.rps;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;

/**
 * One screen that tells how to play; its button, or back, closes it.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        // Back also finishes it, as for any activity.
        findViewById(R.id.GotIt).setOnClickListener(v -> finish());
        // The font file is named by a string resource and applied to every view under the content.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.Font_regular));
        new TypefaceHelper(typeface).applyTypeface(findViewById(android.R.id.content));
    }
}
