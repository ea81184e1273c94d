/*
 * Shows a pile's back with a player name read from PREFS under the key that nameKey() returns, so
 * a subclass changes only the key.
 */
package com.x5.battlecards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

// The back of this player's pile, with the player's name
public class FragmentB extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_b, container, false);
        SharedPreferences preferences = requireActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.textView_name)).setText(preferences.getString(nameKey(), ""));
        return view;
    }

    /**
     * Overridden to pick the other player's stored name; a missing key shows an empty name.
     */
    String nameKey() {
        return "PlayerAName";
    }
}
