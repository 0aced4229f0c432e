/*
 * Robolectric tests that give each of three loader kinds a fixed result code and check what
 * follows: the callback, an alert, or a subclass hook. Each inner subclass returns the shared
 * result field from its loading method and records every hook call as a string in calls. A helper
 * sets result, builds the loader (the constructor alone starts the load), then idles the main
 * looper until the spinner is gone and the expected entry appears. Tests then confirm the latest
 * alert through ShadowAlertDialog and compare its message and the recorded calls. Setup gives a
 * connected wifi network, so only noNetworkShowsItsAlert runs without one.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** LoadUrl, LoadUrl2 and LoadData: their result codes turn into the callback or the right alert. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    /**
     * Passed to every loader; the overridden loading methods below never read it and return result
     * instead.
     */
    private static final String URL = "http://127.0.0.1/DCIM/";
    private Activity activity;
    /**
     * Entries are "callBack", "status N", "error N", "other N" or "http N"; it is cleared between
     * the cases within one test.
     */
    private final List<String> calls = new ArrayList<>();
    private int result; // what callLoading returns: set before a loader starts its thread

    /**
     * LoadUrl whose load yields result and whose hooks only record their call; callHanderError
     * answers true, and otherCodesGoToTheSubclass shows LOAD_ERR still follows it.
     */
    private class Url extends LoadUrl {
        Url() {
            super(activity, URL, true);
        }

        public int callLoading() {
            return result;
        }

        public void callBack() {
            calls.add("callBack");
        }

        public void callStatus(int status) {
            calls.add("status " + status);
        }

        public boolean callHanderError(int errorCode) {
            calls.add("error " + errorCode);
            return true;
        }
    }

    /**
     * LoadUrl2 has no status hook: besides the callback it reports through otherErrors and
     * httpErrors, and its success code in these tests is 0 rather than 200.
     */
    private class Url2 extends LoadUrl2 {
        Url2() {
            super(activity, URL, true);
        }

        public int callLoading() {
            return result;
        }

        public void callBack() {
            calls.add("callBack");
        }

        public void otherErrors(int errorCode) {
            calls.add("other " + errorCode);
        }

        public void httpErrors(int errorCode) {
            calls.add("http " + errorCode);
        }
    }

    /**
     * Like Url, but the loading method is handed the ProgressDialog.
     */
    private class Data extends LoadData {
        Data() {
            super(activity, URL, true);
        }

        public int callLoading(ProgressDialog dialog) {
            return result;
        }

        public void callBack() {
            calls.add("callBack");
        }

        public void callStatus(int status) {
            calls.add("status " + status);
        }

        public boolean callHanderError(int errorCode) {
            calls.add("error " + errorCode);
            return true;
        }
    }

    @Before
    public void wifi() {
        // An activity taken through its full lifecycle, so the loaders' dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test starts with a connected wifi network; noNetworkShowsItsAlert clears it again.
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectivity().setBackgroundDataSetting(true); // always true on a phone since Android 4
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf(activity.getSystemService(ConnectivityManager.class));
    }

    /** Idles the main looper until the spinner is gone and the result handed on. */
    private void idleUntil(Dialog spinner, BooleanSupplier handedOn) throws InterruptedException {
        // Bounded at 250 rounds of 20 ms, about 5 s: the real sleep lets the loader's background
        // thread run, and idling the paused main looper runs whatever that thread posted back.
        for (int i = 0; i < 250 && (spinner.isShowing() || !handedOn.getAsBoolean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One last idle runs messages posted in the final round, such as the alert being shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Url url(int result) throws InterruptedException {
        this.result = result;
        Url loader = new Url();
        // Url reports LOAD_FINISH through callStatus, which marks the end of its work.
        idleUntil(loader.popupDialog, () -> calls.contains("status " + LoadUrl.LOAD_FINISH));
        return loader;
    }

    private Url2 url2(int result) throws InterruptedException {
        this.result = result;
        Url2 loader = new Url2();
        // Url2 sends no status, so it counts as done once any hook is recorded or a newer alert
        // has replaced the spinner as the latest dialog.
        idleUntil(loader.popupDialog, () -> !calls.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != loader.popupDialog);
        return loader;
    }

    private Data data(int result) throws InterruptedException {
        this.result = result;
        Data loader = new Data();
        idleUntil(loader.popupDialog, () -> calls.contains("status " + LoadData.LOAD_FINISH));
        return loader;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The shown warning's message, after confirming it. */
    private String confirmAlert() {
        // The alert shown after the spinner; the helper assumes the loader has already shown one.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(alert).getTitle().toString());
        // Click the single button, then idle so its handler runs; for Url2 that is when the http
        // hook is recorded.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alert).getMessage().toString();
    }

    /** The spinner said "Transmitting…", the callback ran once, no alert came. */
    private void assertSucceeded(Dialog spinner) {
        assertEquals("Transmitting…", message(spinner));
        // Exactly one callback; calls.toString() is the failure message so a wrong order or count
        // is visible.
        assertEquals(calls.toString(), 1, calls.stream().filter("callBack"::equals).count());
        // The spinner still being the latest dialog means no alert was created after it.
        assertSame(spinner, ShadowAlertDialog.getLatestAlertDialog());
        calls.clear();
    }

    @Test
    public void successRunsTheCallBack() throws Exception {
        // Success codes: 200 for LoadUrl and LoadData, 0 for LoadUrl2.
        assertSucceeded(url(200).popupDialog);
        assertSucceeded(url2(0).popupDialog);
        assertSucceeded(data(200).popupDialog);
    }

    @Test
    public void httpErrorsShowTheirAlert() throws Exception {
        url(401);
        assertEquals("Account not authorised", confirmAlert());
        assertFalse(calls.contains("callBack"));
        assertTrue(calls.contains("status " + LoadUrl.LOAD_ERR));

        calls.clear();
        url2(404);
        assertEquals("Not found", confirmAlert());
        assertEquals("[http 404]", calls.toString()); // handed on when confirmed

        calls.clear();
        data(400);
        assertEquals("Bad request", confirmAlert());
        assertFalse(calls.contains("callBack"));
        assertTrue(calls.contains("status " + LoadData.LOAD_ERR));
    }

    @Test
    public void otherCodesGoToTheSubclass() throws Exception {
        url(600); // above 505
        // The subclass's error hook must be recorded before the LOAD_ERR status.
        assertTrue(calls.toString(), calls.indexOf("error 600") < calls.indexOf("status " + LoadUrl.LOAD_ERR));

        calls.clear();
        Url2 loader = url2(302);
        assertEquals("[other 302]", calls.toString());
        // Url2 hands 302 to otherErrors without any alert.
        assertSame(loader.popupDialog, ShadowAlertDialog.getLatestAlertDialog()); // no alert

        calls.clear();
        data(507); // above 505
        assertTrue(calls.toString(), calls.indexOf("error 507") < calls.indexOf("status " + LoadData.LOAD_ERR));
    }

    @Test
    public void noNetworkShowsItsAlert() throws Exception {
        // With no active network, every loader shows the warning instead of loading, even with
        // result 200.
        connectivity().setActiveNetworkInfo(null);

        url(200);
        assertEquals("No network connection", confirmAlert());
        assertTrue(calls.contains("status " + LoadUrl.NETWORK_ERR)); // sent when confirmed

        calls.clear();
        url2(200);
        assertEquals("No network connection", confirmAlert());
        // Url2 reports a missing network through httpErrors with the code 1001.
        assertEquals("[http 1001]", calls.toString());

        calls.clear();
        data(200);
        assertEquals("No network connection", confirmAlert());
        assertTrue(calls.contains("status " + LoadData.NETWORK_ERR));
        assertFalse(calls.contains("callBack"));
    }
}
