/*
 * Runs one rock‑paper‑scissors match against an on‑screen bot, using hand labels that the camera
 * fragment reports through the listener callbacks. A round starts when a confident label "1"
 * arrives: the intro timer counts down and picks the bot's move. It then starts a sampling loop on
 * the handler that tallies the reported labels and scores the majority. The round sequence is
 * startCountdown, introTimer, chooseBotChoice, resetCounts and startSampling, then onSampleTick,
 * finishSampling, playRound and nextRound. nextRound either re-arms the activity for another round
 * or opens the results screen. In AI mode, per-move statistics live in a GameState that writes
 * through the same SharedPreferences editor as this activity.
 */
package cc.teltedor.rps;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts both fragments and acts as the camera fragment's listener, so all round state is kept in
 * the fields below and changed from the camera callbacks, timers and handler posts.
 */
public class GameActivity extends Activity implements TextToSpeech.OnInitListener, Camera2BasicFragment.Listener {
    private ViewGroup rootView;
    public Camera2BasicFragment cameraFragment;
    public Bot botFragment;
    private TextToSpeech tts;
    private LinearLayout barMessage;
    private AdLoader adLoader;
    private UnifiedNativeAd nativeAd;
    private UnifiedNativeAdView adView;
    private FrameLayout adContainer;
    private TextView roundText;
    private Typeface typeface;
    private Boolean cameraFailed;
    private TypefaceHelper typefaceApplier;
    /**
     * Drives the spoken 1‑2‑3 countdown; it is also the only timer that cancelCountdown stops.
     */
    private CountDownTimer introTimer = null;
    private CountDownTimer countdownTimer = null;
    /**
     * Set while a countdown or round is running so repeated "1" recognitions do not restart the
     * countdown; onPause also sets it to block starts while paused.
     */
    private Boolean roundInProgress = false;
    /**
     * Shared counter: the intro countdown uses it for ticks 1 to 4, then startSampling resets it
     * and onSampleTick reuses it to count samples.
     */
    private int tickCount = 0;
    private String lastMessage = "";
    /**
     * Length of the current run of equal outcomes; 1 means the last outcome differs from the one
     * before it.
     */
    private int streak = 1;
    private Timer resumeTimer = null;
    private Boolean playedWithAI;
    /**
     * While true, losing the "1" gesture during the countdown aborts the round; tick 3 clears it,
     * so from then on the round cannot be interrupted.
     */
    public Boolean listening = true;
    private final Handler handler = new Handler();
    Random random = new Random();
    /**
     * Votes per label "0" to "4" for the current sampling window; resetCounts must seed all five
     * keys because onSampleTick unboxes the existing count.
     */
    HashMap<String, Integer> labelCounts;
    ArrayList<String> winSentences, tieSentences, loseSentences;
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private StringListStore prefsStore;
    public String lastGesture = "";
    private SoundPlayer effectsPlayer;
    SoundPlayer resultSounds, countdownSounds;
    /**
     * lastOutcome is 1 for a player win, 0 for a tie and -1 for a loss; sampleIntervalMs and
     * sampleCount are derived from processTime in startSampling.
     */
    int blueColor, redColor, sampleCount, lastOutcome, sampleIntervalMs;
    public long processTime = 0;
    private TextView botMessage;
    int botScore = 0, playerScore = 0, unusedCounter = 0;
    public Boolean recognitionEnabled = true;
    private Runnable samplingTask = null;
    private Boolean sampling = false;
    private int totalRounds = 0, roundsDone = 0;
    /**
     * Maps each move to the move it beats, using 1 rock, 2 paper and 3 scissors as drawn by
     * drawableForChoice: rock beats scissors, paper beats rock, scissors beats paper.
     */
    private Map<Integer, Integer> beatsMap;
    public int botChoice;
    /**
     * History of AI-mode outcomes; commentOnStreak compares its last two entries to detect
     * repeats.
     */
    ArrayList<GameState.Outcome> outcomes = new ArrayList<>();
    private GameState stats;
    private Boolean adPersonalization = false, refereeVoice = true, aiTalking = true, aiVoice = true,
            soundEffects = true, adsRemoved = false, showAd = false, adLoaded = false;


    /**
     * Reads the intent extras and preferences, binds views and fragments, and builds the intro
     * timer. Fields that later code dereferences (roundText, stats, the sound players, fragments)
     * must be assigned here before any callback runs.
     */
    private void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = this.prefs.edit();

