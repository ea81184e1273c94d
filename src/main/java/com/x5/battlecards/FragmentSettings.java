/*
 * Edits in the name box are saved to "name" as they are typed. The sound button toggles "sound"
 * between "on" and "off". The language buttons store a language code and request step 11. The
 * player id and version are read from PREFS and only shown.
 */
package com.x5.battlecards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

// Main menu, right: player name, sound, language, player id and version
public class FragmentSettings extends Fragment {

    SharedPreferences preferences;
    /**
     * Kept as a field so showSound can relabel it after each toggle.
     */
    private Button ButtonSound;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        preferences = requireActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        EditText EditTextName = view.findViewById(R.id.editText_name);
        EditTextName.setText(preferences.getString("name", ""));
        // The watcher is added after the name is filled in, so that fill is not written back.
        EditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is saved at once; a cleared box stores an empty name.
                preferences.edit().putString("name", s.toString()).apply();
            }
        });

        ButtonSound = view.findViewById(R.id.button_sound);
        showSound();
        ButtonSound.setOnClickListener((v) -> {
            // Any value other than "on", including a missing key, turns into "on": "" becomes
            // "on", and "on" becomes "off".
            preferences.edit().putString("sound", preferences.getString("sound", "").equals("on") ? "off" : "on").apply();
            // apply updates the in-memory preferences at once, so showSound already reads the new
            // value.
            showSound();
        });

        view.findViewById(R.id.button_english).setOnClickListener((v) -> setLanguage("en"));
        view.findViewById(R.id.button_german).setOnClickListener((v) -> setLanguage("de"));

        ((TextView) view.findViewById(R.id.textView_id)).setText(getString(R.string.playerId, preferences.getString("FireBaseID", "")));
        ((TextView) view.findViewById(R.id.textView_version)).setText(getString(R.string.version, preferences.getString("Version", "")));
        return view;
    }

    // Sound plays only on "on", so anything else shows as off
    private void showSound() {
        ButtonSound.setText(preferences.getString("sound", "").equals("on") ? R.string.soundOn : R.string.soundOff);
    }

    // Step 11 reloads the menu in the new language
    private void setLanguage(String language) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("language", language);
        // Step 11 and stepChanged go out with the language in one apply.
        editor.putInt("step", 11);
        editor.putInt("stepChanged", 1);
        editor.apply();
    }
}
