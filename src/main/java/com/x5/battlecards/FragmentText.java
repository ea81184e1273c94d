/*
 * Inflates one text view and fills it with whatever text() returns.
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

// A screen half that shows one text made from PREFS
public abstract class FragmentText extends Fragment {

    SharedPreferences preferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        preferences = requireActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.textView_text)).setText(text());
        return view;
    }

    /**
     * Called once per view creation; the text does not change until the view is rebuilt.
     */
    abstract CharSequence text();
}
