/*
 * Renders the launcher screen into a PNG file and writes its visible texts to a text file, using
 * native graphics and a fixed 360x640 dp xhdpi configuration. Home.prepare sets up storage,
 * Home.video seeds one 65-second recording so the list is not empty, and Home.start launches the
 * launcher intent; tearDown has Home.finish destroy the screen afterwards.
 */
package you.rec.screen.recorder.video.capture.gameplayer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's "Start": launches the app as a launcher does and saves the home screen as
 * target/home-screen.png with its texts in target/home-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenPicture {

    @After
    public void tearDown() {
        // Destroys the started screens and resets the Rx schedulers, also when the test fails.
        Home.finish();
    }

    @Test
    public void saveHomeScreen() throws Exception {
        Home.prepare();
        Home.video("20240101-100000.mp4", 65_000);
        Activity home = Home.start(Home.launcherIntent());
        View decor = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        Files.write(new File("target/home-screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        // Only checks that a non-empty PNG was written; the image and the text file are output to
        // read, not assertions.
        assertTrue(png.length() > 0);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view, or one with no visible area, is skipped together with all its children,
        // so the text file lists only what the picture can show.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so texts come out in view-tree order,
            // one per line.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
