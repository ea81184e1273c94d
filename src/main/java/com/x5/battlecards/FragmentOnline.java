/*
 * Sets step 3 for online play or step 4 for the video and raises stepChanged. The online button is
 * disabled when DisableOnline is 1.
 */
package com.x5.battlecards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

// Step 2, left: online play (step 3) and the rewarded video (step 4)
public class FragmentOnline extends Fragment {

    SharedPreferences preferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online, container, false);
        preferences = requireActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        Button ButtonOnline = view.findViewById(R.id.button_online);
        // The server setting "DisableOnline" switches online play off
        if (preferences.getInt("DisableOnline", 0) == 1) {
            ButtonOnline.setEnabled(false);
            ButtonOnline.setText(R.string.onlineDisabled);
        }
        // The listener is attached in both cases; a disabled button receives no clicks.
        ButtonOnline.setOnClickListener((v) -> setStep(3));
        view.findViewById(R.id.button_video).setOnClickListener((v) -> setStep(4));
        return view;
    }

    /**
     * step and stepChanged go out in one apply, so they are never stored apart.
     */
    private void setStep(int step) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("step", step);
        editor.putInt("stepChanged", 1);
        editor.apply();
    }
}
