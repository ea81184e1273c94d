/*
 * Enters this player into UsersWait with a name and status "wait", then listens to the whole
 * UsersWait list. On each change the listener either acts as guest, once its own entry holds a
 * GameKey, or looks for the first two waiting entries and hosts if this device is the first of
 * them. In either case the game starts through FragmentOffline.startGame with online set to 1. The
 * listener is removed once a game starts and when the view is destroyed.
 */
package com.x5.battlecards;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.Random;

// Step 3, right: waits in BattleCards/UsersWait for another player. Of two waiting players the one
// whose id sorts lower hosts: it creates the game under Games/<hostId>_<guestId> and writes the
// key into the guest's entry. Both then start the game at step 10.
public class FragmentSearch extends FragmentText {

    /**
     * Points at the BattleCards node; set in onCreateView before the listener is added.
     */
    DatabaseReference myRef;
    /**
     * This device's FireBaseID, used both as its UsersWait key and as part of the game key.
     */
    String id;

    private final ValueEventListener usersWaitListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            DataSnapshot own = dataSnapshot.child(id);
            // Guest: the host has created the game
            if (own.hasChild("GameKey")) {
                String gameKey = own.child("GameKey").getValue(String.class);
                // The key is "<hostId>_<guestId>", so cutting off the own id and the underscore
                // leaves the host id: id "b2", key "a1_b2" of length 5, gives substring(0, 2) =
                // "a1".
                String hostName = dataSnapshot.child(gameKey.substring(0, gameKey.length() - id.length() - 1)).child("Name").getValue(String.class);
                // PlayerNext is read once from the game, so both devices start with the same first
                // player. String.valueOf handles either a number or a string before parseInt.
                myRef.child("Games").child(gameKey).child("Data").child("PlayerNext").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot playerNext) {
                        startGame(gameKey, 2, Integer.parseInt(String.valueOf(playerNext.getValue())), hostName);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
                // Stops further callbacks, so the guest starts the game only once.
                myRef.child("UsersWait").removeEventListener(this);
                return;
            }

            // Children come in the order of their keys: the first two waiting players are a match
            String first = null;
            for (DataSnapshot user : dataSnapshot.getChildren()) {
                // Entries that are not waiting or already hold a GameKey are skipped, since they
                // belong to a match already.
                if ("wait".equals(user.child("Status").getValue(String.class)) && !user.hasChild("GameKey")) {
                    if (first == null) {
                        first = user.getKey();
                    } else {
                        // Only the first entry of the pair hosts; the other device only waits for
                        // its GameKey. Either way the search ends at the second entry, so only the
                        // first pair counts.
                        if (first.equals(id)) {
                            hostGame(user);
                        }
                        return;
                    }
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The id defaults to an empty string when none is stored.
        id = preferences.getString("FireBaseID", "");
        myRef = FirebaseDatabase.getInstance().getReference().child("BattleCards");
        myRef.child("UsersWait").child(id).child("Name").setValue(preferences.getString("name", ""));
        myRef.child("UsersWait").child(id).child("Status").setValue("wait");
        // The listener fires once with the current list and again on every change to it.
        myRef.child("UsersWait").addValueEventListener(usersWaitListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Once the view is gone, this device no longer matches or starts games.
        myRef.child("UsersWait").removeEventListener(usersWaitListener);
        super.onDestroyView();
    }

    @Override
    CharSequence text() {
        // With TextEnable 1 the stored TextSearch appears below the searching text.
        if (preferences.getInt("TextEnable", 0) == 1) {
            return getText(R.string.searching) + "\n\n" + preferences.getString("TextSearch", "");
        }
        return getText(R.string.searching);
    }

    // One shuffle deals both piles. Info/Player1 is what the host reads, Info/Player2 the guest.
    private void hostGame(DataSnapshot guest) {
        // The host id comes first, which lets the guest recover it by cutting off its own id.
        String gameKey = id + "_" + guest.getKey();
        DatabaseReference game = myRef.child("Games").child(gameKey);
        List<Integer> cards = FragmentOffline.shuffledCards();
        for (int i = 1; i <= cards.size() / 2; i++) {
            // The guest's piles are the host's swapped: for i = 1 the host's 1_Cards holds shuffle
            // position 0 and 2_Cards position 15, and the guest's are the reverse.
            game.child("Info/Player1/1_Cards/" + i).setValue(cards.get(i - 1));
            game.child("Info/Player1/2_Cards/" + i).setValue(cards.get(i - 1 + cards.size() / 2));
            game.child("Info/Player2/1_Cards/" + i).setValue(cards.get(i - 1 + cards.size() / 2));
            game.child("Info/Player2/2_Cards/" + i).setValue(cards.get(i - 1));
        }
        // Stored as the string "1" or "2" and parsed again for this device.
        String playerNext = "" + (new Random().nextInt(2) + 1);
        game.child("Data/Round").setValue("1");
        game.child("Data/PlayerNext").setValue(playerNext);
        for (String key : new String[]{"RoundFinishedSet", "RoundFinishedSetP1", "RoundFinishedSetP2", "ShieldSet", "AttackSet", "FieldSelect"}) {
            game.child("Data").child(key).setValue(0);
        }
        // The listener is removed before GameKey is written into the guest's entry, so that write
        // cannot make this device react to UsersWait again.
        myRef.child("UsersWait").removeEventListener(usersWaitListener);
        myRef.child("UsersWait").child(guest.getKey()).child("GameKey").setValue(gameKey);
        // The host is player 1 and the guest player 2.
        startGame(gameKey, 1, Integer.parseInt(playerNext), guest.child("Name").getValue(String.class));
    }

    private void startGame(String gameKey, int whichPlayer, int playerNext, String playerBName) {
        SharedPreferences.Editor editor = preferences.edit();
        // Added to the same editor, so GameKey is written by startGame's single apply.
        editor.putString("GameKey", gameKey);
        FragmentOffline.startGame(preferences, editor, 1, whichPlayer, playerNext, playerBName);
    }
}
