/*
 * Checks the video reward from the online/offline screen and the home button during an Expert
 * game.
 */
package com.x5.battlecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTest {

    @Test
    public void theVideoGivesThreeShieldsAndThreeAttacks() {
        launch();
        act("button_start");
        act("button_video");
        assertEquals(2, prefs().getInt("step", 0));
        assertEquals(1, prefs().getInt("Ads1", 0));
        // After the reward the screen shows 6 and 6 as the shield and attack counts.
        assertTrue(screen(), screen().startsWith("[Play online] [Watch a video: +3 shields, +3 attacks] [Train] [Normal] [Expert] [6] [6] "));
    }

    @Test
    public void homeInAGameWarnsFirstThenShowsTheInterstitialOfTheFourthGame() {
        // Three games were counted before this one
        prefs().edit().putInt("AdCount", 3).apply();
        launch();
        act("button_start");
        act("button_expert");
        // Eleven seconds on the clock bring the game to step 20.
        run(11);
        assertEquals(20, prefs().getInt("step", 0));

        // The first home press only shows a toast and keeps step 20; the second returns to the
        // menu, sets Ads2 and resets AdCount to 0.
        act("button_home");
        assertEquals(activity.getString(R.string.homeButton), ShadowToast.getTextOfLatestToast());
        assertEquals(20, prefs().getInt("step", 0));
        act("button_home");
        assertEquals(1, prefs().getInt("step", 0));
        assertEquals(1, prefs().getInt("Ads2", 0));
        assertEquals(0, prefs().getInt("AdCount", -1));
        assertTrue(screen(), screen().startsWith("[Start game]"));
    }
}
