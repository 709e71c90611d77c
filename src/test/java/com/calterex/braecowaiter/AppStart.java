package com.calterex.braecowaiter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the stand-in server and the app from its launcher intent, logged in
 * with the seeded waiter. Prints the main screen's texts and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        NewMainActivity main = startLoggedIn();
        settle(3000);
        View screen = main.getWindow().getDecorView();
        System.out.println("Shop server: " + server.address());
        System.out.println("Main screen:\n" + texts(screen));
        save(screen, "target/main-screen.png");
    }

    static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
