/*
 * Plays games in GameActivity by setting which move the camera frames show and running the main
 * looper until a condition holds. Private state is read or called through reflection, and the
 * random source is swapped for a fixed one where a choice must be known. The tests cover the
 * countdown, scoring, unrecognised moves, the AI stats kept in preferences, the bot's sentences
 * and streak comments, ads, and the results screen.
 */
package cc.teltedor.rps;

import static cc.teltedor.rps.ShadowCameraPreview.FIST;
import static cc.teltedor.rps.ShadowCameraPreview.PAPER;
import static cc.teltedor.rps.ShadowCameraPreview.SCISSORS;
import static cc.teltedor.rps.ShadowCameraPreview.UNKNOWN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBilling;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** A game in GameActivity, played through camera frames. */
public class GameTest extends AppCase {

    private static String cameraMessage(GameActivity game) {
        return text(game.cameraFragment.getView(), R.id.PlayerMSG);
    }

    /**
     * Reads the private stats field, which is null in chance mode.
     */
    private static GameState stats(GameActivity game) throws Exception {
        Field stats = GameActivity.class.getDeclaredField("stats");
        stats.setAccessible(true);
        return (GameState) stats.get(game);
    }

    /** A random source that always draws the first choice and always talks. */
    private static final class FirstChoice extends Random {
        @Override
        public int nextInt(int bound) {
            return 0;
        }

        @Override
        public boolean nextBoolean() {
            return true;
        }
    }

    /** Job 4: a fist starts the 1-2-3 countdown, the bot's move shows and the shown move is scored. */
    @Test
    public void fistStartsTheCountdownAndTheShownMoveIsScored() {
        // The bot's move is random, so the expected score and message are looked up by botChoice.
        GameActivity game = startGame(true, 10);
        assertEquals("1/10", playRound(game, PAPER));
        assertTrue(played(R.raw.c_1) && played(R.raw.c_2) && played(R.raw.c_3));
        assertEquals(View.VISIBLE, game.botFragment.getView().findViewById(R.id.BotMove).getVisibility());
        // paper (2) beats rock (1), ties paper and loses to scissors (3)
        int[] playerScore = {1, 0, 0}, botScore = {0, 0, 1};
        int[] message = {R.string.YouWin_ac, R.string.Tie, R.string.YouLose_ac};
        // For example, a bot playing scissors (3) gives index 2: the player gets 0, the bot gets
        // 1, and the message is YouLose_ac.
        int bot = game.botChoice - 1;
        assertEquals(playerScore[bot], game.playerScore);
        assertEquals(botScore[bot], game.botScore);
        assertEquals(game.getString(message[bot]), cameraMessage(game));
    }

    @Test
    public void unrecognisedMoveIsNotCounted() {
        GameActivity game = startGame(false, 10);
        String[] cantRecognize = game.getResources().getStringArray(R.array.CanNotRecognize);
        // The round is over once the message is one of the CanNotRecognize texts.
        playRound(game, UNKNOWN, () -> Arrays.asList(cantRecognize).contains(cameraMessage(game)));
        assertEquals("0/10", round(game));
        // frames of 400 ms leave room for no sample in the 700 ms of sampling
        ShadowCameraPreview.frameMillis = 400;
        // The previous round left a CanNotRecognize message, and without clearing it the next wait
        // would end at once.
        game.cameraFragment.setMessage("");
        playRound(game, PAPER, () -> Arrays.asList(cantRecognize).contains(cameraMessage(game)));
        assertEquals("0/10", round(game));
        assertEquals(0, game.playerScore + game.botScore);
    }

    @Test
    public void closingTheGameWhileSamplingEndsTheRound() {
        // Built here instead of with startGame, so closeGames does not pause and destroy it a
        // second time.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent(app, GameActivity.class).putExtra("mode", false).putExtra("rounds", 1)).setup();
        GameActivity game = controller.get();
        // the counts are set up as sampling starts
        playRound(game, PAPER, () -> !game.labelCounts.isEmpty());
        ShadowCameraPreview.free();
        controller.pause().stop().destroy();
        // Five seconds of delayed tasks run after destroy, yet no round is counted and no results
        // screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0/1", round(game));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void breakingTheFistDuringTheCountdownShowsTheHint() {
        GameActivity game = startGame(true, 10);
        // The fist starts the countdown, and paper is shown once the timer reads 1. The countdown
        // then ends without a score and shows the faded hint.
        ShadowCameraPreview.shown = FIST;
        runUntil(() -> botTimer(game).equals("1"));
        ShadowCameraPreview.shown = PAPER;
        runUntil(() -> botTimer(game).equals("0"));
        assertEquals(game.getString(R.string.FistYourHand), cameraMessage(game));
        View hint = game.cameraFragment.getView().findViewById(R.id.BotMove);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(0.5f, hint.getAlpha(), 0);
        assertEquals("0/10", round(game));
    }

