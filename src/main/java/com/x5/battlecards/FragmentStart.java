/*
 * The start button plays a click, but only when sound is "on", then sets step 2 and raises
 * stepChanged.
 */
package com.x5.battlecards;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

// Main menu, left: the start button opens the online/offline choice (step 2)
public class FragmentStart extends Fragment {

    SharedPreferences preferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        preferences = requireActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        // A new pool is built for each view; load returns the sound's id, which the click plays.
        SoundPool soundPool = new SoundPool.Builder().build();
        int sound_click = soundPool.load(getContext(), R.raw.sound_click, 1);

        view.findViewById(R.id.button_start).setOnClickListener((v) -> {
            // A missing or any other sound value keeps the click silent.
            if (preferences.getString("sound", "").equals("on")) {
                // Full volume on both sides, priority 0, no loop, normal rate.
                soundPool.play(sound_click, 1, 1, 0, 0, 1);
            }
            SharedPreferences.Editor editor = preferences.edit();
            // step and stepChanged are written together in one apply.
            editor.putInt("step", 2);
            editor.putInt("stepChanged", 1);
            editor.apply();
        });
        return view;
    }
}
