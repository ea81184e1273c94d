package com.x5.battlecards;

// High scores, left: the online top 10 on page 2, the Train, Normal and Expert top 10 on page 3
public class FragmentHighScoreA extends FragmentText {

    @Override
    CharSequence text() {
        // TopPage defaults to 2; categories 1..4 are Online, Train, Normal and Expert.
        if (preferences.getInt("TopPage", 2) == 2) {
            return FragmentHighScoreB.topTen(getResources(), preferences, "Online", 1);
        }
        // Each list ends in a blank line, so the three stack with a gap between them.
        return FragmentHighScoreB.topTen(getResources(), preferences, "Offline1", 2)
                + FragmentHighScoreB.topTen(getResources(), preferences, "Offline2", 3)
                + FragmentHighScoreB.topTen(getResources(), preferences, "Offline3", 4);
    }
}
