package com.quarebex.bchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.Login.CheckInStartTest;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The README's start command: `mvn -B -q test -Dtest=StartApp`. It starts the backend stand-in
 * (stubs/backend) and points the app's servers at it, starts the program under Robolectric as
 * Android would (App, then the launcher CheckIn, its splash and, on a first run, the guide),
 * prints the texts that the login screen shows and saves it as target/checkin.png; then types a
 * seed member's phone and password into the form, taps 登录, and prints and saves the screen that
 * opens (Main) as target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend backend = TestSession.backend();
		final CheckIn checkIn = CheckInStartTest.startToLoginForm();
		show(checkIn, "checkin.png");

		((EditText) checkIn.findViewById(R.id.login_editText1)).setText("13800000015");
		((EditText) checkIn.findViewById(R.id.login_editText2)).setText("secret1");
		System.out.println("== typed 13800000015 / secret1, tapped " + ((TextView) checkIn.findViewById(R.id.button1)).getText());
		checkIn.findViewById(R.id.button1).performClick();
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(checkIn).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(checkIn).getNextStartedActivity();
		TestSession.imService();
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		TestSession.settle();
		show(main, "main.png");
		backend.stop();
	}

	/** Prints the texts an activity shows and saves it as a PNG in target/. */
	private static void show(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		printTexts(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", file);
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				System.out.println("  " + s);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
