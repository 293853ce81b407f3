package com.veldeno.henshincamera;

import android.support.v7.app.AppCompatActivity;

import com.veldeno.henshincamera.top.MainActivity_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_splash)
public class Splash extends AppCompatActivity {
    private boolean resumed;

    public Splash() {
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        openMain();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Runs 500 ms later on the UI thread. The resumed check skips opening the main screen if the
     * splash was paused meanwhile; the next onResume schedules it again. Only the first call that
     * passes the check opens it.
     */
    @UiThread(delay = 500)
    void openMain() {
        if (!resumed) return;
        resumed = false;

        MainActivity_.intent(this).start();
        finish();
    }
}
