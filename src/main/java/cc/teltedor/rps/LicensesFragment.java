/*
 * Shows the legal notices screen as one text view in the regular font, built by concatenating
 * string resources in order. Several notices are each followed by the Apache_2_lc resource, so the
 * sequence of getString calls decides which license text follows which notice.
 */
package cc.teltedor.rps;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LicensesFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_licenses, container, false);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Font_regular));
        TextView lc = view.findViewById(R.id.lc);
        lc.setTypeface(tf);

        // The resources are joined with no separator, so any spacing or line breaks must come from
        // the strings themselves.
        lc.setText(getString(R.string.The_app_cp_lc)
                + getString(R.string.TensorFlow_lc)
                + getString(R.string.Apache_2_lc)
                + getString(R.string.Android_lc)
                + getString(R.string.Apache_2_lc)
                + getString(R.string.Android_inapp_billing_lc)
                + getString(R.string.Apache_2_lc)
                + getString(R.string.FrameVideoView_lc)
                + getString(R.string.Apache_2_lc)
                + getString(R.string.HTextView_lc)
                + getString(R.string.Apache_2_lc)
                + getString(R.string.Twemoji_lc)
                + getString(R.string.rps_chart_lc)
                + getString(R.string.sounds_lc)
                + getString(R.string.Icons_lc));

        return view;
    }
}
