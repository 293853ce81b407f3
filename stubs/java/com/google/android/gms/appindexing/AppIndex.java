// Stand-in for Play services' app indexing (served by no registry here).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api APP_INDEX_API = new Api("AppIndex.APP_INDEX_API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
