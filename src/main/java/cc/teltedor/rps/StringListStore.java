/*
 * Persists lists of strings in the default shared preferences. putList joins each list into one
 * string with a fixed separator, and getList splits it back.
 */
package cc.teltedor.rps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class StringListStore {
    private SharedPreferences prefs;

    public StringListStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key reads as "", which TextUtils.split turns into an empty array. A stored list
     * holding a single empty string therefore reads back as an empty list.
     */
    public ArrayList<String> getList(String key) {
        String[] parts = TextUtils.split(prefs.getString(key, ""), "\u201a\u2017\u201a");
        return new ArrayList<String>(Arrays.asList(parts));
    }

    /**
     * Elements must not contain the separator, because getList would split them apart.
     */
    public void putList(String key, ArrayList<String> stringList) {
        requireKey(key);
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        prefs.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", myStringList)).apply();
    }

    /**
     * Throws for a null key; putList checks this before writing, while getList does not.
     */
    public void requireKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }
}
