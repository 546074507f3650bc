/*
 * Shows the bot side of a rock-paper-scissors round: its score, a countdown timer, its chosen move
 * and an animated background color. The public setters may be called from any thread; each one
 * looks up the host activity, does nothing while the fragment is detached, and posts the view work
 * to the UI thread. The views and zoom animations are looked up in onCreateView, so the setters
 * rely on it having run. The color work keeps two animators in fields, a fill and a follow-up
 * pulse, which each request replaces or cancels.
 */
package cc.teltedor.rps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class Bot extends Fragment{
    private TextView scoreView;
    private TextView timerView;
    private ImageView moveImageView;
    /**
     * Package-private, like the animation and animator fields below.
     */
    View backgroundView;
    Animation zoomInAnimation;
    Animation zoomOutAnimation;
    /**
     * Both animators stay null until the first color request; the pulse is only ever built on a
     * coloring request.
     */
    ValueAnimator pulseAnimator = null;
    ValueAnimator fillAnimator = null;

    private void showScore(int score, Activity activity) {
        scoreView.setText(String.valueOf(score));
        // The shake animation is loaded again on each score change rather than kept in a field.
        Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
        scoreView.startAnimation(shakeAnimation);
    }

    private void applyAnimatedColor(ValueAnimator valueAnimator) {
        backgroundView.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
    }

    private void postColorUpdate(Activity activity, ValueAnimator anim) {
        // Each animation frame is posted to the UI thread before its color is applied to the
        // background.
        activity.runOnUiThread(() -> applyAnimatedColor(anim));
    }

    /**
     * On a coloring request, the background fills from transparent to the color over 500 ms, and
     * the fill's end then starts a 1000 ms pulse from the color to blue_light. Any other request
     * builds a fresh 500 ms fill instead.
     */
    private void startColorAnimation(Activity activity, Boolean coloring, int color, Boolean ended) {
        ValueAnimator.AnimatorUpdateListener colorUpdaterCallback = anim -> postColorUpdate(activity, anim);
        if(coloring) {
            // Animates from 0, which as an ARGB int is fully transparent black, up to
            // the given color.
            fillAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),0, color);
            fillAnimator = fillAnimator.setDuration(500);
            fillAnimator.addUpdateListener(colorUpdaterCallback);
            pulseAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),color, getResources().getColor(R.color.blue_light));
            pulseAnimator = pulseAnimator.setDuration(1000);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.addUpdateListener(colorUpdaterCallback);
            // The pulse is chained to the fill's end, so it never runs while the fill is still
            // going.
            fillAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pulseAnimator.start();
                }
            });
        } else {
            // A fill still running is stopped first; its end starts the pulse, cancelled below.
            if (fillAnimator != null) {
                fillAnimator.cancel();
            }
            // When not ended, the color fades out to transparent; when ended, it fades in to
            // the color and no pulse follows.
            if(!ended) {
                fillAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color, 0);
            } else {
                fillAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), 0, color);
            }
            // The pulse is null if no coloring request came first, and the catch swallows the
            // resulting exception so the new fill still starts.
            try {
                pulseAnimator.cancel();
            }catch (Exception ignored) {}
            fillAnimator = fillAnimator.setDuration(500);
            fillAnimator.addUpdateListener(colorUpdaterCallback);
        }
        // Starts whichever fill animator the branch above built; the one it replaced was cancelled
        // first.
        fillAnimator.start();
    }

    private void applyMoveDrawable(Drawable moveDrawable) {
        if(moveDrawable != null) {
            moveImageView.setImageDrawable(moveDrawable);
        }
    }

    /**
     * Clearing the earlier animation and making the view visible first means a zoom still running
     * from the last digit cannot hide the new text.
     */
    private void applyTimerText(String text) {
        timerView.clearAnimation();
        timerView.setVisibility(View.VISIBLE);
        // "0" is shown in black and stays on screen. "1", "2" and "3" get pink, yellow and cyan,
        // while any other text gets black; all of these zoom in and are hidden when the zoom ends.
        if(!text.equals("0")) {
            int colorID;
            switch (text) {
                case "1":
                    colorID = R.color.pink;
                    break;
                case "2":
                    colorID = R.color.yellow;
                    break;
                case "3":
                    colorID = R.color.cyan;
                    break;
                default:
                    colorID = R.color.black;
                    break;
            }
            timerView.setTextColor(getResources().getColor(colorID));
            timerView.startAnimation(zoomInAnimation);
            // A new listener replaces the old one on the shared zoom animation each call.
            zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    timerView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            timerView.setTextColor(getResources().getColor(R.color.black));
        }
        timerView.setText(text);
    }

    private void applyMoveVisible(Boolean visible) {
        if(visible) {
            moveImageView.setVisibility(View.VISIBLE);
            // The move zooms out only when it is shown; hiding it is immediate.
            moveImageView.startAnimation(zoomOutAnimation);
        } else {
            moveImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void updateScore(final int newScore) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(() -> showScore(newScore, activity));
        }
    }

    public void setMoveDrawable(Drawable moveDrawable) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(() -> applyMoveDrawable(moveDrawable));
        }
    }

    public void setTimerVisible(Boolean visible) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    /**
     * The arguments come in a different order from startColorAnimation, so they are passed there
     * by name, not by position.
     */
    public void requestColorAnimation(Boolean ended, int color, Boolean coloring) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(() -> startColorAnimation(activity, coloring, color, ended));
        }
    }

    public void setTimerText(final String text) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(() -> applyTimerText(text));
        }
    }

    public void setMoveVisible(Boolean visible) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(() -> applyMoveVisible(visible));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment framework adds it to the container.
        View view = inflater.inflate(R.layout.bot, container, false);
        timerView = view.findViewById(R.id.BotTimer);
        moveImageView = view.findViewById(R.id.BotMove);
        scoreView = view.findViewById(R.id.Score);
        backgroundView = view.findViewById(R.id.background);
        // Both animations are loaded once per view and reused by the timer and move updates.
        zoomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_animation);
        zoomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out_animation);
        return view;
    }

}
