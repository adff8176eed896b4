package com.bridalor.mymc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridalor.mymc.controls.EditTextHideShowPassword;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not one of the tests): starts the stand-in server and the app from
 * its launcher as the host does, signs in with -Dmymc.user and -Dmymc.password when given, then
 * prints the visible text of the screen where it stops and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		WorkflowTest.fresh();
		Robolectric.buildActivity(SplashSirva.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Activity screen = Host.launchNext(1000);
		View shown = screen.getWindow().getDecorView();
		if (System.getProperty("mymc.user") != null) {
			((EditText) screen.findViewById(R.id.edttextusername)).setText(System.getProperty("mymc.user"));
			((EditTextHideShowPassword) screen.findViewById(R.id.edttextpassword)).setText(System.getProperty("mymc.password"));
			screen.findViewById(R.id.btnlogin).performClick();
			LoginActivity login = (LoginActivity) screen;
			Host.waitFor(() -> !login.pDialog.isShowing(), 20000);
			if (shadowOf(login).peekNextStartedActivity() != null) {
				screen = Host.launchNext(1000);
				Host.waitFor(() -> false, 5000);
				shown = screen.getWindow().getDecorView();
			} else {
				shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			}
		}
		StringBuilder text = new StringBuilder();
		visibleText(shown, text);
		System.out.println(text);
		Bitmap picture = Bitmap.createBitmap(Math.max(shown.getWidth(), 1), Math.max(shown.getHeight(), 1), Bitmap.Config.ARGB_8888);
		shown.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void visibleText(View view, StringBuilder text) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				visibleText(((ViewGroup) view).getChildAt(i), text);
	}
}
