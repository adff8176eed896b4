package com.bridalor.mymc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridalor.mymc.controls.EditTextHideShowPassword;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, as the host starts the app: the stand-in server, the launcher SplashSirva, the
 * hand-over to the sign-in screen and, given start.user and start.password, the sign-in up to the
 * next screen. Prints the visible text of the screen where it stops and writes its screenshot to
 * target/start.png. Run by the README's start command only (the name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.server();
		Robolectric.buildActivity(SplashSirva.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Activity screen = Host.launchNext(1000);
		String user = System.getProperty("start.user");
		if (user != null && !user.isEmpty()) {
			((EditText) screen.findViewById(R.id.edttextusername)).setText(user);
			((EditTextHideShowPassword) screen.findViewById(R.id.edttextpassword)).setText(System.getProperty("start.password", ""));
			screen.findViewById(R.id.btnlogin).performClick();
			// the main thread runs while the sign-in and the next screen's first calls are answered
			run(5000);
			android.content.Intent next = Host.nextStarted();
			if (next != null) {
				screen = Host.launch(next);
				run(5000);
			}
		}
		View root = screen.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		visibleText(root, text);
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + text);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Runs the main thread for a while, its clock going with the real one, as on a device. */
	private static void run(long millis) throws InterruptedException {
		for (long spent = 0; spent < millis; spent += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	private static void visibleText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
