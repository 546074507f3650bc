/*
 * Shows the purchase screen with one buy button. Clicking it plays a click sound and hands the
 * purchase to the host through PurchaseListener, which onAttach takes from the attached activity.
 */
package cc.teltedor.rps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class PurchaseFragment extends SoundFragment {
    public TypefaceHelper typefaceHelper;
    public PurchaseListener purchaseListener;

    public PurchaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_purchase, container, false);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Font_regular));
        typefaceHelper = new TypefaceHelper(tf);
        typefaceHelper.applyTypeface(rootView);
        // Created here because this fragment does not call setupClickListeners, where
        // SoundFragment otherwise creates it, and playSound needs it.
        soundPlayer = new SoundPlayer();
        Button oneTimeButton = rootView.findViewById(R.id.buy);
        oneTimeButton.setOnClickListener(this::onBuyClick);
        return rootView;
    }

    private void onBuyClick(View v) {
        playSound(R.raw.click_2);
        purchaseListener.onBuyClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host activity must implement PurchaseListener or this cast throws
            // ClassCastException; super.onAttach likewise requires MainCallbacks.
            purchaseListener = (PurchaseListener) context;
        }
    }
}
