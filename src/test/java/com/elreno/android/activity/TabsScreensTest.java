package com.elreno.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.widget.ChildViewPager;
import com.elreno.android.widget.CustomSwipeListView;
import com.elreno.android.widget.RoundImageView;
import com.elreno.host.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Each screen of the main tabs opens: its layout inflates and onCreate/onResume run. */
public class TabsScreensTest extends AppTestBase {

	private static void login() {
		MyApplication.getSharedUserInfo().edit().putString("token", "t1")
				.putString("MemberId", "m1").putString("NickName", "小明")
				.putString("Gender", "2").putString("Birthday", "1990-05-06")
				.putBoolean("IsRegistered", true).commit();
	}

	@Test
	public void homeOpens() {
		MainFirstActivity a = Robolectric.buildActivity(MainFirstActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.adv_pager) instanceof ChildViewPager);
		assertEquals(0, MyApplication.mainPosition);
	}

	@Test
	public void storiesOpen() {
		MainSecondActivity a = Robolectric.buildActivity(MainSecondActivity.class).setup().get();
		assertEquals(a.getString(R.string.odop_story),
				((TextView) a.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void deprecatedProductListOpens() {
		MainThirdActivity a = Robolectric.buildActivity(MainThirdActivity.class).setup().get();
		assertEquals(a.getString(R.string.product_list),
				((TextView) a.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void emptyCartOpens() {
		login();
		MainFourthActivity a = Robolectric.buildActivity(MainFourthActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.lv_main) instanceof CustomSwipeListView);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
	}

	@Test
	public void userCentreOpensLoggedOut() {
		MainFifthActivity a = Robolectric.buildActivity(MainFifthActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.iv_avatar) instanceof RoundImageView);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nologin).getVisibility());
	}

	@Test
	public void userinfoShowsStoredProfile() {
		login();
		UserinfoActivity a = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
		assertEquals("小明", ((EditText) a.findViewById(R.id.et_nickname)).getText().toString());
		assertEquals(a.getString(R.string.female),
				((TextView) a.findViewById(R.id.tv_gender)).getText().toString());
		assertEquals("1990-05-06", ((TextView) a.findViewById(R.id.tv_birthday)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_change_password).getVisibility());
	}
}
