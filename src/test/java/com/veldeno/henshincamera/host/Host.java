package com.veldeno.henshincamera.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of Android and of the machines around the app under Robolectric: the storage
 * stand-in behind the JVM proxy, the store's billing service, install-time permissions, started
 * services and activities, and pictures of what a screen shows.
 */
public final class Host {
    private static StorageServer server;

    private Host() {
    }

    /** Starts the storage stand-in once and points the JVM's HTTP proxy at it. */
    public static void boot() throws IOException {
        if (server == null) {
            server = StorageServer.start(new File("stubs/storage"));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /**
     * Ends the app's process after a test, as a new install would start with none: the app's
     * singleton beans and the shared database helper are dropped, so the next test's application
     * builds its own.
     */
    public static void reset() throws ReflectiveOperationException {
        for (String name : SINGLETONS) {
            Field instance = Class.forName("com.veldeno.henshincamera." + name).getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        OpenHelperManager.setHelper(null);
    }

    private static final String[] SINGLETONS = {"api.HenshinAPIS3_", "data.CategoryDAO_", "data.ItemDAO_",
            "utils.VolleyUtils_", "utils.LocationUtils_", "utils.ImageUtils_", "utils.CustomEventBus_",
            "utils.CategoryFactory_", "utils.FlurryUtils_", "utils.AnalyticsUtils_"};

    /**
     * Grants the install-time permissions, gives the device a back and a front camera and binds the
     * store's billing service stand-in.
     */
    public static void install(IBinder billing) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", StoreBillingService.class.getName()), billing);
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    public static void install() {
        install(new StoreBillingService());
    }

    /**
     * Runs posted work, background work (Volley, the image loader, AndroidAnnotations' executor)
     * and the services the app starts, until the app has been quiet for a while or time runs out.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 16) {
            boolean busy = runStartedServices();
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = busy ? 0 : quiet + 1;
            sleep(50);
        }
    }

    public static void settle() {
        settle(5000);
    }

    /** Runs each IntentService the app has started, as Android would on its worker thread. */
    @SuppressWarnings("unchecked")
    public static boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // a binding to another app's service (billing), served by install()
            }
            IntentServiceController<? extends IntentService> service =
                    Robolectric.buildIntentService((Class<? extends IntentService>) classOf(intent), intent);
            service.create().handleIntent().destroy();
            ran = true;
        }
        return ran;
    }

    /** Starts an activity the way the system resolves the intent (explicit or by its filters). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent);
        return (T) controller.setup().get();
    }

    /** Follows the next activity that from started, or returns null when it started none. */
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : Host.<T>launch(next);
    }

    /** The launcher activity the manifest names, started as the launcher does. */
    public static Activity launchApp() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Class<?> classOf(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves what the activity's window shows as a PNG (needs native graphics). */
    public static File snapshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Every intent an activity started, oldest first, taking them off its record. */
    public static List<Intent> startedActivities(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
