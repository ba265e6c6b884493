/*
 * Starts the launcher through launch(), waits for its login layout, then checks that the e-mail
 * field, password field and login button are shown.
 */
package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LauncherTest extends AppTest {
	@Test
	public void withNobodyLoggedInTheLoginFormShows() {
		NewLaucherActivity launcher = launch();
		await(() -> launcher.findViewById(R.id.login_layout).isShown());
		assertTrue(launcher.findViewById(R.id.emial_edit).isShown());
		assertTrue(launcher.findViewById(R.id.email_password_edit).isShown());
		assertTrue(launcher.findViewById(R.id.stu_login_btn).isShown());
	}
}
