/*
 * Tests GameState's AI rules by setting its fields directly and reading them back. The random
 * source is replaced through reflection so that each draw is fixed. AppCase supplies the
 * preferences used by the save test.
 */
package cc.teltedor.rps;

import static org.junit.Assert.*;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Random;

/** The AI's rules (job 5). */
public class GameStateTest extends AppCase {
    private final GameState state = new GameState();

    /**
     * Replaces the private random field with a Random whose nextInt returns value whatever the
     * bound is, then makes the computer choose.
     */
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
        // With the reset weights, paper at 33.33 and rock at 33.33, a draw below 33.33 picks paper
        // (2), one below 66.66 picks rock (1), and anything else picks scissors (3). So 33 gives
        // paper, 34 gives rock, 66 gives rock and 67 gives scissors.
        int[][] drawAndChoice = {{0, 2}, {33, 2}, {34, 1}, {66, 1}, {67, 3}, {100, 3}};
        for (int[] pair : drawAndChoice) {
            draw(pair[0]);
            assertEquals("draw " + pair[0], pair[1], state.computerChoice);
        }
        // Paper at 0 and rock at 99 leave a draw of 99 past both, so it falls on scissors.
        state.paperWeight = 0;
        state.rockWeight = 99;
        draw(99);
        assertEquals(3, state.computerChoice);
    }

    @Test
    public void weightsMoveAgainstTheHabitThatPaysThePlayer() {
        // for each player choice, the paper and rock weights after a rewarded repeat
        float[][] expected = {{48.33f, 38.33f}, {28.33f, 18.33f}, {18.33f, 48.33f}};
        for (int choice = 1; choice <= 3; choice++) {
            state.resetWeights();
            state.adjustWeights(choice, 0, 1);
            assertEquals(expected[choice - 1][0], state.paperWeight, 0.01);
            assertEquals(expected[choice - 1][1], state.rockWeight, 0.01);
            state.resetWeights();
            state.adjustWeights(choice, 1, 0);
            // With the arguments 1,0, paper moves the same distance the other way. For choice 1
            // that is 66.66-48.33 = 18.33, which is 33.33-15.
            assertEquals(66.66f - expected[choice - 1][0], state.paperWeight, 0.01);
            state.resetWeights();
            state.adjustWeights(choice, 1, 1);
            // Equal arguments leave the weight exactly at its reset value.
            assertEquals(33.33f, state.paperWeight, 0);
        }
    }

    @Test
    public void outcomesCountTheRepeatOrChangeAfterThePreviousOutcome() {
        state.setPlayerChoice(1);
        // No previous choice exists yet, so nothing is counted.
        state.onWin(1);
        assertEquals(0, state.repeatWins + state.alterWins);
        state.lastPlayerChoice = 1;
        state.setPlayerChoice(1);
        // Repeating choice 1 after a win is counted as repeatWins, even though this round is a
        // loss, because the counter follows the previous outcome.
        state.onLose(1);
        assertEquals(1, state.repeatWins);
        state.lastPlayerChoice = 1;
        state.setPlayerChoice(3);
        // Changing from 1 to 3 after the loss counts alterLosses, and this tie becomes the new
        // lastOutcome.
        state.onTie(3);
        assertEquals(1, state.alterLosses);
        assertEquals(GameState.Outcome.tie, state.lastOutcome);
    }

    @Test
    public void stepFollowsWhetherTheLeaderWasPlayed() {
        state.paperWeight = 60;
        state.updateLeader();
        // Paper (2) leads at 60. Playing it and losing raises step to 16, and winning lowers it to
        // 15. Winning with rock, which is not the leader, leaves step unchanged.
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
        // Scissors take what remains of 100, which is 60 in the last row. Equal default weights
        // give leader 0.
        float[][] weights = {{20, 50, 1}, {50, 20, 2}, {20, 20, 3}};
        for (float[] w : weights) {
            state.paperWeight = w[0];
            state.rockWeight = w[1];
            state.updateLeader();
            assertEquals((int) w[2], state.leader);
        }
    }

    @Test
    public void normalizeBringsCountersWeightsAndStepIntoRange() {
        state.alterWins = 9;
        state.repeatTies = 7;
        state.repeatLosses = 5;
        state.paperWeight = 0.5f;
        state.rockWeight = 97;
        state.step = 0;
        state.normalize();
        // Counters of 9 and 7 each drop by one while 5 stays, weights of 0.5 and 97 become 3 and
        // 95, and step 0 becomes 2 while 26 becomes 24.
        assertEquals(8, state.alterWins);
        assertEquals(6, state.repeatTies);
        assertEquals(5, state.repeatLosses);
        assertEquals(2, state.step);
        assertEquals(3f, state.paperWeight, 0);
        assertEquals(95f, state.rockWeight, 0);
        state.step = 26;
        state.normalize();
        assertEquals(24, state.step);
    }

    @Test
    public void statsAreSavedUnderTheirKeysWithTheStepReversed() {
        state.editor = prefs.edit();
        state.step = 17;
        state.repeatWins = 3;
        state.alterTies = 2;
        state.saveStats();
        // A step of 17 is stored reversed as 71, and reversing it again returns 17.
        assertEquals(71, prefs.getInt(PreferenceKeys.confidenceKey, 0));
        assertEquals(3, prefs.getInt(PreferenceKeys.repeatWinKey, 0));
        assertEquals(2, prefs.getInt(PreferenceKeys.alterTieKey, 0));
        assertEquals(17, state.reverseDigits(prefs.getInt(PreferenceKeys.confidenceKey, 0)));
    }

    @Test
    public void reverseDigitsKeepsTheSignAndRefusesOverflow() {
        // Trailing zeros are lost (100 becomes 1), and the sign is kept. Reversing 1000000009
        // gives 9000000001, which exceeds Integer.MAX_VALUE, so it throws.
        assertEquals(51, state.reverseDigits(15));
        assertEquals(-21, state.reverseDigits(-12));
        assertEquals(1, state.reverseDigits(100));
        assertThrows(IllegalArgumentException.class, () -> state.reverseDigits(1_000_000_009));
    }
}
