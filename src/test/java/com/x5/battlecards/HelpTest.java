/*
 * Walks every help page in German, checking each topic page and each card page, and that paging
 * wraps at both ends.
 */
package com.x5.battlecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends AppTest {

    @Test
    public void rightAndLeftWalkAllPagesAndWrap() {
        // Set before launch so the screens load in German.
        prefs().edit().putString("language", "de").apply();
        launch();
        act("button_help");
        assertEquals(12, prefs().getInt("step", 0));
        assertTrue(screen(), screen().startsWith("[Das Ziel] [1/35] [Es gibt 30 Karten"));

        // Left from page 1 wraps to 35, and right from 35 wraps back to 1.
        act("button_left");
        assertTrue(screen(), screen().startsWith("[Online und Bestenlisten] [35/35] [Online wirst du"));
        act("button_right");
        assertEquals(1, prefs().getInt("HelpPage", 0));
        act("button_right");
        assertTrue(screen(), screen().startsWith("[Die Felder] [2/35]"));
        // Pages 3..32 show each card with its four values
        for (int page = 3; page <= 32; page++) {
            act("button_right");
            int card = page - 2;
            // Page p shows card p - 2 with values from index p - 3: page 3 shows card 1 with index
            // 0 of each Field array.
            String expected = "[Karte " + card + "] [Feld 1: " + activity.Field1[card - 1] + "] [Feld 2: " + activity.Field2[card - 1]
                    + "] [Feld 3: " + activity.Field3[card - 1] + "] [Feld 4: " + activity.Field4[card - 1] + "] [" + page + "/35] [Karte " + card + ":";
            assertTrue(screen(), screen().startsWith(expected));
        }
        act("button_right");
        // After the last card page the topic pages resume at 33.
        assertTrue(screen(), screen().startsWith("[Angriff und Schild] [33/35]"));
        act("button_right");
        assertTrue(screen(), screen().startsWith("[Offline spielen] [34/35]"));
    }
}
