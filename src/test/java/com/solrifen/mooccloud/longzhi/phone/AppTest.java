package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import coursestub.CourseServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared ground for the app's tests: the stand-in course server, the app as the launcher starts it,
 * and waiting for the answers that come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ZhituApplication app;
	protected SharedPreferences prefs;
	protected CourseServer server;

	@Before
	public void startServer() throws Exception {
		server = CourseServer.start();
		app = (ZhituApplication) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Runs the main thread (and its clock) until the condition holds, for 10 s at most. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts an activity as the system would, and shows it. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	protected static NewLaucherActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), NewLaucherActivity.class);
		return open(NewLaucherActivity.class, intent);
	}

	/** The activity the app asked to start next, started as the system would. */
	protected <T extends Activity> T next(Class<T> cls) {
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Does the host's part for a started service: runs the next one the app asked for. */
	protected Intent runNextService() {
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		runService(intent);
		return intent;
	}

	protected static void runService(Intent intent) {
		Robolectric.buildService(com.solrifen.mooccloud.longzhi.phone.service.ZhiTuService.class, intent).create().startCommand(0, 1);
	}

	/** Logs in by e-mail through the launcher, as a person would; Home's start is taken off the queue. */
	protected void logIn() {
		logIn(launch());
	}

	protected static void logIn(NewLaucherActivity launcher) {
		await(() -> launcher.findViewById(R.id.login_layout).isShown());
		((android.widget.EditText) launcher.findViewById(R.id.emial_edit)).setText("student@example.com");
		((android.widget.EditText) launcher.findViewById(R.id.email_password_edit)).setText("123456");
		launcher.findViewById(R.id.stu_login_btn).performClick();
		await(launcher::isFinishing);
	}

	protected void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected Intent awaitBroadcast(String action) {
		await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().get();
	}

	protected static void awaitDialog(String title) {
		await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
	}

	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts a person sees on the screen: shown TextViews' texts, or their hints when empty. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (s != null && s.length() > 0) {
				texts.add(s.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
