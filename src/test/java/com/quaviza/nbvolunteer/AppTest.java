package com.quaviza.nbvolunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.quaviza.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

/**
 * Starts the app as Android does (the Application from the manifest, then the launcher activity the
 * package manager resolves) against the portal stand-in in stubs/server, and drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	@Before
	public void startServer() {
		// Each test is a fresh app process: no request queue left over from the last one.
		RequestQueue queue = ReflectionHelpers.getStaticField(HttpUtils.class, "mRequestQueue");
		if (queue != null) {
			queue.stop();
			ReflectionHelpers.setStaticField(HttpUtils.class, "mRequestQueue", null);
		}
		controllers.clear();
		PortalServer.start();
		PortalServer.reset();
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		backCamera(true);
		PortalServer.cleartextCalls();
	}

	/** The app calls the API over https only. */
	@After
	public void noCleartextCalls() {
		assertEquals(List.of(), PortalServer.cleartextCalls());
	}

	/** Gives the device a back camera or none (Robolectric's camera shadow keeps its list between tests). */
	public static void backCamera(boolean present) {
		ShadowCamera.clearCameraInfo();
		if (present) {
			Camera.CameraInfo back = new Camera.CameraInfo();
			back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			ShadowCamera.addCameraInfo(0, back);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher activity, resolved from the manifest and started with its launch intent. */
	public static MainActivity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("no launcher activity", intent);
		MainActivity main = (MainActivity) start(intent);
		idle();
		return main;
	}

	/** Creates, starts and resumes the activity an intent names, as the system would. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Brings a started activity back to the front (paused, then resumed), as returning to it does. */
	public static void returnTo(Activity activity) {
		controllers.get(activity).pause().resume();
		idle();
	}

	/** Pauses, stops and destroys an activity that has finished, as the system does. */
	public static void close(Activity activity) {
		assertTrue(activity.isFinishing());
		controllers.remove(activity).pause().stop().destroy();
		idle();
	}

	/** The next intent any activity of the app started, or null. */
	public static Intent nextIntent() {
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the activity that the app asks for next (waiting for it); fails when it asks for none or for another. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		Intent[] intent = new Intent[1];
		waitFor("an activity to start", () -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
		if (!expected.getName().equals(intent[0].getComponent().getClassName())) {
			fail("started " + intent[0].getComponent().getClassName() + ", expected " + expected.getName());
		}
		return (T) start(intent[0]);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (answers from the server arrive on it). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the shown TextViews (buttons included) under a view, in drawing order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The clickable TextView showing the text under root, or null. */
	public static View button(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isClickable()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = button(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of a type under root (for views built in code, which have no id). */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Logs in through the app's own login screen, as the side menu's header opens it. */
	public static void login(MainActivity main, String account, String password) {
		main.findViewById(R.id.id_user_settings).performClick();
		Activity login = next(com.quaviza.login.LoginActivity.class);
		((TextView) login.findViewById(R.id.edit_account)).setText(account);
		((TextView) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("login", login::isFinishing);
	}
}
