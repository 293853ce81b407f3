package com.veldeno.henshincamera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

/**
 * Subclass of Splash that sets its layout and delays openMain on the UI thread.
 */
public final class Splash_ extends Splash {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    public static Splash_.IntentBuilder_ intent(Context context) {
        return new Splash_.IntentBuilder_(context);
    }

    @Override
    void openMain() {
        // Always posted, 500 ms later, even when called on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                Splash_.super.openMain();
            }

        }, 500L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<Splash_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, Splash_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // A non-Activity context cannot receive a result.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
