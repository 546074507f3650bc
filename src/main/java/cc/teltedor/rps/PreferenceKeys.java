/*
 * Shared-preference key names used across the app. SettingsActivity resets the confidence, W, T,
 * Repeat and Alter entries when the AI memory is cleared. The ad_personalization key matches the
 * switch that the settings screen removes.
 */
package cc.teltedor.rps;

public class PreferenceKeys {
    static String frsrnKey = "FRSRN";
    static String openingTimeKey = "OpeningTime";
    static String prcKey = "PRC";

    static String adPersonalizationKey = "ad_personalization";
    static String customRoundsKey = "CustomRounds";

    static String repeatWinKey = "Repeat_W";
    static String repeatLoseKey = "Repeat_L";
    static String repeatTieKey = "Repeat_T";
    static String alterWinKey = "Alter_W";
    static String alterLoseKey = "Alter_L";
    static String alterTieKey = "Alter_T";
    static String tieSentencesKey = "TieSentences";
    static String loseSentencesKey = "LoseSentences";
    static String winSentencesKey = "WinSentences";
    static String tieCountKey = "T";
    static String winCountKey = "W";
    static String confidenceKey = "confidence";
}
