package com.x5.battlecards;

// Help, right: the page's text. Pages 3..32 show card HelpPage - 2 on the left.
public class FragmentHelpB extends FragmentText {

    @Override
    CharSequence text() {
        int page = preferences.getInt("HelpPage", 1);
        // The card pages 3..32 have no topic of their own.
        if (page < 3 || page > 32) {
            return getResources().getStringArray(R.array.helpTexts)[FragmentHelpA.topic(page)];
        }
        // Page 3 describes card 1, page 32 card 30.
        return getString(R.string.helpCard, page - 2);
    }
}
