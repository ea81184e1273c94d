package com.x5.battlecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class OfflineGameTest extends AppTest {

    @Test
    public void expertGameIsPlayedToTheEnd() {
        launch();
        act("button_start");
        act("button_expert");
        // Step 40 is the end of the game; the 20000 cap makes a stuck game fail the assertions
        // below instead of looping forever.
        for (int seconds = 0; prefs().getInt("step", 0) != 40 && seconds < 20000; seconds++) {
            // On this player's turn it chooses field 2; the computer chooses on its own turns
            if (prefs().getInt("PlayerNext", 0) == 1 && prefs().getInt("TimerFinished", 1) == 0) {
                act("textView_field2");
            }
            run(1);
        }
        assertEquals(40, prefs().getInt("step", 0));
        assertEquals(1, prefs().getInt("iOffline3Played", 0));
        boolean won = prefs().getInt("Player1Cards", 0) > 0;
        assertTrue(screen(), screen().contains(won ? "[You won the game!]" : "[You lost the game.]"));
        // Both start at the first start's 3; a win adds one of each, a loss none.
        assertEquals(won ? 4 : 3, prefs().getInt("AttacksTotal", 0));
        assertEquals(won ? 4 : 3, prefs().getInt("ShieldsTotal", 0));
    }

    @Test
    public void aGameStartWithoutPlayerIdLeavesTheWaitingPlayers() {
        launch();
        server("BattleCards/UsersWait/zzz/Name").setValue("Bob");
        // The token request failed, so this device has no id
        activity.fireBaseID = "";
        act("button_start");
        act("button_train");
        assertEquals(10, prefs().getInt("step", 0));
        assertEquals("Bob", read("BattleCards/UsersWait/zzz/Name").getValue());
    }

    // Starts a game in Expert mode with the given cards for rounds 1, 2, ...: this player's
    // first, then the computer's. The computer uses no shield and no attack of its own.
    private void deal(int playerNext, int... cards) {
        launch();
        act("button_start");
        activity.findViewById(R.id.button_expert).performClick();
        SharedPreferences.Editor editor = prefs().edit();
        // Round r takes cards[2r-2] for this player and cards[2r-1] for the computer, so deal(2,
        // 5, 1, 9, 7) gives 5 against 1, then 9 against 7; an odd last card is ignored.
        for (int round = 1; round <= cards.length / 2; round++) {
            editor.putInt("Player1Card" + round, cards[2 * round - 2]);
            editor.putInt("Player2Card" + round, cards[2 * round - 1]);
        }
        editor.putInt("PlayerNext", playerNext).putInt("KiShield", 0).putInt("KiAttack", 0).apply();
        run(0);
    }

    @Test
    public void theLowerValueOnTheChosenFieldWinsAndTheWinnerGoesNext() {
        // Field 1: card 1 has 1, card 30 has 30
        deal(1, 1, 30);
        act("textView_field1");
        run(11);
        assertEquals(20, prefs().getInt("step", 0));
        assertEquals(1, prefs().getInt("Winner", -1));
        assertTrue(screen(), screen().contains("[You won the cards]"));
        run(5);
        // Both start with 15 cards and the winner takes the loser's card: 15 + 1 = 16, 15 - 1 =
        // 14.
        assertEquals(16, prefs().getInt("Player1Cards", 0));
        assertEquals(14, prefs().getInt("Player2Cards", 0));
        assertEquals(1, prefs().getInt("PlayerNext", 0));
        assertEquals(2, prefs().getInt("GameRound", 0));
    }

    @Test
    public void shieldAndAttackTurnALostRoundIntoAWin() {
        // Round 1, the computer's turn: it chooses its best field, field 1 (card 1 has 1 there),
        // against card 5 with 5. Round 2, this player's turn: field 1, card 9 has 9, card 7 has 7.
        deal(2, 5, 1, 9, 7);
        run(1);
        assertTrue(activity.findViewById(R.id.button_shield).isEnabled());
        act("button_shield");
        run(10);
        assertEquals(1, prefs().getInt("FieldSelect", 0));
        assertEquals(1, prefs().getInt("Winner", -1));
        run(5);
        assertEquals(1, prefs().getInt("PlayerNext", 0));
        act("textView_field1");
        act("button_attack");
        run(11);
        assertEquals(1, prefs().getInt("Winner", -1));
        // Each use costs one, so the first start's 3 shields and 3 attacks drop to 2.
        assertEquals(2, prefs().getInt("ShieldsTotal", 0));
        assertEquals(2, prefs().getInt("AttacksTotal", 0));
    }

    @Test
    public void aDrawGoesToThePileThatTheNextWinnerTakes() {
        // Field 1: cards 1 and 2 both have 1, card 3 has 1 and card 30 has 30
        deal(1, 1, 2, 3, 30);
        act("textView_field1");
        run(11);
        assertEquals(0, prefs().getInt("Winner", -1));
        assertTrue(screen(), screen().contains("[Draw: the cards go to the pile]"));
        run(5);
        // Each hand gives one card to the pile: 15 - 1 = 14 each, and 2 on the pile.
        assertEquals(2, prefs().getInt("Player0Cards", 0));
        assertEquals(14, prefs().getInt("Player1Cards", 0));
        assertEquals(14, prefs().getInt("Player2Cards", 0));

        act("textView_field1");
        run(16);
        // The win takes the pile and the computer's card: 14 + 2 + 1 = 17, and 14 - 1 = 13.
        assertEquals(17, prefs().getInt("Player1Cards", 0));
        assertEquals(13, prefs().getInt("Player2Cards", 0));
        assertEquals(0, prefs().getInt("Player0Cards", -1));
        // The pile and the round's two cards join the end of this player's hand
        int[] end = {1, 2, 3, 30};
        for (int i = 0; i < end.length; i++) {
            assertEquals(end[i], prefs().getInt("Player1Card" + (16 + i), 0));
        }
    }

    @Test
    public void theComputerChoosesAmongItsBestFieldsByMode() {
        launch();
        // Card 3: field 1 has 1, field 2 26, field 3 28, field 4 29; the lowest value is best
        int[][] allowed = {{1, 2, 3}, {1, 2}, {1}};
        // Mode 3 must always take the best field; lower modes may also take the next best ones.
        for (int mode = 1; mode <= 3; mode++) {
            Set<Integer> chosen = new HashSet<>();
            // Twelve rounds give a random choice outside the allowed set a fair chance to show;
            // the check only excludes fields and does not require every allowed one.
            for (int round = 0; round < 12; round++) {
                // The state is written anew before each round because playing a round changes it.
                prefs().edit().putInt("offlineStarted", 1).putInt("mode", mode).putInt("WhichPlayer", 1)
                        .putInt("PlayerNext", 2).putInt("GameRound", 1).putInt("Player1Card1", 30).putInt("x", 30)
                        .putInt("Player2Card1", 3).apply();
                activity.startTimer();
                run(10);
                chosen.add(prefs().getInt("FieldSelect", 0));
            }
            for (int field : allowed[mode - 1]) {
                chosen.remove(field);
            }
            assertTrue("mode " + mode + " chose " + chosen, chosen.isEmpty());
        }
    }
}
