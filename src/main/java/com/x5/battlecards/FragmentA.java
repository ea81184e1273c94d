/*
 * Shows one card's number and its values on the four fields, taken from MainActivity's
 * Field1..Field4 arrays, and lets the player choose a field. card() picks the card from PREFS, and
 * subclasses override it to show a different card. A tap is stored as FieldSelect only in the
 * states selectField accepts. markField then colours the stored field, so the highlight also comes
 * back whenever the view is rebuilt.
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

// A card and its value on each of the four fields. In a game it is this player's card "x", and
// a tap on a field chooses it on this player's turn. In help it is card HelpPage - 2.
public class FragmentA extends Fragment {

    /**
     * Set in onCreateView before card() or any tap uses it; subclasses read it after calling
     * super.onCreateView.
     */
    SharedPreferences preferences;
    /**
     * Filled by the loop in onCreateView; markField reads all four, so it may only run after that
     * loop.
     */
    private final TextView[] TextViewFields = new TextView[4];

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_a, container, false);
        preferences = requireActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        MainActivity activity = (MainActivity) requireActivity();
        // Card numbers start at 1, so card c reads index c - 1 of each array: help page 5 gives
        // card 3 and reads index 2.
        int[][] fields = {activity.Field1, activity.Field2, activity.Field3, activity.Field4};
        int[] ids = {R.id.textView_field1, R.id.textView_field2, R.id.textView_field3, R.id.textView_field4};
        int card = card();

        ((TextView) view.findViewById(R.id.textView_card)).setText(getString(R.string.card, card));
        for (int i = 0; i < ids.length; i++) {
            int field = i + 1;
            TextViewFields[i] = view.findViewById(ids[i]);
            TextViewFields[i].setText(getString(R.string.field, field, fields[i][card - 1]));
            // field is a fresh local on each pass, so each listener keeps its own value 1..4
            // rather than the loop counter.
            TextViewFields[i].setOnClickListener((v) -> selectField(field));
        }
        // Colours a field already chosen before the view was recreated.
        markField();
        return view;
    }

    int card() {
        // Step 12 is the help screen, where the page number decides the card.
        if (preferences.getInt("step", 0) == 12) {
            return preferences.getInt("HelpPage", 0) - 2;
        }
        return preferences.getInt("x", 0);
    }

    private void selectField(int field) {
        int step = preferences.getInt("step", 0);
        // A tap is ignored on step 12 or 20, once TimerFinished is set, and whenever PlayerNext
        // differs from WhichPlayer, that is, on the other player's turn.
        if (step != 12 && step != 20 && preferences.getInt("TimerFinished", 0) == 0 && preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0)) {
            preferences.edit().putInt("FieldSelect", field).apply();
            markField();
        }
    }

    private void markField() {
        for (int i = 0; i < TextViewFields.length; i++) {
            // Only the field whose number equals FieldSelect is highlighted; FieldSelect 0
            // highlights none.
            TextViewFields[i].setBackgroundColor(preferences.getInt("FieldSelect", 0) == i + 1 ? 0xFFFFD54F : 0xFFECEFF1);
        }
    }
}
