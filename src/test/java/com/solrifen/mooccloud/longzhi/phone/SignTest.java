package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.mooccloud.longzhi.phone.ui.Sign;

import org.junit.Test;

public class SignTest extends AppTest {

	private Sign signIn(String path) {
		return open(Sign.class, new Intent(app, Sign.class).putExtra("postUrl", Constants.Http_HaoDaXue + path));
	}

	private static int picture(Sign sign) {
		ImageView image = (ImageView) sign.findViewById(R.id.imageView1);
		await(() -> image.getBackground() != null);
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	private static String text(Sign sign, int id) {
		return ((TextView) sign.findViewById(id)).getText().toString();
	}

	@Test
	public void aSignInThatSucceedsAndOneTheServerRefuses() {
		logIn();
		Sign ok = signIn("sign/A1001");
		assertEquals(R.drawable.biggo, picture(ok));
		assertEquals("程序设计基础 第3周", text(ok, R.id.textView1));
		assertEquals("一教 101 教室", text(ok, R.id.textView2));
		assertEquals("签到成功", text(ok, R.id.textView3));
		assertTrue(text(ok, R.id.textView4).startsWith("张同学"));
		ok.findViewById(R.id.back).performClick();
		assertTrue(ok.isFinishing());

		Sign again = signIn("sign/A1001");
		assertEquals(R.drawable.failure, picture(again));
		assertEquals("已经签到过了", text(again, R.id.textView3));

		signIn("no/such/place");
		awaitToast(app.getString(R.string.on_failure_warn));
	}
}
