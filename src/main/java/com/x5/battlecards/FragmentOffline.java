/*
 * Three buttons start a game against the computer. Each click shuffles the 30 cards, deals the
 * first half to this player and the second half to the computer, and stores the mode and the
 * computer's shields and attacks. startGame then writes the keys every game begins with and moves
 * to step 10. FragmentSearch also calls startGame for online games, after adding its own GameKey
 * to the same editor.
 */
package com.x5.battlecards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

// Step 2, right: a game against the computer in mode 1 (Train), 2 (Normal) or 3 (Expert)
public class FragmentOffline extends Fragment {

    SharedPreferences preferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline, container, false);
        preferences = requireActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        int[] buttons = {R.id.button_train, R.id.button_normal, R.id.button_expert};
        int[] names = {R.string.offlineName1, R.string.offlineName2, R.string.offlineName3};
        for (int i = 0; i < buttons.length; i++) {
            // mode and name are copied on each pass so every button's listener keeps its own
            // values.
            int mode = i + 1;
            String name = getString(names[i]);
            view.findViewById(buttons[i]).setOnClickListener((v) -> {
                // Cards 1..15 of the shuffle are the player's, 16..30 the computer's
                List<Integer> cards = shuffledCards();
                SharedPreferences.Editor editor = preferences.edit();
                // With 30 cards the loop runs 1..15: card 1 gets shuffle positions 0 and 15, card
                // 15 positions 14 and 29.
                for (int card = 1; card <= cards.size() / 2; card++) {
                    editor.putInt("Player1Card" + card, cards.get(card - 1));
                    editor.putInt("Player2Card" + card, cards.get(card - 1 + cards.size() / 2));
                }
                editor.putInt("mode", mode);
                // The computer's shields and attacks for this game
                editor.putInt("KiShield", 3);
                editor.putInt("KiAttack", 3);
                // Offline this device is always player 1, and PlayerNext is 1 or 2 at random, so
                // either side may start.
                startGame(preferences, editor, 0, 1, new Random().nextInt(2) + 1, name);
            });
        }
        return view;
    }

    // Cards 1..30 in random order
    static List<Integer> shuffledCards() {
        List<Integer> cards = new ArrayList<>();
        for (int card = 1; card <= 30; card++) {
            cards.add(card);
        }
        Collections.shuffle(cards);
        return cards;
    }

    // The keys every game starts with, offline and online. Step 10 deals the cards.
    static void startGame(SharedPreferences preferences, SharedPreferences.Editor editor, int online, int whichPlayer, int playerNext, String playerBName) {
        // The two flags are always opposite: online 1 stores 1 and 0, online 0 stores 0 and 1.
        editor.putInt("onlineStarted", online);
        editor.putInt("offlineStarted", 1 - online);
        editor.putInt("onlineLost", 0);
        editor.putInt("WhichPlayer", whichPlayer);
        editor.putInt("PlayerNext", playerNext);
        editor.putInt("GameRound", 1);
        editor.putInt("Player0Cards", 0);
        editor.putInt("ShieldSet", 0);
        editor.putInt("AttackSet", 0);
        editor.putInt("FieldSelect", 0);
        // This player's name is copied from the settings name at the start of the game.
        editor.putString("PlayerAName", preferences.getString("name", ""));
        editor.putString("PlayerBName", playerBName);
        editor.putInt("step", 10);
        editor.putInt("stepChanged", 1);
        // One apply writes everything the caller put into the editor as well, such as the dealt
        // cards, mode or GameKey, together with the step change.
        editor.apply();
    }
}
