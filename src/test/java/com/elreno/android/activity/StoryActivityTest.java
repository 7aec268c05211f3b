package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elreno.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** The story screen opens its page in a WebView and offers the share popup. */
@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

	@Test
	public void opensStory() {
		Intent start = new Intent().putExtra("story", "http://127.0.0.1:9/story/1")
				.putExtra("topicId", "1").putExtra("title", "小故事");
		StoryActivity a = Robolectric.buildActivity(StoryActivity.class, start).setup().get();
		assertEquals("ODOP故事", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		LinearLayout ll = (LinearLayout) a.findViewById(R.id.ll_wv);
		WebView wv = (WebView) ll.getChildAt(0);
		assertEquals("http://127.0.0.1:9/story/1", ((ShadowWebView) shadowOf(wv)).getLastLoadedUrl());

		a.findViewById(R.id.iv_right_btn).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		pw.getContentView().findViewById(R.id.ll_weixin).performClick();
		assertFalse(pw.isShowing());
	}
}
