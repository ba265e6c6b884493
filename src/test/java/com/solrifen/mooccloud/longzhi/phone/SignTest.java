/*
 * Logs in and drives the scan button on Home. The scanner app is played by handing a result intent
 * back to Home, which opens the Sign screen for the scanned URL; the picture and texts on that
 * screen show the server's answer.
 */
package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.mooccloud.longzhi.phone.ui.HomeActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.Sign;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignTest extends AppTest {

	/**
	 * Set by each test after logging in, and used by scan.
	 */
	private HomeActivity home;

	/** Taps 扫一扫 on Home; the scanner app, which this machine lacks, is played by handing back its result. */
	private Intent scan(int result, String path) {
		home.smBtn.performClick();
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// SCAN_RESULT holds the full URL under Http_HaoDaXue; the intent returned is whatever Home
		// starts next, or null when it starts nothing.
		shadowOf(home).receiveResult(scan, result, new Intent().putExtra("SCAN_RESULT", Constants.Http_HaoDaXue + path));
		return shadowOf(app).getNextStartedActivity();
	}

	private Sign signIn(String path) {
		Intent intent = scan(Activity.RESULT_OK, path);
		assertEquals(Sign.class.getName(), intent.getComponent().getClassName());
		return open(Sign.class, intent);
	}

	private static int picture(Sign sign) {
		ImageView image = (ImageView) sign.findViewById(R.id.imageView1);
		// The background is set only after the server answers, so the wait comes before reading
		// which drawable it was made from.
		await(() -> image.getBackground() != null);
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	private static String text(Sign sign, int id) {
		return ((TextView) sign.findViewById(id)).getText().toString();
	}

	@Test
	public void aScannedSignInThatSucceedsAndOneTheServerRefuses() {
		logIn();
		home = next(HomeActivity.class);
		Sign ok = signIn("sign/A1001");
		assertEquals(R.drawable.biggo, picture(ok));
		assertEquals("程序设计基础 第3周", text(ok, R.id.textView1));
		assertEquals("一教 101 教室", text(ok, R.id.textView2));
		assertEquals("签到成功", text(ok, R.id.textView3));
		assertTrue(text(ok, R.id.textView4).startsWith("张同学"));
		ok.findViewById(R.id.back).performClick();
		assertTrue(ok.isFinishing());

		// Scanning the same code again is refused with the failure picture; an unknown path gives
		// the network-failure toast.
		Sign again = signIn("sign/A1001");
		assertEquals(R.drawable.failure, picture(again));
		assertEquals("已经签到过了", text(again, R.id.textView3));

		signIn("no/such/place");
		awaitToast(app.getString(R.string.on_failure_warn));
	}

	@Test
	public void aCancelledScanOrNoScannerOpensNothing() {
		logIn();
		home = next(HomeActivity.class);
		assertNull(scan(Activity.RESULT_CANCELED, "sign/A1001"));
		// checkActivities(true) makes starting an unresolvable activity throw, as with no scanner
		// installed, so Home must show a toast instead.
		shadowOf(app).checkActivities(true);
		home.smBtn.performClick();
		assertEquals("没有找到扫码应用，请先安装", ShadowToast.getTextOfLatestToast());
	}
}
