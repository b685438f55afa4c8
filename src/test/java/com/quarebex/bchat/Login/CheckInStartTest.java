package com.quarebex.bchat.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.GuidePageAct;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The program starts as Android starts it: App, then the launcher CheckIn, its splash and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class CheckInStartTest {

	/**
	 * Launches the manifest's launcher activity and walks the splash and the guide to the login
	 * form; the app's servers are already pointed at the backend.
	 */
	public static CheckIn startToLoginForm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		final CheckIn checkIn = (CheckIn) controller.get();
		final View splash = checkIn.findViewById(R.id.splashscreen);
		assertEquals(View.VISIBLE, splash.getVisibility());

		// After the update check has answered, the splash stays up for 3 s, then the guide opens.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				return shadowOf(checkIn).peekNextStartedActivityForResult() != null;
			}
		});
		Intent guide = shadowOf(checkIn).getNextStartedActivityForResult().intent;
		assertEquals(GuidePageAct.class.getName(), guide.getComponent().getClassName());

		GuidePageAct guidePage = Robolectric.buildActivity(GuidePageAct.class, guide).setup().get();
		View enter = guidePage.findViewById(R.id.btnGuidEnter);
		assertEquals(View.GONE, enter.getVisibility());
		((ViewPager) guidePage.findViewById(R.id.vpGuidPoints)).setCurrentItem(5);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertTrue(guidePage.isFinishing());
		shadowOf(checkIn).receiveResult(guide, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		return checkIn;
	}

	@Test
	public void firstRunOpensTheGuideThenTheLoginForm() throws Exception {
		Backend backend = TestSession.backend();
		CheckIn checkIn = startToLoginForm();
		backend.stop();

		assertEquals(View.GONE, checkIn.findViewById(R.id.splashscreen).getVisibility());
		assertEquals(View.VISIBLE, checkIn.findViewById(R.id.login_main).getVisibility());
		assertTrue(checkIn.findViewById(R.id.login_editText1).isShown());
		assertTrue(checkIn.findViewById(R.id.login_editText2).isShown());
		// The guide is shown once: its button saved the first-run mark.
		assertEquals("1", checkIn.GetServiceData("isFirstRun"));
	}
}
