/*
 * Robolectric tests of the first launch and the daily gift. With sound on, the logo shows at step
 * 0 and the start sound plays. By step 1 the logo is gone and the menu shows the server's toast.
 * An earlier SaveDate adds one shield and one attack, but only once per day.
 */
package com.x5.battlecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class LaunchTest extends AppTest {

    @Test
    public void logoAndStartSoundThenMenuWithFirstStartCredits() throws Exception {
        prefs().edit().putString("sound", "on").apply();
        create();
        run(2);
        assertEquals(0, prefs().getInt("step", -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLogo).getVisibility());
        // The field is read by reflection, and setAccessible gets it past Java access checks.
        // Robolectric's SoundPool shadow then records which resources were played.
        Field soundPool = MainActivity.class.getDeclaredField("soundPool");
        soundPool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) soundPool.get(activity)).wasResourcePlayed(R.raw.sound_start));

        run(3);
        assertEquals(1, prefs().getInt("step", -1));
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewLogo).getVisibility());
        assertTrue(screen(), screen().startsWith("[Start game] [Sound: on]"));
        assertTrue(screen(), screen().endsWith("[3] [3] "));
        // The server's toast (ToastEnable 1 in the data file), and no daily gift at the first start
        assertEquals("Welcome to the battle", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewDayGivesOneShieldAndOneAttack() {
        prefs().edit().putInt("FirstStart", 1).putInt("ShieldsTotal", 2).putInt("AttacksTotal", 0)
                .putString("SaveDate", "01.01.2000").apply();
        launch();
        // Starting from 2 shields and 0 attacks, one of each gives 1 attack and 3 shields, so the
        // screen ends with the attack count and then the shield count.
        assertTrue(screen(), screen().endsWith("[1] [3] "));
        assertEquals(activity.getString(R.string.Welcome), ShadowToast.getTextOfLatestToast());

        // The same day again gives nothing
        destroy();
        // Clearing the recorded toasts makes the count below cover only the second launch.
        ShadowToast.reset();
        launch();
        assertTrue(screen(), screen().endsWith("[1] [3] "));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