        // First child of the content frame, so the font pass at the end reaches every view of the
        // inflated layout.
        rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // read arguments passed to this activity
        Intent intent = getIntent();
        playedWithAI = intent.getBooleanExtra("mode", true);
        // A value of 0 means an endless match: updateRoundLabel shows an infinity sign, and
        // nextRound never reaches roundsDone == 0 once a round has been counted.
        totalRounds = intent.getIntExtra("rounds", 10);
        prefsStore = new StringListStore(this);

        adPersonalization = intent.getBooleanExtra("ad_personalization", false);
        roundText = findViewById(R.id.Round);
        updateRoundLabel(roundsDone);
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.Font_regular));
        typefaceApplier = new TypefaceHelper(typeface);
        refereeVoice = this.prefs.getBoolean("referee_voice", true);
        aiVoice = this.prefs.getBoolean("ai_voice", true);
        aiTalking = this.prefs.getBoolean("ai_talking", true);
        soundEffects = this.prefs.getBoolean("sound_effects", true);
        // Ads count as removed only when the stored string equals this exact value; the default
        // "0" keeps ads on.
        adsRemoved = this.prefs.getString(PreferenceKeys.prcKey, "0").equals("180113200914");
        adContainer = findViewById(R.id.fl_adplaceholder);
        if (!adsRemoved) {
            adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
            loadAd();
        }
        barMessage = findViewById(R.id.BarMSG);

        // read saved stats from previous games
        if (playedWithAI) {
            stats = new GameState();
            stats.editor = this.prefsEditor;
            // The stored value goes through stats.reverseDigits before GameState uses it; the
            // stats object also gets this activity's editor so saveStats writes to the same
            // preferences.
            stats.step = stats.reverseDigits(this.prefs.getInt(PreferenceKeys.confidenceKey, 51));
            stats.repeatWins = this.prefs.getInt(PreferenceKeys.repeatWinKey, 0);
            stats.repeatLosses = this.prefs.getInt(PreferenceKeys.repeatLoseKey, 0);
            stats.repeatTies = this.prefs.getInt(PreferenceKeys.repeatTieKey, 0);
            stats.alterWins = this.prefs.getInt(PreferenceKeys.alterWinKey, 0);
            stats.alterLosses = this.prefs.getInt(PreferenceKeys.alterLoseKey, 0);
            stats.alterTies = this.prefs.getInt(PreferenceKeys.alterTieKey, 0);
        } else {
            // The bar message is only relevant in AI mode; playRound hides it again in the other
            // mode, and nextRound may show it around ads.
            barMessage.setVisibility(View.INVISIBLE);
        }

        effectsPlayer = new SoundPlayer();
        resultSounds = new SoundPlayer();
        countdownSounds = new SoundPlayer();
        botMessage = findViewById(R.id.BotMSG);
        cameraFragment = (Camera2BasicFragment) getFragmentManager().findFragmentById(R.id.CameraFrag);
        botFragment = (Bot) getFragmentManager().findFragmentById(R.id.BotFrag);
        cameraFragment.useNnapi = this.prefs.getBoolean("use_nnapi", false);
        labelCounts = new HashMap<>();
        beatsMap = new HashMap<Integer, Integer>() {
            {
                put(1, 3);
                put(2, 1);
                put(3, 2);
            }
        };
        blueColor = getResources().getColor(R.color.blue_light);
        redColor = getResources().getColor(R.color.red_light);
        // Remaining bot sentences from earlier matches; pickSentence removes used ones and refills
        // from resources when a list runs empty, and goToResults stores the remainder.
        loseSentences = prefsStore.getList(PreferenceKeys.loseSentencesKey);
        tieSentences = prefsStore.getList(PreferenceKeys.tieSentencesKey);
        winSentences = prefsStore.getList(PreferenceKeys.winSentencesKey);
        // onInit runs asynchronously once the engine is ready, so speak can be called before the
        // language is set.
        tts = new TextToSpeech(this, this);
        // intro timer
        introTimer = new CountDownTimer(4500L, 850L) {
            public void onTick(long millisUntilFinished) {
                tickCount++;
                // Tick 4 is excluded so the display stays on "3" until the bot's move replaces the
                // timer.
                if (tickCount != 4) {
                    botFragment.setTimerText(String.valueOf(tickCount));
                    // Releasing before each play stops the previous number's clip from overlapping
                    // the next one.
                    countdownSounds.release();
                    int volume = tts.isSpeaking() ? 70 : 100;// if talking lower volume
                    if (refereeVoice) {
                        // The clip is looked up by name, so raw resources c_1, c_2 and c_3 must
                        // exist for each tick that plays.
                        countdownSounds.play(GameActivity.this, getResources().getIdentifier("c_" + String.valueOf(tickCount), "raw", getPackageName()), volume);// countdown
                    }
                }
                // 2nd to last
                if (tickCount == 3) {
                    if (botMessage.getVisibility() == View.VISIBLE) {
                        runOnUiThread(this::hideBotMessage);
                    }
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        runOnUiThread(this::hideAdContainer);
                        // Reloads an ad while the shown one is being hidden, gated by
                        // shouldShowAd.
                        if (shouldShowAd()) loadAd();
                    }
                    listening = false;
                } else if (tickCount == 4) {
                    new Handler(Looper.getMainLooper()).postDelayed(this::startRound, 200);
                }
            }
            private void hideBotMessage() {
                botMessage.setVisibility(View.GONE);
            }
            private void hideAdContainer() {
                adContainer.setVisibility(View.GONE);
            }
            public void onFinish() {
            }
            // Picks and shows the bot move, tells the camera fragment to sample, and delays the
            // start of vote counting. The timer is cancelled here because the round no longer
            // needs it.
            private void startRound() {
                countdownSounds.release();
                AsyncTask.execute(this::playFightSound);//fight sound

                chooseBotChoice();
                cameraFragment.setSampling(true);

                // wait before sampling starts, scaled by the clamped processing time
                long totalTime = processTime > 90 ? 88 : (processTime < 15 ? 18 : processTime);
                int cycle = (int) ((totalTime * 3) / 20);
                int sleepInBetween = (int) (totalTime * cycle);
                new Handler(Looper.getMainLooper()).postDelayed(this::clearCounts, sleepInBetween);
                this.cancel();
            }
            private void clearCounts() {
                resetCounts();
            }
            private void playFightSound() {
                countdownSounds.play(GameActivity.this, R.raw.fight, 0);
            }
        };
        // Stored as one Runnable instance so stopSampling can remove exactly the callback that
        // onSampleTick re-posts.
        samplingTask = this::onSampleTick;

        // apply custom font on all views
        this.typefaceApplier.applyTypeface(this.rootView);
    }
    /**
     * Shows rounds completed over the match length, or over the infinity sign for an endless
     * match.
     */
    private void updateRoundLabel(int currentRound) {
        if (totalRounds == 0) {
            roundText.setText(String.valueOf(currentRound) + "/" + "\u221E");
        } else {
            roundText.setText(String.valueOf(currentRound) + "/" + String.valueOf(totalRounds));
        }
    }
    /**
     * Scores one round: equal moves tie, and the player wins when the bot's move is the one
     * beatsMap lists for the player's move, e.g. player 1 (rock) against bot 3 (scissors). Every
     * other pair is a loss. It updates scores, colours, sounds, AI stats and the round label, and
     * leaves the bot sentence to commentOnStreak.
     */
    private void playRound(int botChoice, int myChoice) {
        String message;
        int sound, effect;

        if (!playedWithAI && barMessage.getVisibility() == View.VISIBLE) {
            runOnUiThread(this::hideBarMessage);
        }

        if (botChoice == myChoice) {// TIE
            lastOutcome = 0;
            if (playedWithAI) {
                // we need to record statistics only for AI games
                stats.onTie(myChoice);
                outcomes.add(GameState.Outcome.tie);
                // round the counter up to the next multiple of 13
                if (roundsDone > 1) {
                    int ties = this.prefs.getInt(PreferenceKeys.tieCountKey, 0);
                    // Moves the stored count past the next multiple of 13: 0 becomes 13, 20
                    // becomes 26 and 26 becomes 39. This happens only once roundsDone is above 1,
                    // i.e. from the third scored round on.
                    ties = 13 * (1 + (ties / 13));
                    this.prefsEditor.putInt(PreferenceKeys.tieCountKey, ties);
                    this.prefsEditor.apply();
                }
            }
            message = getString(R.string.Tie);
            // The boolean flags differ per outcome; in a tie both sides get the third argument
            // true, while a win or loss passes false.
            botFragment.requestColorAnimation(true, redColor, true);
            cameraFragment.requestColorAnimation(true, blueColor, true);
            sound = R.raw.its_a_tie;
            effect = R.raw.notification;
        } else if (botChoice == beatsMap.get(myChoice)) {// WIN
            lastOutcome = 1;
            playerScore++;
            if (playedWithAI) {
                stats.onWin(myChoice);
                outcomes.add(GameState.Outcome.win);
                if (roundsDone > 1) {
                    int games = this.prefs.getInt(PreferenceKeys.winCountKey, 0);
                    games = 13 * (1 + (games / 13));
                    this.prefsEditor.putInt(PreferenceKeys.winCountKey, games);
                    this.prefsEditor.apply();
                }
            }
            cameraFragment.updateScore(playerScore);
            message = getString(R.string.YouWin_ac);
            botFragment.requestColorAnimation(true, redColor, false);
            cameraFragment.requestColorAnimation(true, blueColor, false);
            sound = R.raw.you_win;
            effect = R.raw.level_up;
        } else {// YOU LOSE
            if (playedWithAI) {
                stats.onLose(myChoice);
                outcomes.add(GameState.Outcome.lose);
            }
            // A loss bumps no stored counter; only ties and wins write one.
            botScore++;
            botFragment.updateScore(botScore);
            lastOutcome = -1;
            message = getString(R.string.YouLose_ac);
            botFragment.requestColorAnimation(true, blueColor, false);
            cameraFragment.requestColorAnimation(true, redColor, false);
            sound = R.raw.you_lose;
            effect = R.raw.retro_you_lose;
        }

        // play sounds in the background
        AsyncTask.execute(() -> playResultSounds(sound, effect));
        if (playedWithAI) {
            // record the player's choice, then normalize and save the stats
            this.stats.lastPlayerChoice = myChoice;
            this.stats.normalize();
            this.stats.saveStats();
        }
        showCameraMessage(message);
        // Counted after the outcome is recorded, so the roundsDone > 1 checks above see the number
        // of rounds completed before this one.
        roundsDone += 1;
        updateRoundLabel(roundsDone);
    }
    // UNIFIED ADS
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
    private void setRecognitionEnabled(Boolean enabled) {
        recognitionEnabled = enabled;
    }
    /**
     * Maps moves 1, 2 and 3 to rock, paper and scissors images; any other value, such as an
     * unrecognised 0 or 4, gets the "none" image.
     */
    private Drawable drawableForChoice(int choice) {
        return getResources().getDrawable(
                choice == 3 ? R.drawable.scissors : choice == 2 ? R.drawable.paper : choice == 1 ? R.drawable.rock : R.drawable.none, null
        );
    }
    /**
     * Returns a random sentence for the outcome and removes it from its list, so no sentence
     * repeats until the list is used up. With size 0 the list is refilled from resources and the
     * method calls itself once with the new size. Outcome -1 (player lost) uses winSentences and 1
     * uses loseSentences, so the lists are worded from the bot's side.
     */
    private String pickSentence(int size, int outcome) {
        String sentence = "";
        if (size <= 0) {
            switch(outcome) {
                case -1:
                    this.winSentences = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.WinSentences)));
                    size = this.winSentences.size();
                    break;
                case 0:
                    this.tieSentences = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.TieSentences)));
                    size = this.tieSentences.size();
                    break;
                case 1:
                    this.loseSentences = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.LoseSentences)));
                    size = this.loseSentences.size();
                    break;
                default:
                    // An outcome outside -1..1 returns the empty sentence without touching any
                    // list.
                    return sentence;
            }
            sentence = pickSentence(size, outcome);
        } else {
            int randomIndex = random.nextInt(size);
            switch (outcome) {
                case -1:
                    sentence = this.winSentences.get(randomIndex);
                    this.winSentences.remove(randomIndex);
                    break;
                case 0:
                    sentence = this.tieSentences.get(randomIndex);
                    this.tieSentences.remove(randomIndex);
                    break;
                case 1:
                    sentence = this.loseSentences.get(randomIndex);
                    this.loseSentences.remove(randomIndex);
                    break;
            }
        }
        return sentence;
    }
    // Unified ads
    private void loadAd() {
        adLoaded = false;
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        builder.forUnifiedNativeAd(nativeAd -> {
            adLoaded = true;
            // replace the previous ad with the new one
            if (GameActivity.this.nativeAd != null) {
                GameActivity.this.nativeAd.destroy();
            }
            GameActivity.this.nativeAd = nativeAd;
            populateAdView(nativeAd, adView);
            // The container is emptied first because the same adView is added again on every load.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        });
        adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // a failed load also ends the loading
                        adLoaded = true;
                    }
                }).build();


        AdRequest request;
        Bundle extras = new Bundle();
        if (!adPersonalization) {// non-personalized ads unless the user opted in
            // The "npa" extra asks the AdMob adapter for non-personalized ads.
            extras.putString("npa", "1");
        }
        request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adLoader.loadAd(request);
    }
    /**
     * Runs on a background executor; speak queues with QUEUE_ADD, so several messages play in
     * order.
     */
    private void speakInBackground(String message) {
        AsyncTask.execute(()->speak(message));
    }

    /**
     * Event Listeners
     */
    protected void onReady() {
    }
    /**
     * Camera preview callbacks
     */
    @Override
    public void onRecognized(final List<RecognitionTypes.Recognition> results) {// A callback to receive recognized labels with their confidence levels
        // A null list is ignored entirely, while an empty list means no hand was detected.
        if (results != null) {
            if (results.size() > 0) {
                lastGesture = results.get(0).getLabel();
                // Only label "1" (the fist) above 0.75 confidence starts a countdown;
                // startCountdown itself ignores the call while a round is already running.
                if (recognitionEnabled && lastGesture.equals("1") && results.get(0).getConfidence() > 0.75) {
                    // Any other label during the first ticks, while listening is still true,
                    // aborts the countdown and resets the round so the player must make a fist
                    // again.
                    startCountdown();
                } else if (listening && tickCount > 0) {
                    // countdown interrupted: show a hint to make a fist
                    cameraFragment.setMessageVisible(true);
                    cameraFragment.setMoveDrawable(getResources().getDrawable(R.drawable.rock, null));
                    cameraFragment.setMoveVisible(true);
                    cameraFragment.setGuideMode(true);
                    cameraFragment.setMessage(getString(R.string.FistYourHand));
                    cancelCountdown();
                    stopSampling();
                    roundInProgress = false;
                    tickCount = 0;
                    botFragment.setTimerText("0");
                    botFragment.setTimerVisible(true);
                }
            } else {
                // With nothing detected, the countdown and sampling stop, the second
                // CanNotRecognize string is shown, and the next sample counts as label "0".
                lastGesture = "";
                cancelCountdown();
                stopSampling();
                cameraFragment.setMessageVisible(true);
                cameraFragment.setMessage(getResources().getStringArray(R.array.CanNotRecognize)[1]);
            }
        }
    }
    @Override
    public void onProcessTime(long processTime) {
        this.processTime = processTime;
    }
    /**
     * Sets the bot's next line from the outcome history and writes it to botMessage, which
     * nextRound shows later. A changed outcome resets the streak and picks a sentence half of the
     * time. A repeated outcome raises the streak and comments only on odd streaks from 3 to 17
     * ("3rd", "5th", ... "17th"). Otherwise lastMessage keeps its previous value.
     */
    public void commentOnStreak(int outcome) {// Choose a bot sentence based on the outcomes of previous rounds
        int count = 0;

        // With a single recorded outcome there is nothing to compare, so it counts as a change;
        // callers add an outcome before calling, so the list is never empty here.
        boolean sameResultAsLastRound = outcomes.size() != 1 && outcomes.get(outcomes.size() - 2) == outcomes.get(outcomes.size() - 1);
        Boolean cunningAi = random.nextBoolean();

        if (!sameResultAsLastRound) {
            streak = 1;
            if (cunningAi) {
                switch (outcome) {
                    case -1:
                        count = winSentences.size();
                        break;
                    case 0:
                        count = tieSentences.size();
                        break;
                    case 1:
                        count = loseSentences.size();
                        break;
                }
                lastMessage = pickSentence(count, outcome);
            }
        } else {
            streak++;
            if (streak >= 3 && streak < 20 && streak % 2 != 0) {
                String suffix = "th";
                if (streak == 3) suffix = "rd";
                // Picks one of three forms: the streak line alone, a random surprise sentence, or
                // both joined by a space.
                switch (random.nextInt(3)) {
                    case 0:
                        lastMessage = getString(R.string.RepeatInARow, String.valueOf(streak) + suffix);
                        break;
                    case 1:
                        lastMessage = getResources().getStringArray(R.array.SurprisingSentences)[random.nextInt(getResources().getStringArray(R.array.SurprisingSentences).length)];
                        break;
                    case 2:
                        lastMessage = getResources().getStringArray(R.array.SurprisingSentences)[random.nextInt(getResources().getStringArray(R.array.SurprisingSentences).length)] + " " + getString(R.string.RepeatInARow, String.valueOf(streak) + suffix);
                        break;
                }
            }
        }

        botMessage.setText(lastMessage);
    }
    public void showCameraMessage(String message) {
        cameraFragment.setMessage(message);
        cameraFragment.setMessageVisible(true);
    }
    /**
     * Activity start/stop handlers
     */
    @Override
    public void onAttachFragment(Fragment fragment) {// Override to receive callbacks from fragments created with android.app.Fragment
        // Registers as listener when the camera fragment attaches, so recognition callbacks start
        // before setUp looks the fragment up.
        if (fragment instanceof Camera2BasicFragment) {
            final Camera2BasicFragment cameraFragment = (Camera2BasicFragment) fragment;
            cameraFragment.setListener(this);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {// Activity life-cycle, this activity also implements camera callbacks so all data between camera fragment and ui lives here
        // Passing null means no saved instance state is handed to the framework, so the activity
        // always starts fresh.
        super.onCreate(null);
        // Keep the device awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Main view
        setContentView(R.layout.activity_camera);
        // onReady runs after setUp so any use it makes of the fields sees them initialised.
        setUp();
        onReady();
    }
    @Override
    public synchronized void onDestroy() {
        // Stops the countdown and sampling so no queued callback touches views after destruction,
        // then frees TTS and the held ad.
        super.onDestroy();
        cancelCountdown();
        stopSampling();
        if (tts != null) {
            tts.shutdown();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
    @Override
    public void onInit(int status) {
        // Creates a listener that will be notified when an initialization operation completes, TTS implements it
        if (status == TextToSpeech.SUCCESS) {
            // The language result is checked after the speech rate is set, so the rate applies
            // even when the language is unavailable.
            int result = tts.setLanguage(Locale.US);
            tts.setSpeechRate(0.80f);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {// language data is missing or the language is not supported
                return;
            }
            // Speaks an empty string with QUEUE_FLUSH, which clears any queued speech.
            tts.speak("", TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }
    @Override
    protected void onPause() {
        cancelCountdown();
        // If a fist was the last gesture, recognition is turned off so returning with the hand
        // still raised does not start a round at once; onResume turns it back on after a delay.
        if (getGesture().equals("1")) {
            setRecognitionEnabled(false);
        }
        if (resumeTimer != null) {
            resumeTimer.cancel();
            resumeTimer = null;
        }
        // Marks a round as running so startCountdown refuses to start while the activity is
        // paused.
        roundInProgress = true;
        listening = false;
        if (tts != null) {
            tts.stop();
        }
        countdownSounds.release();
        resultSounds.release();
        effectsPlayer.release();
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // reset round state
        roundInProgress = false;
        listening = true;
        if (getGesture().equals("1")) {
            // re-enable recognition one second after resuming
            resumeTimer = new Timer();
            // java.util.Timer runs the task on its own thread one second after resume; onPause
            // cancels it if the activity pauses first.
            resumeTimer.schedule(new TimerTask() {
                public void run() {
                    setRecognitionEnabled(true);
                }
            }, 1000);
        }
    }
    /**
     * The referee clip plays at volume 0 and the effect at 85, each only if its preference is
     * enabled.
     */
    private void playResultSounds(int outcomeSound, int pointSound) {
        if (refereeVoice) {
            effectsPlayer.play(this, outcomeSound, 0);
        }
        if (soundEffects) {
            resultSounds.play(this, pointSound, 85);
        }
    }
    private void speak(String message) {
        // Pitch is drawn uniformly from 0.98 to 1.10.
        float pitch = random.nextFloat() * 0.12f + 0.98f;//randomize pitch a bit
        tts.setPitch(pitch);
        tts.speak(message, TextToSpeech.QUEUE_ADD, null, null);//speak
    }
    /**
     * Seeds every possible label with zero and begins sampling; startRound calls it after its
     * computed delay.
     */
    private void resetCounts() {
        labelCounts.clear();
        labelCounts.put("0", 0);
        labelCounts.put("1", 0);
        labelCounts.put("2", 0);
        labelCounts.put("3", 0);
        labelCounts.put("4", 0);
        startSampling();
    }
    private void startSampling() {
        // The guard keeps a second call from posting a second sampling loop; nextRound and
        // onSampleTick clear the flag.
        if (!sampling) {
            tickCount = 0;
            sampling = true;
            sampleIntervalMs = (int) processTime;
            // number of samples that fit into 700 ms
            sampleCount = 700 / sampleIntervalMs;

            // collect big enough samples for recognition, whoever has the majority wins!
            handler.post(samplingTask);
        }
    }
    /**
     * In AI mode, GameState picks the move from its statistics; otherwise the move is uniform
     * among 1, 2 and 3. The chosen image then replaces the bot's timer.
     */
    private void chooseBotChoice() {
        if (playedWithAI) {
            this.stats.chooseComputerMove();
            botChoice = this.stats.computerChoice;
        } else {
            botChoice = new Random().nextInt(3) + 1;
        }
        Drawable choiceDrawable = this.drawableForChoice(botChoice);
        // show computer move
        botFragment.setTimerVisible(false);
        botFragment.setMoveVisible(true);
        botFragment.setMoveDrawable(choiceDrawable);
    }
    private void stopSampling() {
        // Removes any pending sampling tick posted to the handler.
        if (introTimer != null) {
            handler.removeCallbacks(samplingTask);
        }
    }
    /**
     * Turns the vote tally into the player's move and scores the round, or reports it as
     * unrecognised, then schedules nextRound 1.7 s later. Only the strict greater-than check picks
     * the winner, so on equal counts the label met first in HashMap iteration order wins.
     */
    private void finishSampling() {
        int maxCount = -1, choice = 0;
        String topLabel = null;

        // iterate over map and find the element with maximum score
        for (Map.Entry<String, Integer> entry : labelCounts.entrySet()) {
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                topLabel = entry.getKey();
            }
        }
        // labelCounts is never empty here because resetCounts seeds five keys, so topLabel is
        // always set.
        choice = Integer.parseInt(topLabel);

        cameraFragment.setGuideMode(false);
        // Label 4, and label 0 when no gesture won the count, are treated as an unrecognised move.
        // That round is not scored and is not recorded in the stats.
        Boolean success = choice != 4 && choice != 0;
        if (success) {
            // don't record unknown players moves
            if (playedWithAI) {
                this.stats.setPlayerChoice(choice);
            }
        } else {
            cameraFragment.setMessage(getString(R.string.camera_error));
            cameraFragment.setMessageVisible(true);
        }
        if (success) {
            cameraFragment.setMoveDrawable(drawableForChoice(choice));
            cameraFragment.setMoveVisible(true);
            // score the round
            playRound(this.botChoice, choice);
            cameraFailed = false;
            // The streak comment runs after playRound has appended this outcome and set
            // lastOutcome.
            if (playedWithAI) this.commentOnStreak(this.lastOutcome);
        } else {
            cameraFragment.setMoveDrawable(getResources().getDrawable(R.drawable.none, null));
            cameraFragment.setMessageVisible(true);
            cameraFragment.setMoveVisible(true);
            cameraFailed = true;
            // Clearing lastMessage stops nextRound from showing a stale bot sentence after a
            // failed round.
            lastMessage = "";
            String[] messages = getResources().getStringArray(R.array.CanNotRecognize);
            String notRecognized = messages[random.nextInt(messages.length)]; //randomize phrase
            cameraFragment.setMessage(notRecognized);
            speakInBackground(notRecognized);
        }
        cancelCountdown();
        stopSampling();
        // Posted on the main looper so nextRound touches views on the UI thread after the result
        // has been visible for 1.7 s.
        new Handler(Looper.getMainLooper()).postDelayed(this::nextRound, 1700);
    }
    /**
     * Shows the container if an ad is ready and the loader is idle; otherwise it clears showAd so
     * nextRound may still display the bot message, and requests a new ad when shouldShowAd allows.
     */
    private void maybeShowAd() {
        if (!adLoader.isLoading() && this.nativeAd != null) {
            adLoaded = true;
            runOnUiThread(this::showAdContainer);
        } else {
            showAd = false;
            if (shouldShowAd()) {
                loadAd();
            }
        }
    }
    private Boolean shouldShowAd() {
        // && binds tighter than ||, so this is true when a load has finished and either a 10-round
        // match is not at round 9 or a 20-round match is not at round 18. Any other match length
        // gives false.
        return adLoaded && (this.roundsDone != 9 && this.totalRounds == 10 || this.roundsDone != 18 && this.totalRounds == 20);
    }
    /**
     * Only one countdown runs at a time; tickCount is reset so the timer counts from 1.
     */
    private void startCountdown() {
        if (!roundInProgress) {
            roundInProgress = true;
            cameraFragment.setMessageVisible(false);
            cameraFragment.setMoveVisible(false);
            botFragment.setTimerVisible(true);
            tickCount = 0;
            // fire it
            introTimer.start();
        }
    }
    private void cancelCountdown() {
        if (introTimer != null) {
            introTimer.cancel();
        }
    }
    /**
     * Persists the unused sentences so the next match continues without repeats, then replaces
     * this activity with the results screen and passes the scores and settings.
     */
    private void goToResults() {
        prefsStore.putList(PreferenceKeys.loseSentencesKey, loseSentences);
        prefsStore.putList(PreferenceKeys.tieSentencesKey, tieSentences);
        prefsStore.putList(PreferenceKeys.winSentencesKey, winSentences);
        Intent results = new Intent(getBaseContext(), ResultsActivity.class);
        results.putExtra("PlayerScore", playerScore);
        results.putExtra("BotScore", botScore);
        results.putExtra("TotalRounds", totalRounds);
        results.putExtra("PlayedWithAI", playedWithAI);
        results.putExtra("ProcessTime", processTime);
        results.putExtra("PRC", adsRemoved);
        results.putExtra("ad_personalization", adPersonalization);
        // finish is called before startActivity, so back navigation from the results does not
        // return to this match.
        finish();
        startActivity(results);// next stop, results activity
    }
    private String getGesture() {
        return this.lastGesture;
    }
    private void showAdContainer() {
        adContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Ends the match once the count reaches the target, or resets views for another round. It runs
     * on the UI thread via the handler post in finishSampling.
     */
    private void nextRound() {
        if (roundsDone == totalRounds) {
            goToResults();
        } else {
            // show an ad every 3 rounds
            showAd = roundsDone > 0 && !adsRemoved && roundsDone % 3 == 0;
            if (showAd) {
                if (barMessage.getVisibility() == View.INVISIBLE) {
                    barMessage.setVisibility(View.VISIBLE);
                }
                maybeShowAd();
            }
            sampling = false;
            listening = true;
            botFragment.setMoveVisible(false);
            cameraFragment.setMoveVisible(false);
            if (cameraFailed) {
                cameraFragment.setMessageVisible(false);
            } else {
                // A loss restores the bot's blue and the camera's red colours; a tie or win
                // restores the opposite pair.
                switch (lastOutcome) {
                    case -1:
                        botFragment.requestColorAnimation(false, this.blueColor, false);
                        cameraFragment.requestColorAnimation(false, this.redColor, false);
                        break;
                    case 0:
                    case 1:
                        botFragment.requestColorAnimation(false, this.redColor, false);
                        cameraFragment.requestColorAnimation(false, this.blueColor, false);
                        break;
                    default:// nothing, back to default
                        botFragment.requestColorAnimation(false, this.blueColor, false);
                        cameraFragment.requestColorAnimation(false, this.blueColor, false);
                        break;
                }
            }
            cameraFragment.setMessageVisible(false);
            // The bot line appears only if talking is enabled, a line exists, none is shown yet,
            // and no ad is taking its place this round; it is cleared after use so it is shown
            // once.
            if (aiTalking && !lastMessage.equals("") && botMessage.getVisibility() == View.GONE && !showAd) {// show bot message after we are done with other thing and say it
                runOnUiThread(this::showBotMessage);
                if (aiVoice) {
                    speakInBackground(lastMessage);
                }
                lastMessage = "";
            }
            // Cleared last, so a new "1" recognition can start the next countdown only after the
            // views are reset.
            roundInProgress = false;
        }
    }
    private void showBotMessage() {
        botMessage.setVisibility(View.VISIBLE);
    }
    private void hideBarMessage() {
        barMessage.setVisibility(View.INVISIBLE);
    }
    /**
     * One sampling tick: it adds one vote for the current gesture, or "0" when none is seen. On
     * tick sampleCount it stops camera sampling and scores, and while still sampling it re-posts
     * itself after sampleIntervalMs.
     */
    private void onSampleTick() {
        tickCount++;
        // collect samples based on calculated sample count
        if (tickCount < sampleCount) {
            String label = "0";
            if (!lastGesture.equals("")) {
                label = lastGesture;
            }
            this.labelCounts.put(label, this.labelCounts.get(label) + 1);
        }
        if (tickCount == sampleCount) {
            cameraFragment.setSampling(false);
            finishSampling();
            // Cleared after finishSampling so the check below does not post another tick.
            sampling = false;
        }
        if (sampling) {
            handler.postDelayed(samplingTask, sampleIntervalMs);
        }
    }
}
