package cc.teltedor.rps;

import android.content.SharedPreferences;

import java.util.Random;

/**
 * Weights are percentages. Rock and paper are stored, and scissors is whatever remains of 100.
 * Choices are encoded as 1 paper, 2 rock and 3 scissors.
 */
public class GameState {
    public int step = 15;
    public int margin = 5;
    public float rockWeight = 33.33f;
    public float paperWeight = 33.33f;
    private int playerChoice;
    private Random random = new Random();
    private int randomValue;
    public int computerChoice;
    public int currentPlayer = 0;
    public Outcome lastOutcome = Outcome.none;
    public int leader = 0;
    public int playerTies = 0;
    public int playerLosses = 0;
    public int playerWins = 0;
    public int opponentTies = 0;
    public int opponentLosses = 0;
    public int opponentWins = 0;
    public Outcome currentOutcome;
    private float remainingWeight;
    public SharedPreferences.Editor editor;

    public void chooseComputerMove() {
        // The draw covers 0..100 inclusive, so a value of 100 always lands on choice 3. With
        // weights of 33.33, values 0-33 give rock, 34-66 give paper and 67-100 give the remainder.
        randomValue = random.nextInt(100 + 1);
        int choice = randomValue < rockWeight ? 2 : randomValue < (rockWeight + paperWeight) ? 1 : 3;
        computerChoice = choice;
    }

    public void setPlayerChoice(int newChoice) {
        // The leader is computed from the weights as they stand before this move.
        updateLeader();
        playerChoice = newChoice;
    }

    public void adjustWeights(int playerChoice, float opponentReward, float playerReward) {
        if (playerChoice == 1) {
            if (playerReward > opponentReward) {
                paperWeight = paperWeight + step / 3f;
                rockWeight += step;
            } else if (opponentReward > playerReward) {
                paperWeight = paperWeight - step / 3f;
                rockWeight -= step;
            }
        }

        if (playerChoice == 2) {
            if (playerReward > opponentReward) {
                paperWeight = paperWeight - step;
                rockWeight -= step / 3f;
            } else if (opponentReward > playerReward) {
                paperWeight = paperWeight + step;
                rockWeight += step / 3f;
            }
        }

        if (playerChoice == 3) {
            if (playerReward > opponentReward) {
                paperWeight = paperWeight + step;
                rockWeight -= step;
            } else if (opponentReward > playerReward) {
                paperWeight = paperWeight - step;
                rockWeight += step;
            }
        }
    }

    public void resetWeights() {
        rockWeight = 33.33f;
        paperWeight = 33.33f;
    }

    /**
     * The counters are recorded using the previous lastOutcome, and lastOutcome is updated only at
     * the end. The order matters.
     */
    public void onWin(int playerChoice) {
        if (leader == computerChoice) {
            step--;
        }
        currentOutcome = Outcome.win;
        recordOutcome();
        resetWeights();
        adjustWeights(playerChoice, opponentWins, playerWins);
        lastOutcome = Outcome.win;
    }

    public void updateLeader() {
        remainingWeight = 100f - paperWeight - rockWeight;
        leader = 0;
        if (paperWeight > remainingWeight && paperWeight > rockWeight) {
            leader = 1;
        }
        if (rockWeight > paperWeight && rockWeight > remainingWeight) {
            leader = 2;
        }
        // The 0.01 margin prevents float noise from making the remainder the leader when all three
        // weights are about equal. If there is a full tie, leader stays 0.
        if (remainingWeight > paperWeight + 0.01f && remainingWeight > rockWeight + 0.01f) {
            leader = 3;
        }

    }

    public void onTie(int playerChoice) {
        currentOutcome = Outcome.tie;
        recordOutcome();
        resetWeights();
        adjustWeights(playerChoice, opponentTies, playerTies);
        lastOutcome = Outcome.tie;
    }

    public void recordOutcome() {

        if (lastOutcome == Outcome.win) {
            if (currentPlayer == playerChoice) {
                playerWins++;
            } else {
                opponentWins++;
            }
        }

        if (lastOutcome == Outcome.tie) {
            if (currentPlayer == playerChoice) {
                playerTies++;
            } else {
                opponentTies++;
            }
        }

        if (lastOutcome == Outcome.lose) {
            if (currentPlayer == playerChoice) {
                playerLosses++;
            } else {
                opponentLosses++;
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
        adjustWeights(playerChoice, opponentLosses, playerLosses);
        lastOutcome = Outcome.lose;
    }

    /**
     * Works in long arithmetic so a reversed value above the int range is caught instead of
     * wrapping; such a value throws. The sign is kept, so -12 becomes -21 and 15 becomes 51.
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
        // The step is stored with its digits reversed, so anything reading it back must reverse
        // the digits again.
        editor.putInt(PreferenceKeys.confidenceKey, reverseDigits(step));
        editor.putInt(PreferenceKeys.repeatWinKey, playerWins);
        editor.putInt(PreferenceKeys.repeatLoseKey, playerLosses);
        editor.putInt(PreferenceKeys.repeatTieKey, playerTies);

        editor.putInt(PreferenceKeys.alterWinKey, opponentWins);
        editor.putInt(PreferenceKeys.alterLoseKey, opponentLosses);
        editor.putInt(PreferenceKeys.alterTieKey, opponentTies);
        editor.apply();
    }

    /**
     * Each call moves an imbalanced counter pair at most one step closer. It also sends a step that
     * has left 1..25 back to 2 or 24, and keeps the rock and paper weights at or below 99 in total,
     * so scissors keeps at least 1.
     */
    public void normalize() {
        if (opponentWins > playerWins + margin) {
            --opponentWins;
        }

        if (playerWins > opponentWins + margin) {
            --playerWins;
        }

        if (opponentTies > playerTies + margin) {
            --opponentTies;
        }

        if (playerTies > opponentTies + margin) {
            --playerTies;
        }

        if (opponentLosses > playerLosses + margin) {
            --opponentLosses;
        }

        if (playerLosses > opponentLosses + margin) {
            --playerLosses;
        }

        if (rockWeight < 1) {
            rockWeight = 5f;
        }

        if (paperWeight < 1) {
            paperWeight = 5f;
        }

        if (step < 1)
            step = 2;
        if (step > 25)
            step = 24;

        while (rockWeight + paperWeight > 99) {
            rockWeight--;
            paperWeight--;
        }
    }

    enum Outcome {none, win, lose, tie}
}
