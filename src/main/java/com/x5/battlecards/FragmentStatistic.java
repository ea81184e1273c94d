/*
 * Builds one line for each of the five categories from PREFS counters. Category i of
 * R.array.categories matches entry i of both key arrays.
 */
package com.x5.battlecards;

// This player's games, wins and win rate: in all, online, Train, Normal and Expert
public class FragmentStatistic extends FragmentText {

    @Override
    CharSequence text() {
        String[] categories = getResources().getStringArray(R.array.categories);
        String[] games = {"iPlayedGames", "iOnlinePlayed", "iOffline1Played", "iOffline2Played", "iOffline3Played"};
        String[] keys = {"iPlayed", "iOnline", "iOffline1", "iOffline2", "iOffline3"};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            // For i = 3 the line reads iOffline2Played, iOffline2Win and iOffline2Rate; any
            // missing key shows 0.
            text.append(getString(R.string.statistic, categories[i], preferences.getInt(games[i], 0), preferences.getInt(keys[i] + "Win", 0), preferences.getInt(keys[i] + "Rate", 0))).append("\n");
        }
        return text;
    }
}
