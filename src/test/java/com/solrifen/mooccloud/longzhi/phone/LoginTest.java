/*
 * Drives the launcher's login flows and its school and student-number screens under Robolectric,
 * against the coursestub server. Helpers fill views by id and click. Results are read from toasts,
 * dialogs, the shadow application's queue of started intents and the login values stored in prefs
 * through MyPreference. saveLogin writes a stored login of each type directly, so that launch()
 * can be checked logging in again, being refused or failing to reach the server.
 */
package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.mooccloud.longzhi.phone.ui.HomeActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.NoLucherActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.NoSchoolActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.SchoolActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.UnifyLucherActivity;

import coursestub.CourseServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * Returns only once the form is shown; with a stored login the form can start hidden, as the
	 * refused-login test checks.
	 */
	private NewLaucherActivity loginForm() {
		NewLaucherActivity launcher = launch();
		await(() -> launcher.findViewById(R.id.login_layout).isShown());
		return launcher;
	}

	/**
	 * setText still fires the field's text listeners, which the password-box test relies on.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void emailLogin(NewLaucherActivity launcher, String email, String password) {
		type(launcher, R.id.emial_edit, email);
		type(launcher, R.id.email_password_edit, password);
		launcher.findViewById(R.id.stu_login_btn).performClick();
	}

	/**
	 * getNextStartedActivity takes one intent off the shadow's queue, so each start needs its own
	 * check; it gives null when nothing was started.
	 */
	private void assertHomeOpened(Activity from) {
		await(from::isFinishing);
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the school list the login screen asked for, taps the first school and hands its result back. */
	private void pickFirstSchool(Activity login, Class<? extends SchoolActivity> cls, int resultCode) {
		// This same request intent is passed to receiveResult below, so the shadow can match the
		// result to the request code the login screen used.
		Intent request = shadowOf(app).getNextStartedActivity();
		SchoolActivity schools = open(cls, request);
		// A single tap on row 0 must finish the list with the given code: 99 for SchoolActivity
		// and 98 for NoSchoolActivity in the callers.
		shadowOf((ListView) schools.findViewById(R.id.school_list)).performItemClick(0);
		assertTrue(schools.isFinishing());
		assertEquals(resultCode, shadowOf(schools).getResultCode());
		shadowOf(login).receiveResult(request, resultCode, shadowOf(schools).getResultIntent());
	}

	@Test
	public void emailLoginReachesTheServerAndIsSaved() {
		NewLaucherActivity launcher = loginForm();
		emailLogin(launcher, "student@example.com", "123456");
		assertHomeOpened(launcher);
		// Type 0 is e-mail, as in saveLogin; user id 1 and the name come from the server's reply
		// for this account.
		assertEquals(0, MyPreference.getLoginType(prefs));
		assertEquals("0", MyPreference.getLoginGoon(prefs));
		assertEquals(1, MyPreference.getLoginUserId(prefs));
		assertEquals("张同学", MyPreference.getLoginUserName(prefs));
	}

	@Test
	public void emailLoginRefusesEmptyFieldsAndWrongPassword() {
		NewLaucherActivity launcher = loginForm();
		// Empty fields are asserted right after the click without waiting, so these toasts come
		// from checks made before any reply.
		emailLogin(launcher, "", "123456");
		assertEquals("请输入邮箱地址！", ShadowToast.getTextOfLatestToast());
		emailLogin(launcher, "student@example.com", "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		emailLogin(launcher, "student@example.com", "wrong");
		// Only the wrong password needs awaitToast, since its answer comes from the server; the
		// launcher stays open and the login state reads "-1".
		awaitToast("用户名或密码错误");
		assertFalse(launcher.isFinishing());
		assertEquals("-1", MyPreference.getLoginGoon(prefs));
	}

	/**
	 * Indexed by login type: the password the server accepts for the account that saveLogin stores
	 * for that type.
	 */
	private static final String[] PASSWORDS = { "123456", "abc123", "pw2023" };

	/** Saves the seed's user of a login type (0 e-mail, 1 school, 2 student number) as logged in. */
	private void saveLogin(int type, String password) {
		if (type == 0) {
			MyPreference.setLoginInfos(prefs, 0, "student@example.com", password, 1, "张同学", "", 0L, "0", "", "", 0, "");
		} else if (type == 1) {
			MyPreference.setLoginInfos(prefs, 1, "zhang", password, 2, "李同学", "", 1L, "0", "示范大学",
					Constants.Http_HaoDaXue + "school/401", 1, "");
		} else {
			MyPreference.setLoginInfos(prefs, 2, "20230001", password, 3, "王同学", "", 1L, "0", "师范学院", "", 1, "101");
		}
	}

	@Test
	public void savedLoginsLogInAgainByTheirType() {
		// Each pass overwrites the stored login and starts a fresh launcher that must reach Home
		// by itself; user id 3, the type-2 account, is what remains.
		for (int type = 0; type < 3; type++) {
			saveLogin(type, PASSWORDS[type]);
			assertHomeOpened(launch());
		}
		assertEquals(3, MyPreference.getLoginUserId(prefs));
	}

	/** A saved login that doesn't go through leaves the launcher on its form. */
	private static void assertFormShows(NewLaucherActivity launcher) {
		await(() -> launcher.findViewById(R.id.login_layout).isShown());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void aRefusedSavedLoginShowsTheFormAndClearsTheLogin() {
		for (int type = 0; type < 3; type++) { // the school's login is refused at its own step
			saveLogin(type, "changed");
			NewLaucherActivity launcher = launch();
			// Checked at once after launch: while the saved login is being tried the form is
			// hidden, and it shows after the refusal.
			assertFalse(launcher.findViewById(R.id.login_layout).isShown());
			assertFormShows(launcher);
			assertEquals("-1", MyPreference.getLoginGoon(prefs));
		}
	}

	@Test
	public void aSavedLoginThatCantReachTheServerShowsTheForm() {
		CourseServer.stop();
		for (int type = 0; type < 3; type++) {
			saveLogin(type, PASSWORDS[type]);
			assertFormShows(launch());
		}
	}

	@Test
	public void offlineLoginComparesWithTheSavedLogin() {
		// The e-mail login stays saved but logged out, so the offline form pre-fills the address
		// and compares the typed password with the saved one.
		saveLogin(0, "123456");
		MyPreference.setLogout(prefs);
		offline();
		NewLaucherActivity launcher = loginForm();
		assertEquals("student@example.com", ((EditText) launcher.findViewById(R.id.emial_edit)).getText().toString());
		emailLogin(launcher, "student@example.com", "654321");
		assertEquals("对不起", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(launcher.isFinishing());
		emailLogin(launcher, "student@example.com", "123456");
		assertHomeOpened(launcher);
	}

	@Test
	public void unifiedLoginThroughTheChosenSchool() {
		NewLaucherActivity launcher = loginForm();
		launcher.findViewById(R.id.relatvie_ty).performClick();
		UnifyLucherActivity unify = next(UnifyLucherActivity.class);
		unify.findViewById(R.id.stu_login_btn).performClick();
		assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
		// The two schools listed by the server load into app.schools; before a school is chosen,
		// login is refused.
		await(() -> app.schools.size() == 2);

		unify.findViewById(R.id.textView2).performClick();
		pickFirstSchool(unify, SchoolActivity.class, 99);
		assertEquals("示范大学", ((TextView) unify.findViewById(R.id.textView2)).getText().toString());

		unify.findViewById(R.id.stu_login_btn).performClick();
		assertEquals("请输入帐号或密码", ShadowToast.getTextOfLatestToast());
		type(unify, R.id.editText2, "zhang");
		type(unify, R.id.editText3, "abc123");
		unify.findViewById(R.id.stu_login_btn).performClick();
		assertHomeOpened(unify);
		assertEquals(1, MyPreference.getLoginType(prefs));
		assertEquals(2, MyPreference.getLoginUserId(prefs));

		// opened again, it shows the saved school and account
		UnifyLucherActivity again = open(UnifyLucherActivity.class,
				new Intent(app, UnifyLucherActivity.class).putExtra("courseTag", "0"));
		assertEquals("示范大学", ((TextView) again.findViewById(R.id.textView2)).getText().toString());
		assertEquals("zhang", ((EditText) again.findViewById(R.id.editText2)).getText().toString());
		// Back finishes this screen and starts the launcher again.
		again.findViewById(R.id.back).performClick();
		assertTrue(again.isFinishing());
		assertEquals(NewLaucherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void studentNumberLoginThroughTheChosenSchool() {
		NewLaucherActivity launcher = loginForm();
		launcher.findViewById(R.id.textViewxh).performClick();
		// The student-number screen loads its schools into app.noSchools; button1 opens the school
		// picker, which answers with code 98.
		NoLucherActivity no = next(NoLucherActivity.class);
		await(() -> app.noSchools.size() == 2);
		no.findViewById(R.id.button1).performClick();
		pickFirstSchool(no, NoSchoolActivity.class, 98);

		no.findViewById(R.id.stu_login_btn).performClick();
		assertEquals("请输入帐号或密码", ShadowToast.getTextOfLatestToast());
		type(no, R.id.editText2, "20230001");
		type(no, R.id.editText3, "pw2023");
		no.findViewById(R.id.stu_login_btn).performClick();
		assertHomeOpened(no);
		assertEquals(2, MyPreference.getLoginType(prefs));
		assertEquals("101", MyPreference.getSchoolId(prefs));

		NoLucherActivity again = open(NoLucherActivity.class, new Intent(app, NoLucherActivity.class).putExtra("courseTag", "0"));
		assertEquals("师范学院", ((TextView) again.findViewById(R.id.textView2)).getText().toString());
		assertEquals("20230001", ((EditText) again.findViewById(R.id.editText2)).getText().toString());
	}

	@Test
	public void aLoginAskedForByACourseEndsWithResult27() {
		// With coursedetails "1", a successful login finishes the launcher with result code 27
		// and, as the null below shows, starts nothing.
		NewLaucherActivity launcher = open(NewLaucherActivity.class,
				new Intent(app, NewLaucherActivity.class).putExtra("coursedetails", "1"));
		await(() -> launcher.findViewById(R.id.login_layout).isShown());
		emailLogin(launcher, "student@example.com", "123456");
		await(launcher::isFinishing);
		assertEquals(27, shadowOf(launcher).getResultCode());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void launcherLinksPasswordBoxAndBackKey() {
		NewLaucherActivity launcher = loginForm();
		launcher.findViewById(R.id.webtext).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http", view.getData().getScheme());

		View show = launcher.findViewById(R.id.displaypw), clear = launcher.findViewById(R.id.delepw);
		// The show and clear icons stay hidden until the password has text; clearing it empties
		// the field and hides the clear icon again.
		assertFalse(show.isShown());
		type(launcher, R.id.email_password_edit, "secret");
		assertTrue(show.isShown());
		assertTrue(clear.isShown());
		clear.performClick();
		assertEquals("", ((EditText) launcher.findViewById(R.id.email_password_edit)).getText().toString());
		assertFalse(clear.isShown());

		// The same back event is sent twice: the first only shows a toast, the second finishes the
		// launcher.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出~~~", ShadowToast.getTextOfLatestToast());
		assertFalse(launcher.isFinishing());
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(launcher.isFinishing());
	}
}
