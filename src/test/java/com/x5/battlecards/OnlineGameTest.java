/*
 * Robolectric tests of online matching and play against the in-memory database. Players are
 * matched by id order: the lower id hosts, names the game "<host>_<guest>", removes its own wait
 * entry and deals both hands from one shuffle. The higher id waits until its GameKey appears. The
 * tests also cover the server's DisableOnline switch, a full match with an attack met by a shield,
 * and the expert computer taking over when the other side goes silent.
 */
package com.x5.battlecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

// The other device is played by writing its side into the stand-in database
public class OnlineGameTest extends AppTest {

    // Another player waits already; its id "zzz" sorts after this one's, so this device hosts
    private String hostGame() {
        launch();
        // The database is shared by the whole process, so waiting entries left by earlier tests
        // are cleared, and "zzz" is the only candidate.
        server("BattleCards/UsersWait").removeValue();
        server("BattleCards/UsersWait/zzz/Name").setValue("Bob");
        server("BattleCards/UsersWait/zzz/Status").setValue("wait");
        act("button_start");
        act("button_online");
        return "BattleCards/Games/" + prefs().getString("FireBaseID", "") + "_zzz";
    }

    @Test
    public void theLowerIdHostsAndDealsBothPilesFromOneShuffle() {
        String game = hostGame();
        String id = prefs().getString("FireBaseID", "");
        assertEquals(10, prefs().getInt("step", 0));
        assertEquals(id + "_zzz", read("BattleCards/UsersWait/zzz/GameKey").getValue());
        // The host takes its own entry out of the wait list once it has matched.
        assertFalse(read("BattleCards/UsersWait/" + id).exists());
        assertEquals(1, prefs().getInt("WhichPlayer", 0));
        assertEquals("Bob", prefs().getString("PlayerBName", ""));
        // The server keeps PlayerNext as a string, so the stored int is compared through
        // String.valueOf.
        assertEquals(String.valueOf(prefs().getInt("PlayerNext", 0)), read(game + "/Data/PlayerNext").getValue());

        DataSnapshot info = read(game + "/Info");
        Set<Object> cards = new HashSet<>();
        for (int i = 1; i <= 15; i++) {
            // The hands are mirrored: Player1's 1_Cards are Player2's 2_Cards and the reverse, so
            // each side stores its own hand first.
            assertEquals(info.child("Player1/1_Cards/" + i).getValue(), info.child("Player2/2_Cards/" + i).getValue());
            assertEquals(info.child("Player1/2_Cards/" + i).getValue(), info.child("Player2/1_Cards/" + i).getValue());
            assertEquals(info.child("Player1/1_Cards/" + i).getValue(), prefs().getInt("Player1Card" + i, 0));
            cards.add(info.child("Player1/1_Cards/" + i).getValue());
            cards.add(info.child("Player1/2_Cards/" + i).getValue());
        }
        // Thirty distinct values over the two 15-card hands mean that no card is dealt twice.
        assertEquals(30, cards.size());
    }

    @Test
    public void theHigherIdWaitsForTheHostsGame() {
        launch();
        String id = prefs().getString("FireBaseID", "");
        server("BattleCards/UsersWait").removeValue();
        // A key starting with "-" sorts before any id made of letters and digits, so Carol hosts
        // and this device waits.
        server("BattleCards/UsersWait/-host/Name").setValue("Carol");
        server("BattleCards/UsersWait/-host/Status").setValue("wait");
        act("button_start");
        act("button_online");
        assertEquals(3, prefs().getInt("step", 0));
        assertTrue(screen(), screen().contains("[Searching for another player…\n\nWaiting for another player to join]"));
        assertEquals("wait", read("BattleCards/UsersWait/" + id + "/Status").getValue());

        // The host deals 1..15 to itself and 16..30 to this device, and it begins
        String game = "BattleCards/Games/-host_" + id;
        // From the host's view, Player1 holds 1..15 and Player2 holds 16..30, and each side also
        // stores the other's hand.
        for (int i = 1; i <= 15; i++) {
            server(game + "/Info/Player1/1_Cards/" + i).setValue(i);
            server(game + "/Info/Player1/2_Cards/" + i).setValue(i + 15);
            server(game + "/Info/Player2/1_Cards/" + i).setValue(i + 15);
            server(game + "/Info/Player2/2_Cards/" + i).setValue(i);
        }
        server(game + "/Data/PlayerNext").setValue("1");
        // The GameKey comes last, so the game's Info and Data are already in place when this
        // device sees it.
        server("BattleCards/UsersWait/" + id + "/GameKey").setValue("-host_" + id);
        run(0);
        assertEquals(10, prefs().getInt("step", 0));
        assertEquals(2, prefs().getInt("WhichPlayer", 0));
        assertEquals(1, prefs().getInt("PlayerNext", 0));
        assertEquals("Carol", prefs().getString("PlayerBName", ""));
        // As player 2, this device reads Player2/1_Cards as its own hand (first card 16) and
        // Player2/2_Cards as the opponent's (first card 1).
        assertEquals(16, prefs().getInt("Player1Card1", 0));
        assertEquals(1, prefs().getInt("Player2Card1", 0));
    }

