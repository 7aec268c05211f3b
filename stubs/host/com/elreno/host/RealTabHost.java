// Host part: Robolectric replaces TabHost, its TabSpec and TabActivity by fakes that only record
// tabs (no tab content, no child activities). Android's own classes run instead when these
// shadows, which implement nothing, are given in @Config(shadows = ...). Only the start of a tab's
// activity inside its parent (LocalActivityManager.startActivity), which Robolectric can't run,
// and their resume and pause with the parent's, are done by the host: it builds the activity as
// Robolectric builds any other and hands its window to the TabHost, as Android does.
package com.elreno.host;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets TabSpec keep its indicator and content as on Android. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Lets TabActivity.getTabHost() and getTabWidget() run as on Android. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/**
	 * Starts a tab's activity for its TabHost: created at once, resumed only while the parent is
	 * resumed and the tab is the current one.
	 */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {

		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> current, resumed;
		private boolean parentResumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> next = started.get(id);
			if (next == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				next = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				started.put(id, next);
			}
			current = next;
			if (parentResumed) {
				dispatchResume();
			}
			return next.get().getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			parentResumed = true;
			if (resumed != current) {
				dispatchPause(false);
				parentResumed = true;
				current.resume();
				resumed = current;
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			parentResumed = false;
			if (resumed != null) {
				resumed.pause();
				resumed = null;
			}
		}
	}
}
