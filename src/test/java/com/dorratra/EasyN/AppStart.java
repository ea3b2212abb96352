package com.dorratra.EasyN;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.camera.Cameras;
import standin.camera.StandInCamera;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a phone starts it: the launcher activity, with the
 * stand-in cameras of stubs/cameras.properties stored as if added before. Prints the texts on
 * screen and writes target/screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness app = new AppHarness();
        for (StandInCamera camera : Cameras.all())
            if (camera.onLan) // a camera in access-point mode is not added yet
                app.store(camera.noticeName, camera.uid, camera.password);
        app.start();
        // The start.seconds system property sets how many real seconds the app runs. It defaults
        // to 6.
        app.run(Long.getLong("start.seconds", 6) * 1000);

        View screen = app.main.getWindow().getDecorView();
        System.out.println("== on screen ==");
        for (String text : AppHarness.texts(screen))
            System.out.println(text);
        // Width and height are kept at 1 or more, because createBitmap refuses zero, as for a view
        // not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1),
                Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/screen.png ==");
        app.stop();
    }
}
