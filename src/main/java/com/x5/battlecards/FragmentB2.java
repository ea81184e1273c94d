package com.x5.battlecards;

// The back of the other player's pile, with the other player's name
public class FragmentB2 extends FragmentB {

    @Override
    String nameKey() {
        // The name under which the other player's name is stored.
        return "PlayerBName";
    }
}
