/*
 * Shows the help menu: its four buttons are registered through SoundFragment's
 * setupClickListeners, and onClick plays a click sound and then acts on the button. It opens the
 * intro activity or the privacy page in a browser, or it asks the host, through the MainCallbacks
 * listener set in onAttach, to show the licenses or about fragment.
 */
package cc.teltedor.rps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class HelpFragment extends SoundFragment implements View.OnClickListener {
    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_help, container, false);
        int[] buttonIds = new int[]{R.id.app_inro, R.id.privacy_policy, R.id.about, R.id.licenses};
        // Passing false makes setupClickListeners look the ids up as Buttons; this call also
        // creates the sound player that onClick's playSound needs.
        setupClickListeners(buttonIds, rootView, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        playSound(R.raw.click_2);

        switch (v.getId()) {
            case R.id.app_inro:
                startActivity(new Intent(getActivity(), IntroActivity.class));
                break;
            case R.id.privacy_policy:
                // If no browser can open the page, the link is shown in a toast instead.
                try {
                    String privacyLink = "sites.google.com/view/example-privacy/";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + privacyLink));
                    startActivity(intent);
                } catch (Exception e) {
                    String privacyLink = "sites.google.com/view/example-privacy/";
                    Toast.makeText(getActivity(), "https://" + privacyLink, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.licenses:
                listener.showFragment(new LicensesFragment(), getString(R.string.LegalNotices));
                break;
            case R.id.about:
                listener.showFragment(new AboutFragment(), getString(R.string.About));
                break;
        }
    }
}
