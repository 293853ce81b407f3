package com.veldeno.henshincamera.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start: launches it under Robolectric as Android would (the manifest's Application and
 * launcher activity, the started services, the stand-ins running), follows it from the splash to
 * the top screen and saves what each screen shows under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.boot();
        Host.install();
        Activity screen = Host.launchApp();
        int n = 0;
        while (screen != null) {
            Host.settle();
            File png = Host.snapshot(screen, new File("target/start/" + (++n) + "-" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("showing: " + screen.getClass().getName() + "  picture: " + png.getPath());
            screen = Host.follow(screen);
        }
    }
}
