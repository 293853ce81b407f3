/*
 * Checks how the API turns a relative path into a URL for each stored endpoint. With nothing
 * stored it uses the default host, and a full URL passed instead of a path comes back unchanged.
 * After PRE is stored and init runs, the pre host is used. setEndpoint switches the host at once
 * and stores the endpoint's name in the preferences.
 */
package com.veldeno.henshincamera.api;

import static org.junit.Assert.assertEquals;

import com.veldeno.henshincamera.MyPrefs_;

import com.veldeno.henshincamera.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The base URL follows the stored endpoint. */
@RunWith(RobolectricTestRunner.class)
public class HenshinAPIS3Test {

    @Test
    public void baseUrlFollowsStoredEndpoint() {
        HenshinAPIS3_ api = HenshinAPIS3_.getInstance_(RuntimeEnvironment.getApplication());
        MyPrefs_ prefs = new MyPrefs_(RuntimeEnvironment.getApplication());
        // nothing stored
        assertEquals("http://cdn.storage.example/3/h/root.json", api.relativePathToURL("h/root.json", null));
        // With a null path the second argument, a full URL, is returned as it is.
        assertEquals("http://example.com/full.png", api.relativePathToURL(null, "http://example.com/full.png"));

        prefs.endpoint().put("PRE");
        // init re-reads the stored endpoint; storing it alone does not change the URL.
        api.init(); // a start with PRE stored
        assertEquals("http://pre.storage.example/3/h/root.json", api.relativePathToURL("h/root.json", null));

        api.setEndpoint(HenshinAPIS3.Endpoint.RELEASE);
        assertEquals("http://storage.example/3/h/root.json", api.relativePathToURL("h/root.json", null));
        // setEndpoint also persists the choice, so a later start would use RELEASE.
        assertEquals("RELEASE", prefs.endpoint().get());
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }
}