    @Test
    public void scoringFollowsTheWinLoseTieTable() throws Exception {
        // Zero rounds gives an endless game, so nine rounds played through the private
        // playRound(bot, player) never finish it.
        GameActivity game = startGame(false, 0);
        Method playRound = GameActivity.class.getDeclaredMethod("playRound", int.class, int.class);
        playRound.setAccessible(true);
        // outcome[bot - 1][player - 1] for the player: 1 rock, 2 paper, 3 scissors
        int[][] outcome = {{0, 1, -1}, {-1, 0, 1}, {1, -1, 0}};
        for (int bot = 1; bot <= 3; bot++) {
            for (int player = 1; player <= 3; player++) {
                int playerScore = game.playerScore, botScore = game.botScore;
                playRound.invoke(game, bot, player);
                int expected = outcome[bot - 1][player - 1];
                assertEquals(expected, game.lastOutcome);
                assertEquals(playerScore + (expected == 1 ? 1 : 0), game.playerScore);
                assertEquals(botScore + (expected == -1 ? 1 : 0), game.botScore);
            }
        }
        // Nine rounds are played out of an unlimited number, shown as the infinity sign.
        assertEquals("9/\u221E", round(game));
    }

    /** Job 5: the AI's stats are saved after each round and read back by the next game. */
    @Test
    public void aiStatsAreSavedAndReadBackByTheNextGame() throws Exception {
        GameActivity game = startGame(true, 10);
        playRound(game, PAPER);
        playRound(game, PAPER);
        GameState stats = stats(game);
        // The second paper round is a repeat of the first, so exactly one repeat counter is
        // incremented.
        assertEquals(1, stats.repeatWins + stats.repeatTies + stats.repeatLosses);
        assertEquals(stats.repeatWins, prefs.getInt("Repeat_W", -1));
        assertEquals(stats.repeatTies, prefs.getInt("Repeat_T", -1));
        assertEquals(stats.repeatLosses, prefs.getInt("Repeat_L", -1));
        // The step is saved digit-reversed under confidence.
        assertEquals(stats.reverseDigits(stats.step), prefs.getInt("confidence", -1));
        // commit writes synchronously, so the next game reads these values: Alter_W becomes
        // alterWins 4, and 71 reversed becomes step 17.
        prefs.edit().putInt("Alter_W", 4).putInt("confidence", 71).commit();
        GameState next = stats(startGame(true, 10));
        assertEquals(4, next.alterWins);
        assertEquals(17, next.step);
        assertEquals(stats.repeatWins, next.repeatWins);
    }

