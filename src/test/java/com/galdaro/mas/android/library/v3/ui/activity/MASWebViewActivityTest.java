package com.galdaro.mas.android.library.v3.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.galdaro.mas.android.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the MAS library alone, without the app's start
public class MASWebViewActivityTest {

	@Test
	public void loadsTheUrlItIsOpenedWith() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MASWebViewActivity.class)
				.putExtra(MASWebViewActivity.initBundle.WEB_URL, "http://127.0.0.1:8765/web/index.html");
		MASWebViewActivity activity = Robolectric.buildActivity(MASWebViewActivity.class, intent).setup().get();

		WebView webView = (WebView) activity.findViewById(R.id.mas_web_view);
		assertEquals("http://127.0.0.1:8765/web/index.html", shadowOf(webView).getLastLoadedUrl());
	}
}
