/*
 * Settings are stored in SharedPreferences and shown on the menu: the name, a sound toggle that
 * alternates on and off, and a language switch that relabels the menu in German and back. The
 * stored name then becomes PlayerAName when a training game starts.
 */
package com.x5.battlecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest extends AppTest {

    @Test
    public void nameSoundAndLanguageAreStoredAndShown() {
        launch();
        act("editText_name=Alice");
        assertEquals("Alice", prefs().getString("name", ""));

        act("button_sound");
        assertEquals("on", prefs().getString("sound", ""));
        act("button_sound");
        assertEquals("off", prefs().getString("sound", ""));
        assertTrue(screen(), screen().contains("[Sound: off]"));

        act("button_german");
        assertEquals("de", prefs().getString("language", ""));
        assertTrue(screen(), screen().startsWith("[Spiel starten] [Alice] [Ton: aus]"));
        assertTrue(screen(), screen().contains("[Spieler-ID: " + prefs().getString("FireBaseID", "?") + "] [Version 1.3]"));
        act("button_english");
        assertTrue(screen(), screen().startsWith("[Start game] [Alice] [Sound: off]"));

        act("button_start");
        // Start game leads to step 2, where the training button is offered.
        assertEquals(2, prefs().getInt("step", 0));
        act("button_train");
        assertEquals("Alice", prefs().getString("PlayerAName", ""));
    }
}
