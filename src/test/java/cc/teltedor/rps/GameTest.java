package cc.teltedor.rps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameTest extends AppCase {
    @Test
    public void fistStartsCountdownAndMoveIsScored() {
        Intent intent = new Intent(app, GameActivity.class).putExtra("mode", true).putExtra("rounds", 10);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity game = controller.get();
        ShadowCameraPreview.shown = ShadowCameraPreview.FIST;
        TextView timer = game.findViewById(R.id.BotFrag).findViewById(R.id.BotTimer);
        runUntil(() -> "3".contentEquals(timer.getText()));
        ShadowCameraPreview.shown = ShadowCameraPreview.PAPER;
        runUntil(() -> "1/10".contentEquals(((TextView) game.findViewById(R.id.Round)).getText()));
        System.out.println("bot " + game.botChoice + " player " + game.playerScore + ":" + game.botScore);
        controller.pause().stop().destroy();
    }
}
