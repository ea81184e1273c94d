package com.x5.battlecards;

import android.content.SharedPreferences;
import android.content.res.Resources;

// High scores, right: the all-time top 10
public class FragmentHighScoreB extends FragmentText {

    @Override
    CharSequence text() {
        return topTen(getResources(), preferences, "Played", 0);
    }

    // One list that the high-score button stored: h<list>WinName, h<list>Win and h<list>WinRate
    // hold a line each per player, highest first. category is its name in R.array.categories.
    static String topTen(Resources res, SharedPreferences preferences, String list, int category) {
        // The -1 keeps trailing empty parts: "Ann\nBen\nMe\n" gives four parts, the last empty. An
        // unset key gives one empty part and no lines.
        String[] names = preferences.getString("h" + list + "WinName", "").split("\n", -1);
        String[] wins = preferences.getString("h" + list + "Win", "").split("\n", -1);
        String[] rates = preferences.getString("h" + list + "WinRate", "").split("\n", -1);
        StringBuilder text = new StringBuilder(res.getString(R.string.topTen, res.getStringArray(R.array.categories)[category]));
        // Stops at the first empty win; names and rates must have at least as many lines as wins.
        for (int i = 0; i < wins.length && !wins[i].isEmpty(); i++) {
            text.append("\n").append(i + 1).append(". ").append(names[i]).append(": ").append(wins[i]).append(" (").append(rates[i]).append(")");
        }
        // The trailing blank line separates lists joined on one page.
        return text.append("\n\n").toString();
    }
}
