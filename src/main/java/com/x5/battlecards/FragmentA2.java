package com.x5.battlecards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

// Round result, right: the other card "x2" with the chosen field, and who won the cards
public class FragmentA2 extends FragmentA {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Winner: 1 this player won the cards, 2 lost them, 0 a draw
        int[] results = {R.string.roundDraw, R.string.roundWon, R.string.roundLost};
        TextView TextViewResult = view.findViewById(R.id.textView_result);
        // Winner must be 0..2, the index into results; any other value throws.
        TextViewResult.setText(results[preferences.getInt("Winner", 0)]);
        // Only this subclass shows the result view; FragmentA leaves it as the layout has it.
        TextViewResult.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    int card() {
        // Always x2: unlike FragmentA there is no help case here.
        return preferences.getInt("x2", 0);
    }
}
