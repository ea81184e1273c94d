package com.x5.battlecards;

// Help pages 1-2 and 33-35, left: the page's topic
public class FragmentHelpA extends FragmentText {

    @Override
    CharSequence text() {
        return getResources().getStringArray(R.array.helpTopics)[topic(preferences.getInt("HelpPage", 1))];
    }

    // Pages 1, 2, 33, 34 and 35 are the topics 0..4
    static int topic(int page) {
        // Page 1 gives 0, 2 gives 1, 33 gives 2, 35 gives 4. Only valid outside pages 3..32.
        return page < 3 ? page - 1 : page - 31;
    }
}
