package com.solrifen.mooccloud.longzhi.phone;

import org.junit.Test;

/**
 * The README's start command: starts the app as the launcher does, under Robolectric, with the
 * stand-in course server, and prints what its first screen shows. Not part of the test run.
 */
public class StartApp extends AppTest {
	@Test
	public void start() {
		NewLaucherActivity launcher = launch();
		await(() -> launcher.findViewById(R.id.login_layout).isShown());
		System.out.println("== " + launcher.getClass().getSimpleName() + " ==");
		for (String text : visibleTexts(launcher.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
