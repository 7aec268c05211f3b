/*
 * Shared base for the app's activities. It registers each instance in a static list so exit can
 * finish them all, reports resume and pause to the MobclickAgent analytics, and offers header
 * setup, toasts, a lazily built progress overlay and a chain of full-screen guide pages. Most
 * helpers post their work through runOnUiThread, so they can be called from any thread. Guide
 * pages live in a window added directly to the WindowManager, not in the activity layout, so
 * onDestroy must remove that window. Whether a guide page is shown depends on boolean keys in
 * MyApplication's shared server-info preferences, keyed by the decimal text of the page's drawable
 * id. Several statics (context, windowManager, the screen size) are overwritten by whichever
 * instance ran last and are seen by all instances.
 */
package com.elreno.android.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Views here are inflated with a null parent and attached by hand, either to the content frame or
 * to the WindowManager, which is why the lint check is suppressed.
 */
@SuppressLint("InflateParams")
public class BaseActivity extends Activity implements OnClickListener {

    /**
     * Holds every BaseActivity between onCreate and onDestroy; it is static, so exit can reach all
     * of them from any one instance.
     */
    protected static ArrayList<Activity> openActivities = new ArrayList<Activity>();

    /**
     * Set to the most recently created instance, not necessarily the one running the code; the
     * toast helpers and createProgressBar use it.
     */
    public static Activity context;
    /**
     * The private "config" preferences file, opened once per instance in onCreate.
     */
    public SharedPreferences share;

    public ImageButton btn_back;
    public TextView title;
    public Toast toastCustom;
    /**
     * Filled in by showGuidePage the first time it builds the overlay; until then both stay 0.
     */
    public static int winWidth, winHeight;
    /**
     * Obtained from the application context the first time a guide page is built, and reused by
     * onDestroy to remove the overlay.
     */
    public static WindowManager windowManager;
    /**
     * Created on first use by showProgressBar or hideProgressBar; isProgressing treats null as not
     * showing.
     */
    public RelativeLayout progressBar;
    /**
     * gp is the guide overlay root and skip its skip control; gp stays null until showGuidePage
     * first runs.
     */
    public View gp, skip;
    public ImageView iv;
    public RelativeLayout guide;

    /**
     * Only stored and returned by the accessors below; nothing in this class reads it.
     */
    public boolean mHandleProgressExternal = false;
    public Handler mHandler = new Handler();

    /**
     * Registration must come after super.onCreate so that the list and the static context only
     * ever hold activities that have started their lifecycle.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openActivities.add(this);
        context = BaseActivity.this;
        share = getSharedPreferences("config", Context.MODE_PRIVATE);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can time each visible session
        // of this activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this instance from both the local list and the application's own list, so
        // neither keeps a finished activity.
        openActivities.remove(this);
        MyApplication.getInstance().removeActivity(this);
        // The overlay was added to the WindowManager, not the activity layout, so it must be
        // removed here or its window would outlive the activity.
        if (gp != null) {
            windowManager.removeView(gp);
        }
    }

    /**
     * btn_back and title are never assigned in this class, so a subclass must set them before
     * calling with VISIBLE. Any other value leaves that view untouched rather than hiding it; for
     * example initHeadBar(View.GONE, View.VISIBLE, "Home") sets only the title text.
     */
    public void initHeadBar(int isback, int istitle, String titletext) {
        if (isback == View.VISIBLE) {
            // Back clicks go to this class's onClick, so a subclass handles them by overriding
            // onClick.
            btn_back.setOnClickListener(this);
            btn_back.setVisibility(isback);
        }
        if (istitle == View.VISIBLE) {
            title.setText(titletext);
            title.setVisibility(istitle);
        }
    }

