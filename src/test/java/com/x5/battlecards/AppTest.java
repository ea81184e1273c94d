package com.x5.battlecards;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

// Runs the real MainActivity under Robolectric and does the device's part: window focus, the
// clock, taps and typing. The start and the tests go through it.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @After
    public void destroy() {
        // null when a test failed before create().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    // No run pings a host on the internet: PingHost points isInternetAvailable at this machine.
    // The window focus starts the game flow, as on a device; the logo shows.
    void create() {
        prefs().edit().putString("PingHost", "localhost").apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        controller.windowFocusChanged(true);
    }

    // The logo stays 3 s, then fades out to the main menu
    void launch() {
        create();
        // 5 s covers the 3 s logo and its fade.
        run(5);
    }

    static void run(int seconds) {
        // Moves the paused main looper's clock and runs all work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // A view id taps that view, "id=text" types into it, "wait=N" runs the clock N seconds.
    // As the other device: "BattleCards/...=value" writes into the stand-in database, and
    // "read=BattleCards/..." prints what it holds; {id} stands for this device's id.
    void act(String action) {
        // {id} is replaced before the split. The limit 2 keeps "=" inside a value: "a=b=c" gives
        // "a" and "b=c".
        String[] parts = action.replace("{id}", prefs().getString("FireBaseID", "")).split("=", 2);
        if (parts[0].equals("wait")) {
            run(Integer.parseInt(parts[1]));
            return;
        }
        if (parts[0].equals("read")) {
            System.out.println(parts[1] + ": " + read(parts[1]).getValue());
            return;
        }
        if (parts[0].startsWith("BattleCards/")) {
            // Whole numbers such as "3" or "-3" are stored as Integer, anything else as text.
            server(parts[0]).setValue(parts[1].matches("-?\\d+") ? (Object) Integer.valueOf(parts[1]) : parts[1]);
            // Delivers the listener calls the write set off.
            run(0);
            return;
        }
        // An unknown name gives id 0, and findViewById then returns null.
        View view = activity.findViewById(activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()));
        if (parts.length == 2) {
            ((TextView) view).setText(parts[1]);
        } else {
            view.performClick();
        }
        // Runs what the tap or the typing posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The texts of the views on screen, left to right
    String screen() {
        return texts(activity.getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        // isShown also hides views under hidden parents; empty texts are left out.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("[").append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    static DatabaseReference server(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    // What the server holds at path now
    static DataSnapshot read(String path) {
        // An array, since the callback cannot assign a local variable.
        DataSnapshot[] snapshot = new DataSnapshot[1];
        server(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // The single read is delivered here; if it is not, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return snapshot[0];
    }
}
