package com.x5.battlecards;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

// The start (see README): launches MainActivity to its main menu, then does what -Dactions names,
// comma-separated (see AppTest.act). After each it prints the texts on screen and the latest
// toast; at the end it writes target/screenshots/start.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        launch();
        show("main menu");
        // Without -Dactions the split gives one empty string, which the isEmpty check skips, as it
        // does empty items between commas.
        for (String action : System.getProperty("actions", "").split(",")) {
            if (!action.isEmpty()) {
                act(action);
                show(action);
            }
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view's size comes from the qualifiers above, 800 by 480 dp.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void show(String title) {
        System.out.println("== " + title + " (step " + prefs().getInt("step", 0) + ")");
        System.out.println(screen());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