    /**
     * Takes a string resource id; the toast is shown through the static context on the UI thread.
     */
    public void showToastOnUiThread(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showToast(context, id);
            }
        });
    }

    /**
     * Returns null for any view.
     */
    public float[] getViewSize(View view) {
        return null;
    }

    public void showToastOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showToast(context, text);
            }
        });
    }

    /**
     * 退出
     */
    protected void exit() {
        // finish only requests destruction; each activity's onDestroy removes it from the list
        // later, not while this loop is iterating.
        Iterator<Activity> i = openActivities.iterator();
        while (i.hasNext())
            i.next().finish();
    }

    public boolean handleProgressExternal() {
        return mHandleProgressExternal;
    }

    public void setHandleProgressExternal(boolean external) {
        mHandleProgressExternal = external;
    }

    protected void updateToNewVersion() {
    }

    protected static String sdkUrl;

    /**
     * Empty here; it receives the back-button clicks wired up by initHeadBar.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Builds the bar first if needed, so the first call of either method attaches the overlay to
     * the content frame even when it only hides it.
     */
    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressBar == null) {
                    progressBar = createProgressBar(BaseActivity.this);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressBar == null) {
                    progressBar = createProgressBar(BaseActivity.this);
                }
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideGuidePage() {
        if (gp != null) {
            // Frees the image view's cached bitmap and clears its drawables so the page image is
            // not held in memory while the overlay is hidden.
            Bitmap bitmap = iv.getDrawingCache();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            iv.setBackgroundResource(0);
            iv.setImageBitmap(null);
            iv.setImageDrawable(null);
            // The overlay is only hidden, not removed, so a later showGuidePage reuses it; removal
            // happens in onDestroy.
            gp.setVisibility(View.GONE);
        }
    }

    /**
     * Requires windowManager to be set, which showGuidePage does right before calling this. The
     * view is added as a full-screen, translucent TYPE_TOAST window, so it covers the activity
     * while staying outside its layout.
     */
    private void createGuidePage() {
        gp = LayoutInflater.from(this).inflate(R.layout.layout_guide, null);
        guide = (RelativeLayout) gp.findViewById(R.id.guide);
        skip = gp.findViewById(R.id.skip);
        iv = (ImageView) gp.findViewById(R.id.iv);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        windowManager.addView(gp, params);

    }

    /**
     * Shows the guide page for drawable id, unless the preference key equal to the id's decimal
     * text is already true, in which case it does nothing.
     */
    public void showGuidePage(final int id) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (MyApplication.getSharedServerInfo().getBoolean(id + "", false))
                    return;
                // The overlay is built only once per instance; later calls just swap the image and
                // the listeners.
                if (gp == null) {
                    windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    winWidth = windowManager.getDefaultDisplay().getWidth();
                    winHeight = windowManager.getDefaultDisplay().getHeight();
                    createGuidePage();
                }
                gp.setVisibility(View.VISIBLE);
                iv.setImageResource(id);
                // Both listeners are replaced on each call and capture id, so a click is handled
                // according to the page that is currently shown.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Image taps either advance to the next page (gp01 to gp02, gp104 to
                        // gp201, gp107 to gp108 to gp109, gp201 to gp202, gp203 to gp207) or, on
                        // the last page of a chain, write fixed preference keys and hide the
                        // overlay. If the next page's key is already true, showGuidePage returns
                        // early and the current page stays shown.
                        switch (id) {
                        case R.drawable.gp01:
                            showGuidePage(R.drawable.gp02);
                            break;
                        case R.drawable.gp02:
                            // Each putBoolean opens and applies its own editor; apply writes to
                            // disk asynchronously, but the in-memory values read by showGuidePage
                            // are updated at once.
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837591", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837592", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp03:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837593", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp101:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837594", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp102:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837595", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp103:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837596", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp104:
                            showGuidePage(R.drawable.gp201);
                            break;
                        case R.drawable.gp105:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837598", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp106:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837599", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp107:
                            showGuidePage(R.drawable.gp108);
                            break;
                        case R.drawable.gp108:
                            showGuidePage(R.drawable.gp109);
                            break;
                        case R.drawable.gp109:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837600", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837601", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837602", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp201:
                            showGuidePage(R.drawable.gp202);
                            break;
                        case R.drawable.gp202:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837603", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837604", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837597", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp203:
                            showGuidePage(R.drawable.gp204);
                            break;
                        case R.drawable.gp204:
                            showGuidePage(R.drawable.gp205);
                            break;
                        case R.drawable.gp205:
                            showGuidePage(R.drawable.gp206);
                            break;
                        case R.drawable.gp206:
                            showGuidePage(R.drawable.gp207);
                            break;
                        case R.drawable.gp207:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837605", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837606", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837607", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837608", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837609", true).apply();
                            hideGuidePage();
                            break;
                        // Any id not listed leaves the page shown with no action.
                        default:
                            break;
                        }

                    }
                });
                skip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip mostly matches the image taps. The differences are that gp01 writes
                        // gp02's two keys and hides at once, and gp107 and gp108 write the same
                        // three keys as finishing gp109 and hide at once. For gp104, gp201 and
                        // gp203 to gp206, skip still advances to the next page instead of closing.
                        switch (id) {
                        case R.drawable.gp01:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837591", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837592", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp02:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837591", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837592", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp03:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837593", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp101:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837594", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp102:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837595", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp103:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837596", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp104:
                            showGuidePage(R.drawable.gp201);
                            break;
                        case R.drawable.gp105:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837598", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp106:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837599", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp107:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837600", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837601", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837602", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp108:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837600", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837601", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837602", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp109:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837600", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837601", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837602", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp201:
                            showGuidePage(R.drawable.gp202);
                            break;
                        case R.drawable.gp202:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837603", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837604", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837597", true).apply();
                            hideGuidePage();
                            break;
                        case R.drawable.gp203:
                            showGuidePage(R.drawable.gp204);
                            break;
                        case R.drawable.gp204:
                            showGuidePage(R.drawable.gp205);
                            break;
                        case R.drawable.gp205:
                            showGuidePage(R.drawable.gp206);
                            break;
                        case R.drawable.gp206:
                            showGuidePage(R.drawable.gp207);
                            break;
                        case R.drawable.gp207:
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837605", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837606", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837607", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837608", true).apply();
                            MyApplication.getSharedServerInfo().edit().putBoolean("2130837609", true).apply();
                            hideGuidePage();
                            break;
                        default:
                            break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Inspects ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and uses the "reason" extra to tell a
     * home-key press from a recent-apps press; a broadcast without that extra is ignored.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";// home key
        static final String SYSTEM_RECENT_APPS = "recentapps";// long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                    }
                }
            }
        }
    }

    /**
     * False both before the bar has been created and while it is hidden.
     */
    public boolean isProgressing() {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Inflates the pb layout, centres its result view with FrameLayout params and adds the
     * inflated root to the activity's android.R.id.content frame. It also stores the bar in the
     * field and returns it, so the callers' reassignment yields the same object.
     */
    public RelativeLayout createProgressBar(Activity activity) {
        FrameLayout rootContainer = (FrameLayout) activity.findViewById(android.R.id.content);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Inflates with the static context, the latest created activity, rather than the activity
        // argument.
        View view = LayoutInflater.from(context).inflate(R.layout.pb, null);
        progressBar = (RelativeLayout) view.findViewById(R.id.result);
        progressBar.setLayoutParams(lp);
        rootContainer.addView(view);
        return progressBar;
    }

    public void showToast(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast lets rapid calls replace the message instead of
                // queueing one toast after another.
                if (toastCustom != null) {
                    toastCustom.cancel();
                }
                toastCustom = new Toast(context);
                TextView tv = new TextView(context);
                tv.setText(str);
                // setTextSize without a unit uses scaled pixels, while the padding values are raw
                // pixels.
                tv.setTextSize(16);
                tv.setPadding(8, 2, 8, 2);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(context.getResources().getColor(R.color.white));
                tv.setBackgroundResource(R.drawable.bg_toast);
                toastCustom.setView(tv);
                toastCustom.setDuration(Toast.LENGTH_SHORT);
                // Shown in the middle of the screen with no offset, rather than at the default
                // toast position.
                toastCustom.setGravity(Gravity.CENTER, 0, 0);
                toastCustom.show();
            }
        });
    }

}
