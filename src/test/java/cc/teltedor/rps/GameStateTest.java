package cc.teltedor.rps;

import static org.junit.Assert.*;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Random;

/** The AI's rules (job 5). */
public class GameStateTest extends AppCase {
    private final GameState state = new GameState();

    private void draw(int value) throws Exception {
        Field random = GameState.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(state, new Random() {
            @Override
            public int nextInt(int bound) {
                return value;
            }
        });
        state.chooseComputerMove();
    }

    @Test
    public void theDrawFallsOnTheWeights() throws Exception {
        int[][] drawAndChoice = {{0, 2}, {33, 2}, {34, 1}, {66, 1}, {67, 3}, {100, 3}};
        for (int[] pair : drawAndChoice) {
            draw(pair[0]);
            assertEquals("draw " + pair[0], pair[1], state.computerChoice);
        }
        state.rockWeight = 0;
        state.paperWeight = 99;
        draw(99);
        assertEquals(3, state.computerChoice);
    }

    @Test
    public void weightsMoveAgainstTheHabitThatPaysThePlayer() {
        // for each player choice, the rock and paper weights after a rewarded repeat
        float[][] expected = {{48.33f, 38.33f}, {28.33f, 18.33f}, {18.33f, 48.33f}};
        for (int choice = 1; choice <= 3; choice++) {
            state.resetWeights();
            state.adjustWeights(choice, 0, 1);
            assertEquals(expected[choice - 1][0], state.rockWeight, 0.01);
            assertEquals(expected[choice - 1][1], state.paperWeight, 0.01);
            state.resetWeights();
            state.adjustWeights(choice, 1, 0);
            assertEquals(66.66f - expected[choice - 1][0], state.rockWeight, 0.01);
            state.resetWeights();
            state.adjustWeights(choice, 1, 1);
            assertEquals(33.33f, state.rockWeight, 0);
        }
    }

    @Test
    public void outcomesCountTheRepeatOrChangeAfterThePreviousOutcome() {
        state.setPlayerChoice(1);
        state.onWin(1);
        assertEquals(0, state.playerWins + state.opponentWins);
        state.currentPlayer = 1;
        state.setPlayerChoice(1);
        state.onLose(1);
        assertEquals(1, state.playerWins);
        state.currentPlayer = 1;
        state.setPlayerChoice(3);
        state.onTie(3);
        assertEquals(1, state.opponentLosses);
        assertEquals(GameState.Outcome.tie, state.lastOutcome);
    }

    @Test
    public void stepFollowsWhetherTheLeaderWasPlayed() {
        state.rockWeight = 60;
        state.updateLeader();
        state.computerChoice = 2;
        state.onLose(1);
        assertEquals(16, state.step);
        state.onWin(1);
        assertEquals(15, state.step);
        state.computerChoice = 1;
        state.onWin(1);
        assertEquals(15, state.step);
    }

    @Test
    public void leaderIsTheHeaviestChoiceOrNoneOnATie() {
        state.updateLeader();
        assertEquals(0, state.leader);
        float[][] weights = {{20, 50, 1}, {50, 20, 2}, {20, 20, 3}};
        for (float[] w : weights) {
            state.rockWeight = w[0];
            state.paperWeight = w[1];
            state.updateLeader();
            assertEquals((int) w[2], state.leader);
        }
    }

    @Test
    public void normalizeBringsCountersWeightsAndStepIntoRange() {
        state.opponentWins = 9;
        state.playerTies = 7;
        state.playerLosses = 5;
        state.rockWeight = 0.5f;
        state.paperWeight = 97;
        state.step = 0;
        state.normalize();
        assertEquals(8, state.opponentWins);
        assertEquals(6, state.playerTies);
        assertEquals(5, state.playerLosses);
        assertEquals(2, state.step);
        assertEquals(3f, state.rockWeight, 0);
        assertEquals(95f, state.paperWeight, 0);
        state.step = 26;
        state.normalize();
        assertEquals(24, state.step);
    }

    @Test
    public void statsAreSavedUnderTheirKeysWithTheStepReversed() {
        state.editor = prefs.edit();
        state.step = 17;
        state.playerWins = 3;
        state.opponentTies = 2;
        state.saveStats();
        assertEquals(71, prefs.getInt(PreferenceKeys.confidenceKey, 0));
        assertEquals(3, prefs.getInt(PreferenceKeys.repeatWinKey, 0));
        assertEquals(2, prefs.getInt(PreferenceKeys.alterTieKey, 0));
        assertEquals(17, state.reverseDigits(prefs.getInt(PreferenceKeys.confidenceKey, 0)));
    }

    @Test
    public void reverseDigitsKeepsTheSignAndRefusesOverflow() {
        assertEquals(51, state.reverseDigits(15));
        assertEquals(-21, state.reverseDigits(-12));
        assertEquals(1, state.reverseDigits(100));
        assertThrows(IllegalArgumentException.class, () -> state.reverseDigits(1_000_000_009));
    }
}
