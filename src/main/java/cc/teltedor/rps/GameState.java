/*
 * Tracks an adaptive computer opponent. The rock and paper weights drive chooseComputerMove,
 * counters record whether the player kept or changed a move after each kind of outcome, and step
 * sets how far the weights move. A round calls setPlayerChoice, which fixes the leading choice
 * from the weights then in use, and then one of onWin, onTie or onLose. Each of those records the
 * reaction to the previous outcome, resets the weights to even and tilts them using the counter
 * pair for the current outcome. They read computerChoice and playerChoice, so both must be set for
 * the round first; saveStats needs editor assigned beforehand.
 */
package cc.teltedor.rps;

import android.content.SharedPreferences;

import java.util.Random;

/**
 * Weights are percentages. Rock and paper are stored, and scissors is whatever remains of 100.
 * Choices are encoded as 1 rock, 2 paper and 3 scissors. The repeat and alter counters count, for
 * each previous outcome, how often the player then repeated or changed their move.
 */
public class GameState {
    /**
     * Percentage points moved per adjustment; onLose raises it and onWin lowers it, but only when
     * leader matched the computer's move.
     */
    public int step = 15;
    /**
     * Largest gap normalize tolerates between a repeat counter and its alter counter before
     * trimming the larger one.
     */
    public int margin = 5;
    public float paperWeight = 33.33f;
    public float rockWeight = 33.33f;
    private int playerChoice;
    private Random random = new Random();
    private int randomValue;
    public int computerChoice;
    /**
     * Starts at 0, which matches no encoded choice; recordOutcome compares it with the current
     * playerChoice.
     */
    public int lastPlayerChoice = 0;
    public Outcome lastOutcome = Outcome.none;
    /**
     * 0 means no choice holds a qualifying lead; otherwise 1 to 3 in the move encoding.
     */
    public int leader = 0;
    public int repeatTies = 0;
    public int repeatLosses = 0;
    public int repeatWins = 0;
    public int alterTies = 0;
    public int alterLosses = 0;
    public int alterWins = 0;
    public Outcome currentOutcome;
    private float remainingWeight;
    /**
     * Must be assigned before saveStats, which writes through it without a null check.
     */
    public SharedPreferences.Editor editor;

    public void chooseComputerMove() {
        // The draw covers 0..100 inclusive, so a value of 100 always lands on choice 3. With
        // weights of 33.33, values 0-33 give paper, 34-66 give rock and 67-100 give the remainder.
        randomValue = random.nextInt(100 + 1);
        computerChoice = randomValue < paperWeight ? 2 : randomValue < (paperWeight + rockWeight) ? 1 : 3;
    }

    /**
     * The leader is computed before the outcome handlers reset the weights, so it reflects the
     * weights the computer just drew from.
     */
    public void setPlayerChoice(int newChoice) {
        updateLeader();
        playerChoice = newChoice;
    }

    /**
     * Shifts rock and paper by step or step/3, and scissors takes up the remainder; equal counts
     * leave the weights unchanged. With step 15 and choice 1 repeated more often: rock 38.33,
     * paper 48.33, scissors 13.34.
     */
    public void adjustWeights(int playerChoice, float alterCount, float repeatCount) {
        if (playerChoice == 1) {
            if (repeatCount > alterCount) {
                rockWeight = rockWeight + step / 3f;
                paperWeight += step;
            } else if (alterCount > repeatCount) {
                rockWeight = rockWeight - step / 3f;
                paperWeight -= step;
            }
        }

        // Repeated paper with step 15: rock 18.33, paper 28.33, scissors 53.34.
        if (playerChoice == 2) {
            if (repeatCount > alterCount) {
                rockWeight = rockWeight - step;
                paperWeight -= step / 3f;
            } else if (alterCount > repeatCount) {
                rockWeight = rockWeight + step;
                paperWeight += step / 3f;
            }
        }

        // Repeated scissors with step 15: rock 48.33, paper 18.33, scissors 33.34.
        if (playerChoice == 3) {
            if (repeatCount > alterCount) {
                rockWeight = rockWeight + step;
                paperWeight -= step;
            } else if (alterCount > repeatCount) {
                rockWeight = rockWeight - step;
                paperWeight += step;
            }
        }
    }

    /**
     * Each outcome handler starts from this even split, so tilts from earlier rounds never
     * accumulate.
     */
    public void resetWeights() {
        paperWeight = 33.33f;
        rockWeight = 33.33f;
    }

    /**
     * recordOutcome must run before lastOutcome is overwritten, because it reads the previous
     * round's outcome.
     */
    public void onWin(int playerChoice) {
        if (leader == computerChoice) {
            step--;
        }
        currentOutcome = Outcome.win;
        recordOutcome();
        resetWeights();
        adjustWeights(playerChoice, alterWins, repeatWins);
        lastOutcome = Outcome.win;
    }