    @Test
    public void chanceModeKeepsNoStats() throws Exception {
        GameActivity game = startGame(false, 10);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.BarMSG).getVisibility());
        playRound(game, SCISSORS);
        assertNull(stats(game));
        assertFalse(prefs.contains("confidence"));
    }

    /** Job 6: the bot comments, shows and speaks a sentence of the saved lists, and keeps the rest. */
    @Test
    public void botSaysTheSavedSentencesAndKeepsTheRest() {
        StringListStore store = new StringListStore(app);
        store.putList("LoseSentences", new ArrayList<>(Arrays.asList("Not again.", "Fine.")));
        GameActivity game = startGame(true, 10);
        game.random = new FirstChoice();
        // A win outcome with a comment value of 1 draws from the lose sentences. FirstChoice takes
        // "Not again." and only "Fine." is left.
        game.outcomes.add(GameState.Outcome.win);
        game.commentOnStreak(1);
        assertEquals(Arrays.asList("Fine."), game.loseSentences);
        playRound(game, PAPER);
        runUntil(() -> game.listening);
        String said = text(game.findViewById(android.R.id.content), R.id.BotMSG);
        assertEquals(View.VISIBLE, game.findViewById(R.id.BotMSG).getVisibility());
        // After the next round the message is shown, and the wait ends when text-to-speech has
        // spoken the same text.
        runUntil(() -> said.equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
    }

    @Test
    public void aStreakOfThreeIsCommentedOn() {
        GameActivity game = startGame(true, 10);
        game.random = new FirstChoice();
        // The third tie in a row produces the RepeatInARow text with "3rd".
        for (int round = 0; round < 3; round++) {
            game.outcomes.add(GameState.Outcome.tie);
            game.commentOnStreak(0);
        }
        assertEquals(game.getString(R.string.RepeatInARow, "3rd"), text(game.findViewById(android.R.id.content), R.id.BotMSG));
    }

    @Test
    public void emptySentenceListIsReloadedFromTheResources() {
        GameActivity game = startGame(true, 10);
        game.random = new FirstChoice();
        // With no saved list the win sentences come from the resources. The first is shown and
        // removed, which leaves one fewer.
        game.outcomes.add(GameState.Outcome.lose);
        game.commentOnStreak(-1);
        String[] all = game.getResources().getStringArray(R.array.WinSentences);
        assertEquals(all[0], text(game.findViewById(android.R.id.content), R.id.BotMSG));
        assertEquals(all.length - 1, game.winSentences.size());
    }

    /** Job 7: a non-personalised ad shows after every third round and hides at the countdown. */
    @Test
    public void adShowsEveryThirdRoundAndHidesAtTheCountdown() {
        GameActivity game = startGame(false, 10);
        View ad = game.findViewById(R.id.fl_adplaceholder);
        // Idling lets the ad load, and the headline tells which kind was requested.
        idle();
        assertEquals("Non-personalised ad", text(ad, R.id.ad_headline));
        // The ad stays hidden for rounds one to three, appears while the game waits for the
        // fourth, and hides once a fist starts the countdown.
        for (int round = 0; round < 3; round++) {
            assertEquals(View.GONE, ad.getVisibility());
            playRound(game, SCISSORS);
        }
        runUntil(() -> game.listening);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ShadowCameraPreview.shown = FIST;
        runUntil(() -> !game.listening);
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void optedInUsersGetPersonalisedAdsAndProNone() {
        // The ad_personalization extra asks for a personalised ad.
        GameActivity game = startGame(new Intent(app, GameActivity.class).putExtra("ad_personalization", true));
        idle();
        assertEquals("Personalised ad", text(game.findViewById(R.id.fl_adplaceholder), R.id.ad_headline));
        // With payment forced to succeed, onBuyClicked marks pro as bought, so the next game adds
        // no ad view.
        InAppBilling.setPaidForTest(true);
        Robolectric.setupActivity(MainActivity.class).onBuyClicked();
        idle();
        GameActivity pro = startGame(true, 10);
        idle();
        assertEquals(0, ((android.view.ViewGroup) pro.findViewById(R.id.fl_adplaceholder)).getChildCount());
    }

    /** Job 8: after the last round the results show the score that was played. */
    @Test
    public void lastRoundOpensTheResultsWithTheScore() {
        GameActivity game = startGame(true, 10);
        // Ten rounds cycle through paper, scissors and fist (rock), and each must end on the next
        // round label.
        int[] moves = {PAPER, SCISSORS, FIST};
        for (int i = 0; i < 10; i++) {
            assertEquals((i + 1) + "/10", playRound(game, moves[i % 3]));
        }
        runUntil(game::isFinishing);
        // The results screen is built from the intent the game started, so it shows the score of
        // the game that was played.
        Intent results = shadowOf(game).getNextStartedActivity();
        assertEquals(10, results.getIntExtra("TotalRounds", 0));
        ResultsActivity screen = Robolectric.buildActivity(ResultsActivity.class, results).setup().get();
        View shown = screen.findViewById(android.R.id.content);
        assertEquals(game.playerScore + " : " + game.botScore, text(shown, R.id.FinalScore));
        int verdict = game.playerScore > game.botScore ? R.string.YouWin_ac
                : game.playerScore < game.botScore ? R.string.YouLose_ac : R.string.Tie;
        assertEquals(game.getString(verdict), text(shown, R.id.Verdict));
        // The sentence lists left at the end of the game are saved under their names.
        assertEquals(game.winSentences, new StringListStore(app).getList("WinSentences"));
        assertEquals(game.loseSentences, new StringListStore(app).getList("LoseSentences"));
    }
}
