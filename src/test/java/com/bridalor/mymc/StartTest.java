/*
 * Checks the app's start. The splash screen hands over to sign-in once its delay passes, and
 * signing in reaches the home screen with the user's details and the server's base URL stored. A
 * splash screen destroyed before its delay starts nothing.
 */
package com.bridalor.mymc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashHandsOverToSignInThenHome() {
		Host.freshServer();
		Robolectric.buildActivity(SplashSirva.class).setup();
		// Three seconds of looper clock let the splash delay pass before the next started activity
		// is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class, Host.launchNext(1000).getClass());
		Activity home = Host.signIn("transferee@example.com", "Move2025!");
		assertEquals(HomeMenuActivity.class, home.getClass());
		Sirva app = (Sirva) home.getApplication();
		assertEquals("Alex Morgan", app.getUserInfo().getName());
		assertEquals("ADD_EDIT", app.getUserInfo().getExpensesAccessRole());
		assertTrue(app.getApplicationServiceBaseUrl().startsWith(Host.server().getUrl()));
	}

	/** Splash: left (Back) before its delay is up, it starts no sign-in screen afterwards. */
	@Test
	public void splashLeftBeforeItsDelayStartsNothing() {
		Robolectric.buildActivity(SplashSirva.class).setup().pause().stop().destroy();
		// The four seconds exceed the three that were enough above, so the absence of a started
		// activity comes from the splash being destroyed.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(Host.nextStarted());
	}
}
