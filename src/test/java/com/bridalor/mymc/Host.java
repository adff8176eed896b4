package com.bridalor.mymc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bridalor.stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part under Robolectric: the stand-in server on the port of the setting
 * mymc.server, the activities the app asks to start, and the main thread while the app waits
 * on the server.
 */
public final class Host {
	private static StubServer server;

	private Host() {
	}

	/** The stand-in server, started once a run (tests keep one Robolectric configuration, so one sandbox). */
	public static synchronized StubServer server() {
		if (server == null) {
			String url = System.getProperty("mymc.server");
			try {
				server = new StubServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			server.start();
		}
		return server;
	}

	/**
	 * A test's start: the stand-in server with its seed data back, and the app's singletons (cache,
	 * entity and task managers, the FileProvider's roots) afresh, and no earlier test's screen
	 * left among the local broadcast receivers, as in a new process: Robolectric keeps static
	 * fields from test to test. The application's own receiver, registered as it was created, stays.
	 */
	public static StubServer freshServer() {
		try {
			server().reset();
			for (String[] singleton : new String[][] { { "com.bridalor.mymc.core.CacheManager", "_instance" },
					{ "com.bridalor.mymc.core.UIEntityManager", "_instance" }, { "com.bridalor.mymc.core.TaskManager", "instance" },
					{ "android.support.v4.content.FileProvider", "sCache" } }) {
				java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, field.getType() == java.util.HashMap.class ? new java.util.HashMap<Object, Object>() : null);
			}
			android.support.v4.content.LocalBroadcastManager broadcasts = android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
			java.lang.reflect.Field receivers = broadcasts.getClass().getDeclaredField("mReceivers");
			java.lang.reflect.Field own = Sirva.class.getDeclaredField("mMessageReceiver");
			receivers.setAccessible(true);
			own.setAccessible(true);
			for (Object receiver : new java.util.ArrayList<Object>(((java.util.Map<?, ?>) receivers.get(broadcasts)).keySet()))
				if (receiver != own.get(RuntimeEnvironment.getApplication()))
					broadcasts.unregisterReceiver((android.content.BroadcastReceiver) receiver);
		} catch (java.io.IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return server;
	}

	/** Runs the main looper until the condition holds; false if it did not within the time. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The next activity intent the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as the host does, and brings it to the resumed state. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Signs in on a fresh sign-in screen as a person does, and returns the next screen the app starts. */
	public static <T extends Activity> T signIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.edttextusername)).setText(user);
		((com.bridalor.mymc.controls.EditTextHideShowPassword) login.findViewById(R.id.edttextpassword)).setText(password);
		login.findViewById(R.id.btnlogin).performClick();
		return launchNext(20000);
	}

	/** Waits until the app starts an activity, then launches it. */
	public static <T extends Activity> T launchNext(long millis) {
		final Intent[] next = new Intent[1];
		if (!waitFor(() -> (next[0] = nextStarted()) != null, millis)) {
			throw new AssertionError("no activity was started");
		}
		return launch(next[0]);
	}
}