    @Test
    public void onlinePlayIsOffWhileTheServerDisablesIt() {
        server("BattleCards/Settings/DisableOnline").setValue(1);
        try {
            launch();
            act("button_start");
            assertFalse(activity.findViewById(R.id.button_online).isEnabled());
            assertTrue(screen(), screen().startsWith("[Online play is switched off for now]"));
        } finally {
            // The switch lives in the shared database, so it is reset even on failure; otherwise
            // it would disable online play in later tests.
            server("BattleCards/Settings/DisableOnline").setValue(0);
        }
    }

    @Test
    public void aMatchedGameIsPlayedToTheEndWithBothSidesShieldsAndAttacks() {
        String game = hostGame();
        boolean attacked = false, resultSeen = false;
        // The 20000-second cap ends the loop if the game never reaches step 40.
        for (int seconds = 0; prefs().getInt("step", 0) != 40 && seconds < 20000; seconds++) {
            DataSnapshot data = read(game + "/Data");
            String round = String.valueOf(data.child("Round").getValue());
            // Both values go through String.valueOf because they may be stored as Integer or
            // String. A round counts as answered once RoundFinishedSet equals Round.
            boolean roundSet = String.valueOf(data.child("RoundFinishedSet").getValue()).equals(round);
            int step = prefs().getInt("step", 0);
            // The other side acts only on its own turn, only at steps 10 and 30, and only once per
            // round.
            if (prefs().getInt("PlayerNext", 0) == 2 && !roundSet && (step == 10 || step == 30)) {
                // The other side's turn: at its first one it attacks and this device shields
                if (!attacked && prefs().getInt("TimerFinished", 1) == 0) {
                    // The attack flag and the shield are set together, so the attack of that round
                    // is met by a shield.
                    server(game + "/Data/AttackSet").setValue(1);
                    act("button_shield");
                    attacked = true;
                }
                // The other side always picks field 1 and then marks the current round finished.
                server(game + "/Data/FieldSelect").setValue(1);
                server(game + "/Data/RoundFinishedSet").setValue(Integer.parseInt(round));
            }
            if (roundSet) {
                server(game + "/Data/RoundFinishedSetP2").setValue(Integer.parseInt(round));
            }
            run(1);
            // The result of the round with the attack
            if (attacked && !resultSeen && prefs().getInt("step", 0) == 20) {
                assertEquals("Bob attacked", ShadowToast.getTextOfLatestToast());
                // Two shields are left after the one spent against the attack.
                assertEquals(2, prefs().getInt("ShieldsTotal", 0));
                resultSeen = true;
            }
        }
        assertEquals(40, prefs().getInt("step", 0));
        assertTrue(resultSeen);
        assertEquals(1, prefs().getInt("iOnlinePlayed", 0));
    }

    @Test
    public void whenTheOtherSideStopsAnsweringTheExpertComputerPlaysOn() {
        hostGame();
        // The other side never writes again, so after this wait the device gives up on it and
        // starts an offline game.
        run(60);
        assertEquals(1, prefs().getInt("onlineLost", 0));
        assertEquals(1, prefs().getInt("offlineStarted", 0));
        // Mode 3 with the opponent named "Master" is the computer that takes over.
        assertEquals(3, prefs().getInt("mode", 0));
        assertEquals("Master", prefs().getString("PlayerBName", ""));
        run(16);
        // A round past the first shows that play went on against the computer.
        assertTrue(prefs().getInt("GameRound", 0) > 1);
    }
}
