package com.zenvivex.tubophone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zenvivex.tubophone.api.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.youtube.YoutubeApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, against the YouTube Data API stand-in from stubs/ on this
 * machine: prints what the screen shows and saves it as target/launcher.png.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        YoutubeApiServer server = YoutubeApiServer.start();
        System.setProperty(ApiManager.ENDPOINT_PROPERTY, server.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 80; i++) {
            // Frames drawn on the advancing clock let Picasso deliver and the drawer settle; the
            // drawer, open on the first run, is then closed with back as a user would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(new Canvas(bitmap));
            if (i == 30) {
                activity.onBackPressed();
            }
        }
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            System.out.println("Row " + i + ": " + (title != null ? title.getText() : list.getChildAt(i).getClass().getSimpleName()));
        }
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/launcher.png");
        server.stop();
    }
}
