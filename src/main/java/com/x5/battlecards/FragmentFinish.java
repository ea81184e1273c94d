package com.x5.battlecards;

// Game over, left: won or lost. An empty pile of this player is a loss.
public class FragmentFinish extends FragmentText {

    @Override
    CharSequence text() {
        // Zero or fewer cards counts as a loss; any other count is a win.
        return getText(preferences.getInt("Player1Cards", 0) < 1 ? R.string.gameLost : R.string.gameWon);
    }
}
