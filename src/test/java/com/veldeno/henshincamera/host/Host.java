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
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.veldeno.henshincamera.utils.VolleyUtils_;

import org.androidannotations.api.BackgroundExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays the part of Android and of the machines around the app under Robolectric: the storage
 * stand-in behind the JVM proxy, the store's billing service, install-time permissions, started
 * services and activities, and pictures of what a screen shows.
 */
public final class Host {
    private static StorageServer server;
    /** The activities launched, bottom first. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private Host() {
    }

    /**
     * Starts the storage stand-in once and points the JVM's HTTP proxy at it. AndroidAnnotations'
     * pool gives its tasks no order, so a favorites or history reload queued before a write can
     * land after the reload that follows the write; the host runs the tasks one at a time, in the
     * order they were queued, so each run shows the same screen.
     */
    public static void boot() throws IOException {
        ((ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR).setCorePoolSize(1);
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
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            (i == screens.size() - 1 ? screen.pause().stop() : screen).destroy();
        }
        screens.clear();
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
        while (System.currentTimeMillis() < end && quiet < 10) {
            boolean busy = runStartedServices() || working();
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = busy ? 0 : quiet + 1;
            sleep(50);
        }
    }

    /**
     * True while AndroidAnnotations' background tasks, AsyncTasks or the app's Volley requests are
     * under way.
     */
    private static boolean working() {
        for (Object pool : new Object[]{BackgroundExecutor.DEFAULT_EXECUTOR, AsyncTask.THREAD_POOL_EXECUTOR}) {
            ThreadPoolExecutor background = (ThreadPoolExecutor) pool;
            if (background.getActiveCount() > 0 || !background.getQueue().isEmpty()) {
                return true;
            }
        }
        Object volley = ReflectionHelpers.getStaticField(VolleyUtils_.class, "instance_");
        if (volley == null) {
            return false;
        }
        Set<?> requests = ReflectionHelpers.getField(ReflectionHelpers.getField(volley, "queue"), "mCurrentRequests");
        synchronized (requests) {
            return !requests.isEmpty();
        }
    }

    public static void settle() {
        settle(5000);
    }

    /** Runs each IntentService the app has started, as Android would on its worker thread. */
    @SuppressWarnings("unchecked")
    private static boolean runStartedServices() {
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

    /**
     * Starts an activity the way the system resolves the intent (explicit or by its filters) and
     * shows its window; the screen below goes to the background (a finishing one is destroyed).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        if (!screens.isEmpty()) {
            ActivityController<?> below = screens.get(screens.size() - 1);
            below.pause().stop();
            if (below.get().isFinishing()) {
                below.destroy();
                screens.remove(below);
            }
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup();
        screens.add(controller);
        // Frames every 16 ms of the looper's clock, as a display gives them.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Robolectric leaves the window hidden from the app's views; the system shows it.
        Object root = controller.get().getWindow().getDecorView().getViewRootImpl();
        if (root != null) {
            ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        return (T) controller.get();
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

    /**
     * Saves what the activity's window shows as a PNG (needs native graphics). Robolectric draws no
     * frames, so the window is drawn once and again a second later, as a display would have shown
     * it by then (view animations run by drawing).
     */
    public static File snapshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        draw(root, bitmap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(root, bitmap);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws a frame at the looper's time, as the window's view root would. */
    private static void draw(View root, Bitmap bitmap) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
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
