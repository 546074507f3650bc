/*
 * Plays short sound resources, creating a new MediaPlayer for each call that releases itself on
 * completion.
 */
package cc.teltedor.rps;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    private MediaPlayer player;

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Clears the field only if it still points at this player, since a later play may already have
     * replaced it.
     */
    private void releaseOnComplete(MediaPlayer mp) {
        mp.release();
        if (player == mp) {
            player = null;
        }
    }

    public void play(Context c, int rid, int volume) {
        player = MediaPlayer.create(c, rid);
        player.setOnCompletionListener(this::releaseOnComplete);
        if (volume != 0) {
            // Logarithmic curve: volume 90 gives 1 - ln 10 / ln 100 = 0.5. The volume must stay
            // below 100.
            float volumeFloat = (float) (1 - (Math.log(100 - volume) / Math.log(100)));
            player.setVolume(volumeFloat, volumeFloat);
        }

        try {
            player.start();
        } catch (Exception ignored) {
        }
    }
}
