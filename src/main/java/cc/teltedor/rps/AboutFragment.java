package cc.teltedor.rps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class AboutFragment extends android.support.v4.app.Fragment {
    /**
     * Created in onCreateView from the regular font and applied to every text view under the
     * inflated root.
     */
    public TypefaceHelper typefaceHelper;

    private void emailDeveloper(View v) {
        String eMail = "cmFtdGluLmNjQG91dGxvb2suY29t";
        sendEmail(eMail);
    }

    /**
     * Flag 0 is Base64.DEFAULT, so standard padded input is expected; malformed input makes decode
     * throw IllegalArgumentException.
     */
    private byte[] decodeBase64(String s) {
        return Base64.decode(s, 0);
    }

    private void emailApp(View v) {
        String eMail = "cnBzYXBwQG91dGxvb2suY29t";
        sendEmail(eMail);
    }

    /**
     * The address arrives Base64-encoded, is decoded here and is turned into a String with the
     * platform default charset. EXTRA_EMAIL must be a String array, hence the one-element array.
     * Subject and body are left empty for the user to fill.
     */
    private void sendEmail(String eMail) {
        byte[] mailFromBase64 = decodeBase64(eMail);

        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{new String(mailFromBase64)});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        mailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // The note toast is shown before the chooser opens so that it appears over it.
            Toast.makeText(getActivity(), getString(R.string.Note_English), Toast.LENGTH_SHORT).show();
            startActivity(Intent.createChooser(mailIntent, "Send mail"));
        } catch (ActivityNotFoundException ex) {
            // Reached when no activity can handle the chooser intent.
            Toast.makeText(getActivity(), getString(R.string.sendmailER), Toast.LENGTH_SHORT).show();
        }
    }

    private void openTelegram(View v) {
        openLink("t.me/example_channel");
    }

    private void openLink(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + link));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "https://" + link, Toast.LENGTH_SHORT).show();
        }
    }

    private void openFacebook(View v) {
        openLink("fb.me/ExamplePage");
    }

    private void openTwitter(View v) {
        openLink("twitter.com/example_account");
    }

    private void openAppSite(View v) {
        openLink("game-site.example");
    }

    private void openTwitterProfile(View v) {
        openLink("twitter.com/example_account");
    }

    private void openDeveloperSite(View v) {
        openLink("developer.example");
    }

    private void openPersonalSite(View v) {
        openLink("developer.example");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_about, container, false);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Font_regular));
        typefaceHelper = new TypefaceHelper(tf);
        typefaceHelper.applyTypeface(rootView);
        String pre_devBy_fa = getString(R.string.D1);
        // The resource string supplies the leading part of the encoded text and this literal
        // supplies the rest, so the Base64 is only valid once both are joined before decoding.
        String value = pre_devBy_fa + "GVkIEJ5Og==";
        byte[] decodeByte = decodeBase64(value);
        String developedBy = new String(decodeByte);
        decodeByte = decodeBase64("UmFtdGluIEFyZGVzaGlyaS5G");
        String developerName = new String(decodeByte);
        ((TextView) rootView.findViewById(R.id.developedBy)).setText(developedBy);
        ((TextView) rootView.findViewById(R.id.developerName)).setText(developerName);
        TextView devSite = rootView.findViewById(R.id.developerSite);
        devSite.setText("developer.example");
        // OR-ing in the underline flag keeps the paint flags the view already has.
        devSite.setPaintFlags(devSite.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        rootView.findViewById(R.id.developerSite).setOnClickListener(this::openPersonalSite);
        TextView appSite = rootView.findViewById(R.id.appSite);
        appSite.setText("game-site.example");
        appSite.setPaintFlags(appSite.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        rootView.findViewById(R.id.developerSite).setOnClickListener(this::openDeveloperSite);
        rootView.findViewById(R.id.twitter).setOnClickListener(this::openTwitterProfile);
        appSite.setOnClickListener(this::openAppSite);
        rootView.findViewById(R.id.twitter).setOnClickListener(this::openTwitter);
        rootView.findViewById(R.id.facebook).setOnClickListener(this::openFacebook);
        rootView.findViewById(R.id.telegram).setOnClickListener(this::openTelegram);
        rootView.findViewById(R.id.appEmail).setOnClickListener(this::emailApp);
        rootView.findViewById(R.id.developerEmail).setOnClickListener(this::emailDeveloper);
        return rootView;
    }
}