    /**
     * Later checks overwrite earlier ones. Rock and paper need only a strict lead, but scissors
     * must beat both by more than 0.01; if nothing qualifies, leader stays 0.
     */
    public void updateLeader() {
        remainingWeight = 100f - rockWeight - paperWeight;
        leader = 0;
        if (rockWeight > remainingWeight && rockWeight > paperWeight) {
            leader = 1;
        }
        if (paperWeight > rockWeight && paperWeight > remainingWeight) {
            leader = 2;
        }
        if (remainingWeight > rockWeight + 0.01f && remainingWeight > paperWeight + 0.01f) {
            leader = 3;
        }

    }

    public void onTie(int playerChoice) {
        currentOutcome = Outcome.tie;
        recordOutcome();
        resetWeights();
        adjustWeights(playerChoice, alterTies, repeatTies);
        lastOutcome = Outcome.tie;
    }

    /**
     * Files the new playerChoice under the previous outcome, as a repeat if it equals
     * lastPlayerChoice and as an alter otherwise; with lastOutcome none nothing is counted.
     */
    public void recordOutcome() {

        if (lastOutcome == Outcome.win) {
            if (lastPlayerChoice == playerChoice) {
                repeatWins++;
            } else {
                alterWins++;
            }
        }

        if (lastOutcome == Outcome.tie) {
            if (lastPlayerChoice == playerChoice) {
                repeatTies++;
            } else {
                alterTies++;
            }
        }

        if (lastOutcome == Outcome.lose) {
            if (lastPlayerChoice == playerChoice) {
                repeatLosses++;
            } else {
                alterLosses++;
            }
        }

    }

    public void onLose(int playerChoice) {
        if (leader == computerChoice) {
            step++;
        }
        currentOutcome = Outcome.lose;
        recordOutcome();
        resetWeights();
        adjustWeights(playerChoice, alterLosses, repeatLosses);
        lastOutcome = Outcome.lose;
    }

    /**
     * Builds the result in a long so overflow can be detected. For example, 15 gives 51 and 20
     * gives 2. A negative input keeps its sign because Java's % does, so -15 gives -51. Input
     * 1999999999 gives 9999999991, which exceeds the int range and throws.
     */
    public int reverseDigits(int i) {
        long n = i;
        long rev = 0;
        while (n != 0) {
            long k = n % 10;
            rev = rev * 10 + k;
            n = n / 10;
        }
        if (rev > Integer.MAX_VALUE || rev < Integer.MIN_VALUE)
            throw new IllegalArgumentException();
        return (int) rev;
    }

    public void saveStats() {
        // Step is stored digit-reversed under the confidence key, for example 15 as 51.
        editor.putInt(PreferenceKeys.confidenceKey, reverseDigits(step));
        editor.putInt(PreferenceKeys.repeatWinKey, repeatWins);
        editor.putInt(PreferenceKeys.repeatLoseKey, repeatLosses);
        editor.putInt(PreferenceKeys.repeatTieKey, repeatTies);

        editor.putInt(PreferenceKeys.alterWinKey, alterWins);
        editor.putInt(PreferenceKeys.alterLoseKey, alterLosses);
        editor.putInt(PreferenceKeys.alterTieKey, alterTies);
        // apply() commits the edits in the background without reporting failure.
        editor.apply();
    }

    /**
     * Each call moves an imbalanced counter pair at most one step closer. It also sends a step that
     * has left 1..25 back to 2 or 24, and keeps the rock and paper weights at or below 99 in total,
     * so scissors keeps at least 1.
     */
    public void normalize() {
        if (alterWins > repeatWins + margin) {
            --alterWins;
        }

        if (repeatWins > alterWins + margin) {
            --repeatWins;
        }

        if (alterTies > repeatTies + margin) {
            --alterTies;
        }

        if (repeatTies > alterTies + margin) {
            --repeatTies;
        }

        if (alterLosses > repeatLosses + margin) {
            --alterLosses;
        }

        if (repeatLosses > alterLosses + margin) {
            --repeatLosses;
        }

        // A weight below 1 is lifted to 5 rather than to 1.
        if (paperWeight < 1) {
            paperWeight = 5f;
        }

        if (rockWeight < 1) {
            rockWeight = 5f;
        }

        if (step < 1)
            step = 2;
        if (step > 25)
            step = 24;

        // Each pass takes one point from both weights: 60 plus 45 needs three passes to reach 57
        // plus 42, which is 99.
        while (paperWeight + rockWeight > 99) {
            paperWeight--;
            rockWeight--;
        }
    }

    enum Outcome {none, win, lose, tie}
}
