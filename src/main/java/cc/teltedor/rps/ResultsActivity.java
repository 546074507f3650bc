package cc.teltedor.rps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the final score of a game, out of its rounds, and the verdict. Back returns to the menu,
 * since the game finished before this started.
 */
public class ResultsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);
        Intent intent = getIntent();
        // Missing extras read as 0, so a bare intent shows 0 : 0, a tie, out of 0 rounds.
        int playerScore = intent.getIntExtra("PlayerScore", 0);
        int botScore = intent.getIntExtra("BotScore", 0);
        ((TextView) findViewById(R.id.FinalScore)).setText(playerScore + " : " + botScore);
        ((TextView) findViewById(R.id.Rounds)).setText(getString(R.string.OutOfRounds, intent.getIntExtra("TotalRounds", 0)));
        ((TextView) findViewById(R.id.Verdict)).setText(
                playerScore > botScore ? R.string.YouWin_ac : playerScore < botScore ? R.string.YouLose_ac : R.string.Tie);
        // The same asset font as the other screens, over the whole content.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.Font_regular));
        new TypefaceHelper(typeface).applyTypeface(findViewById(android.R.id.content));
    }
}
