/*
 * Base class for end-to-end tests. Each test gets a fresh BackendServer, the fennetra.server
 * property that ServiceConn reads pointed at it, and cleared GlobalVariable state, then drives
 * FenneTraFragmentActivity through its views. Uncaught worker exceptions are collected and fail
 * the test in stopServer, after the cleanup. The helpers wait (idle, waitFor, whileBackendWaits),
 * read views (text, shown) and act as a user would (typeLogin, login, pressBack).
 */
package vn.fennetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import vn.fennetra.utils.GlobalVariable;

/**
 * Runs the app as a user would: the backend stand-in in-process on a free port, the app's setting pointed at
 * it, the activity started by Robolectric. Worker threads post back to the main looper, so waits idle the
 * looper until a condition holds (bounded).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Tests that restart the backend replace this field, so always read the server through it.
	 */
	protected BackendServer server;
	protected ActivityController<FenneTraFragmentActivity> controller;
	protected FenneTraFragmentActivity activity;
	/** What the app's worker threads threw and nothing caught. */
	protected final List<Throwable> workerCrashes = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startServer() throws Exception {
		// Replaces the default handler for every thread, so an exception in an app worker is
		// printed and kept instead of ending the run; stopServer turns any kept exception into a
		// failure.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			workerCrashes.add(e);
		});
		// Port 0 lets the server take a free port, so repeated starts don't collide.
		server = BackendServer.start(0);
		System.setProperty("fennetra.server", server.getBaseUrl());
		// spinners report a selection on the next layout, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// GlobalVariable fields are static and outlive a test, so they are cleared before each
		// one.
		GlobalVariable.clearGlobalData();
	}

	@After
	public void stopServer() {
		// The handler is removed, the Session sign-in reset and the server stopped before the
		// crash assertion, so cleanup runs even when that assertion fails.
		Thread.setDefaultUncaughtExceptionHandler(null);
		Session.signInForTest(null, null, null);
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
		// Comparing against "[]" puts the collected exceptions into the failure message.
		assertEquals("worker threads crashed", "[]", workerCrashes.toString());
	}

	/** The bundle as read back from a parcel, as Android does when it saves a screen's state and restores it. */
	protected static Bundle parcelled(Bundle args) {
		Parcel p = Parcel.obtain();
		args.writeToParcel(p, 0);
		// Reading must start again at position 0 after writing, else readBundle would begin past
		// the data.
		p.setDataPosition(0);
		Bundle b = p.readBundle(AppTestCase.class.getClassLoader());
		p.recycle();
		return b;
	}

	/** The backend's data file, for a test to change before restartServer. */
	protected static JsonObject dataFile() throws IOException {
		// Parses the default data file anew on each call, so a test may edit the returned copy
		// freely before handing it to restartServer.
		try (Reader r = Files.newBufferedReader(Paths.get(BackendServer.DEFAULT_DATA), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	/** Starts the backend again, on a free port, with that data, and points the app's setting at it. */
	protected void restartServer(String data) throws IOException {
		Path file = Files.createTempFile("data", ".json");
		Files.write(file, data.getBytes(StandardCharsets.UTF_8));
		// The old server stops before the new one starts on a new free port; the property is
		// repointed afterwards because the base URL changes.
		server.stop();
		server = BackendServer.start(0, file.toString());
		System.setProperty("fennetra.server", server.getBaseUrl());
		Files.delete(file);
	}

	/**
	 * Runs steps while the backend holds every answer (it answers under its own lock), then lets the answers
	 * go and gives the waiting workers time to end, as when a user leaves a screen before its load is back.
	 */
	protected void whileBackendWaits(Runnable steps) {
		// Holding the server's monitor blocks its answers until the steps return, so the steps run
		// while requests are in flight.
		synchronized (server) {
			steps.run();
		}
		// Ten rounds give 1 s of looper time and 0.5 s of wall time, letting the released workers
		// post back and finish.
		for (int i = 0; i < 10; i++) {
			idle(100);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Launches the activity and lets its first screen settle. */
	protected FenneTraFragmentActivity startApp() {
		// setup() runs create, start and resume; the following second of looper time lets the
		// first screen's posted work run.
		controller = Robolectric.buildActivity(FenneTraFragmentActivity.class).setup();
		activity = controller.get();
		idle(1000);
		return activity;
	}

	protected void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs the tasks due in that span; it
		// does not wait for other threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper while worker threads run, until cond holds; fails after 15 s. */
	protected void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		// Each round runs 100 ms of looper time, then sleeps 20 ms of wall time so workers can
		// progress; the 15 s deadline is measured in real time.
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle(100);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final second of looper time lets work posted after the condition first held also
		// finish.
		idle(1000);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected boolean shown(int id) {
		View v = activity.findViewById(id);
		// isShown is false when the view or any of its ancestors is not visible, so a view inside
		// a hidden fragment does not count as shown.
		return v != null && v.isShown();
	}

	/** Signs in from the login screen with the given e-mail and password, as a user types them. */
	protected void typeLogin(String email, String password) {
		((EditText) activity.findViewById(R.id.userName)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
	}

	/** Signs in with the data file's demo account and waits for the home screen. */
	protected void login() {
		// This account and password must exist in the backend's default data file.
		typeLogin("demo@fennetra.vn", "123456");
		waitFor("home screen", () -> activity.getSupportFragmentManager().findFragmentByTag("homepage_screen") != null);
	}

	/** GET of a URL on the backend stand-in; a redirect is not followed and its Location is returned. */
	protected static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		// Any 3xx status returns the Location header instead of a body; a status of 400 or above
		// throws from getInputStream.
		if (c.getResponseCode() / 100 == 3) {
			return c.getHeaderField("Location");
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/** Presses and releases the Back key, as a user does, and idles 100 ms. */
	protected void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}
}
