// Stand-in for Play services' app indexing API (served by no registry here): keeps the views it is
// told of until their end is told.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppIndexApi {

    /** A view in progress: the app URI, its title and web URL (may be null). */
    public static final class View {
        public final Uri appUri;
        public final String title;
        public final Uri webUrl;

        View(Uri appUri, String title, Uri webUrl) {
            this.appUri = appUri;
            this.title = title;
            this.webUrl = webUrl;
        }
    }

    private final List<View> views = Collections.synchronizedList(new ArrayList<View>());

    AppIndexApi() {
    }

    public void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl, List<?> outLinks) {
        views.add(new View(appUri, title, webUrl));
        Log.i("AppIndex", "view " + appUri + " \"" + title + "\"");
    }

    public void viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
        synchronized (views) {
            for (int i = 0; i < views.size(); i++) {
                if (views.get(i).appUri.equals(appUri)) {
                    views.remove(i);
                    Log.i("AppIndex", "view end " + appUri);
                    return;
                }
            }
        }
    }

    /** The views told of and not yet ended, oldest first. */
    public List<View> getViews() {
        return views;
    }
}
