/*
 * Launches the app through AppRun and checks that MainActivity shows five tabs with a
 * GameCenterFragment as its content. It then draws the window's decor view into an ARGB bitmap,
 * saves it as a PNG, and saves AppRun's visible texts as UTF-8 next to it. AppRun is stopped in a
 * finally block, so the run ends even when an assertion or a file write fails.
 */
package com.elvaria.android.gameday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.GameCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start (README): the app from its launcher to MainActivity on the sample config. It writes a
 * picture of the window and its visible texts to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    @Test
    public void reachesMainActivityWithTheConfigTabsAndFirstSection() throws Exception {
        AppRun run = AppRun.serve();
        try {
            MainActivity main = run.launch();
            TabLayout tabs = (TabLayout) main.findViewById(R.id.activity_main_tablayout);
            // Five is the tab count the sample config is expected to produce.
            assertEquals(5, tabs.getTabCount());
            assertTrue(run.contentFragment() instanceof GameCenterFragment);

            File dir = new File("target/start");
            dir.mkdirs();
            View window = main.getWindow().getDecorView();
            // The size comes from the decor view as it is laid out now, so launch must have
            // finished layout first, because createBitmap rejects a zero width or height.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing the decor view rather than the content view also captures the toolbar and
            // tab strip.
            window.draw(new Canvas(picture));
            File png = new File(dir, "main.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            File texts = new File(dir, "main.txt");
            // Files.write replaces main.txt on every run instead of appending to it.
            Files.write(texts.toPath(), run.visibleTexts().getBytes(StandardCharsets.UTF_8));
            System.out.println("The app's window: " + png.getAbsolutePath() + ", its texts: " + texts.getAbsolutePath());
        } finally {
            run.stop();
        }
    }
}
