package cc.teltedor.rps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameTest extends AppCase {

    /** Job 8: after the last round the results show the score that was played. */
    @Test
    public void lastRoundOpensResultsWithTheScore() {
        long start = System.currentTimeMillis();
        GameActivity game = startGame(true, 10);
        int[] moves = {ShadowCameraPreview.PAPER, ShadowCameraPreview.SCISSORS, ShadowCameraPreview.FIST};
        for (int i = 0; i < 10; i++) {
            assertEquals((i + 1) + "/10", playRound(game, moves[i % 3]));
            System.out.println("round " + i + " " + (System.currentTimeMillis() - start));
        }
        runUntil(game::isFinishing);
        Intent results = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        ResultsActivity screen = Robolectric.buildActivity(ResultsActivity.class, results).setup().get();
        String score = game.playerScore + " : " + game.botScore;
        assertEquals(score, text(screen.findViewById(android.R.id.content), R.id.FinalScore));
    }
}
