/*
 * Puts two players into the database, plays the start of a Normal game, and then checks the own
 * statistics and the three high-score pages. Finally it checks that the lists stay as they were
 * read.
 */
package com.x5.battlecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTest extends AppTest {

    /**
     * Writes the same wins and rate into all five lists, so one list can then be changed on its
     * own.
     */
    private static void player(String id, String name, int win, int rate) {
        server("BattleCards/Player/" + id + "/iPlayerName").setValue(name);
        for (String list : new String[]{"iPlayed", "iOnline", "iOffline1", "iOffline2", "iOffline3"}) {
            server("BattleCards/Player/" + id + "/" + list + "Win").setValue(win);
            server("BattleCards/Player/" + id + "/" + list + "Rate").setValue(rate);
        }
    }

    @Test
    public void ownStatisticsAndTheListsHighestFirstOnThreePages() {
        // Clears every player entry so only Ann, Ben and this player appear.
        server("BattleCards/Player").removeValue();
        player("a", "Ann", 5, 50);
        player("b", "Ben", 1, 10);
        // Each list has its own order
        server("BattleCards/Player/b/iOnlineWin").setValue(9);
        prefs().edit().putString("name", "Me").apply();
        launch();
        // A game stores this player's figures on the server as it starts
        act("button_start");
        // Starting the Normal game counts it, so the statistics below show 1 Normal game with 0
        // won.
        act("button_normal");
        act("button_home");

        act("button_highscore");
        // Step 13 is the high-score screen; page 1 shows the statistics beside the all-time list.
        assertEquals(13, prefs().getInt("step", 0));
        String all = "[All games: 1 games, 0 won, 0%\nOnline: 0 games, 0 won, 0%\nTrain: 0 games, 0 won, 0%\n"
                + "Normal: 1 games, 0 won, 0%\nExpert: 0 games, 0 won, 0%\n] [1/3] ";
        // Highest wins first: Ann 5, Ben 1, this player 0.
        String list = "\n1. Ann: 5 (50%)\n2. Ben: 1 (10%)\n3. Me: 0 (0%)\n\n";
        String top = "[Top 10: All games" + list + "]";
        assertTrue(screen(), screen().startsWith(all + top));

        act("button_right");
        // Page 2 shows the online list beside the same all-time list.
        assertTrue(screen(), screen().startsWith("[Top 10: Online\n1. Ben: 9 (10%)\n2. Ann: 5 (50%)\n3. Me: 0 (0%)\n\n] [2/3] " + top));
        act("button_right");
        assertTrue(screen(), screen().startsWith("[Top 10: Train" + list + "Top 10: Normal" + list + "Top 10: Expert" + list + "] [3/3] "));
        // Right from page 3 wraps to 1, and left from 1 back to 3.
        act("button_right");
        assertTrue(screen(), screen().startsWith(all));
        act("button_left");
        assertEquals(3, prefs().getInt("TopPage", 0));

        // The lists are what the press read: later changes on the server leave them as they are
        player("c", "Cy", 9, 90);
        run(0);
        // The stored names end with a newline; topTen's split with -1 gives four items, and the
        // loop stops at the empty last one, so three lines show.
        assertEquals("Ann\nBen\nMe\n", prefs().getString("hPlayedWinName", ""));
    }
}
