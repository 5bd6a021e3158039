/*
 * Checks the app's entry path under Robolectric: the launcher intent opens MainActivity, whose
 * login button starts LoginActivity, and the home screen IPositionActivity starts three services,
 * binds one, and sends its two buttons to ServiceSalaActivity and SetingActivity. Both tests use
 * assertOpens, which reads each started activity from the shadow's queue.
 */
package com.jalvovo.ifindyou.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.service.NotificationServiceCommerce;
import com.jalvovo.ifindyou.commerce.service.OnlineTimeService;
import com.jalvovo.ifindyou.commerce.service.OrderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * getNextStartedActivity takes the intent off the queue, so each call checks exactly one start
	 * and a later call sees the start after it.
	 */
	private static void assertOpens(Activity from, int button, Class<?> to) {
		from.findViewById(button).performClick();
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startShowsWelcomeWhoseLoginOpensLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the first assert checks which
		// activity the manifest makes the launcher.
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		assertOpens(Robolectric.buildActivity(MainActivity.class, start).setup().get(),
				R.id.btn_login, LoginActivity.class);
	}

	@Test
	public void homeStartsItsServicesAndLeadsToHallAndCentre() {
		IPositionActivity home = Robolectric.setupActivity(IPositionActivity.class);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Robolectric lists a bound service among the started ones too; only one is bound.
		List<String> services = new ArrayList<String>();
		for (Intent intent : app.getAllStartedServices()) {
			services.add(intent.getComponent().getClassName());
		}
		// List equality depends on order, so the services must start in exactly this order, each
		// once.
		assertEquals(Arrays.asList(OrderService.class.getName(), OnlineTimeService.class.getName(),
				NotificationServiceCommerce.class.getName()), services);
		assertEquals(1, app.getBoundServiceConnections().size());
		assertOpens(home, R.id.bt_sala, ServiceSalaActivity.class);
		// The hall button finishes home, so the centre button is tried on a freshly set up
		// instance.
		assertTrue(home.isFinishing());
		assertOpens(Robolectric.setupActivity(IPositionActivity.class), R.id.bt_user_centre, SetingActivity.class);
	}
}
