package com.lorsalix.android.queeryme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorsalix.android.queeryme.screens.LoadingScreenActivity;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app as a person does: launches the launcher activity, waits for the feeds from the feed
 * server, then taps views by their text, types into EditTexts by id and presses Back.
 */
public class AppDriver {
	public Activity activity;
	public final List<Intent> handedOn = new ArrayList<Intent>();
	private Bitmap frame;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private boolean tappableOnly = false;
	private int drawerState = DrawerLayout.STATE_IDLE;

	/** Launches the loading screen and waits for it to open the main screen or its error dialog. */
	public AppDriver start() throws Exception {
		waitForServer();
		Feeds.freshDatabase();
		activity = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
		for (int i = 0; i < 600 && !(activity instanceof MainActivity); i++) {
			settle(50);
			followIntent();
			if (dialogs().size() > 0) {
				break;
			}
		}
		settle(300);
		return this;
	}

	private static void waitForServer() {
		String port = System.getProperty("http.proxyPort");
		for (int i = 0; port != null && i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", Integer.parseInt(port))) {
				return;
			} catch (Exception e) {
				sleep(200);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the main looper, background tasks and animations run until things stay quiet. */
	public void settle(long quietMs) {
		long quietSince = System.currentTimeMillis();
		for (int i = 0; i < 400 && System.currentTimeMillis() - quietSince < quietMs; i++) {
			// A task still at work on AsyncTask's threads or the app's own pool, such as a slow upload, keeps things busy too.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
					|| ((ThreadPoolExecutor) Utils.mThreadPool).getActiveCount() > 0;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawFrame();
			if (busy || drawerState != DrawerLayout.STATE_IDLE) {
				quietSince = System.currentTimeMillis();
			}
			sleep(20);
		}
		followIntent();
	}

	/** Draws the screen as the device would between frames, which moves scrolls and drawers on. */
	private void drawFrame() {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
				frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			decor.draw(new Canvas(frame));
		}
	}

	/** Opens the activities and runs the services that the app starts itself; notes the intents it hands to the system. */
	private void followIntent() {
		Intent next;
		while (activity != null && (next = shadowOf(activity).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				services.put(cls.getName(), Robolectric.buildService(cls, next).create().startCommand(0, services.size() + 1));
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		while (activity != null && (next = shadowOf(activity).getNextStoppedService()) != null) {
			ServiceController<? extends Service> stopped = services.remove(next.getComponent().getClassName());
			if (stopped != null) {
				stopped.destroy();
			}
		}
		while (activity != null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
				activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			} else {
				handedOn.add(next);
			}
		}
	}

	public List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				shown.add(d);
			}
		}
		return shown;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		roots.add(activity.getWindow().getDecorView());
		for (Dialog d : dialogs()) {
			roots.add(d.getWindow().getDecorView());
		}
		return roots;
	}

	private static void collect(View v, List<View> out) {
		if (!v.isShown() || (v.getParent() instanceof View && v.getWidth() > 0 && v.getHeight() > 0 && !v.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The visible views: the top dialog's when one shows, else the activity's. */
	private List<View> visible() {
		List<View> roots = roots();
		List<View> out = new ArrayList<View>();
		collect(roots.get(roots.size() - 1), out);
		return out;
	}

	private View find(String text) {
		View any = null;
		List<View> views = visible();
		for (int i = views.size() - 1; i >= 0; i--) {
			View v = views.get(i);
			boolean shows = v instanceof TextView && !(v instanceof EditText)
					&& ("\n" + ((TextView) v).getText().toString().trim() + "\n").contains("\n" + text + "\n");
			if (shows || text.equals(String.valueOf(v.getContentDescription()))) {
				for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
					if (p.isClickable() || p.getParent() instanceof AdapterView) {
						return v;
					}
				}
				any = v;
			}
		}
		return tappableOnly ? null : any;
	}

	/** Taps the visible view that shows the text: a list row, a button, a drawer row or a menu item. */
	public AppDriver tap(String text) {
		tappableOnly = true;
		View v = find(text);
		if (v == null && activity instanceof MainActivity && dialogs().isEmpty()) {
			DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
			drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
				@Override
				public void onDrawerStateChanged(int newState) {
					drawerState = newState;
				}
			});
			drawer.openDrawer(GravityCompat.START, false);
			settle(100);
			v = find(text);
		}
		if (v == null) {
			v = scrollTo(text);
		}
		tappableOnly = false;
		if (v == null) {
			v = find(text);
		}
		if (v == null) {
			Menu menu = shadowOf(activity).getOptionsMenu();
			for (int i = 0; menu != null && i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible() && text.equals(String.valueOf(item.getTitle()))) {
					activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
					settle(300);
					return this;
				}
			}
			throw new AssertionError("Nothing shows \"" + text + "\" on this screen:\n" + screenText());
		}
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.isClickable()) {
				// As a finger does, the innermost view that takes taps gets this one.
				break;
			}
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int pos = list.getPositionForView(row);
				if (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(pos)) {
					list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				}
				settle(300);
				return this;
			}
		}
		View target = v;
		while (!target.isClickable() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		(target.isClickable() ? target : v).performClick();
		settle(300);
		return this;
	}

	/** Scrolls the visible lists row by row until a row shows the text. */
	private View scrollTo(String text) {
		for (View lv : visible()) {
			if (lv instanceof AbsListView) {
				AbsListView list = (AbsListView) lv;
				for (int i = 0; i < list.getCount(); i++) {
					list.setSelection(i);
					shadowOf(Looper.getMainLooper()).idle();
					View v = find(text);
					if (v != null) {
						return v;
					}
				}
			}
		}
		return null;
	}

	/** Signs in on the login screen that shows, with the sample account. */
	public AppDriver signIn() {
		return type("signinEmail", "tester@example.com").type("signinPassword", "secret").tap("Sign in").tap("OK");
	}

	/** Types the value into the EditText with that id name, else into the first EditText after the visible text of that name. */
	public AppDriver type(String name, String value) {
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		for (View root : roots()) {
			View v = root.findViewById(id);
			if (v instanceof EditText) {
				((EditText) v).setText(value);
				return this;
			}
		}
		List<View> views = visible();
		for (int i = views.indexOf(find(name)) + 1; i > 0 && i < views.size(); i++) {
			if (views.get(i) instanceof EditText) {
				((EditText) views.get(i)).setText(value);
				return this;
			}
		}
		throw new AssertionError("No EditText " + name);
	}

	public AppDriver back() {
		List<Dialog> shown = dialogs();
		if (!shown.isEmpty()) {
			shown.get(shown.size() - 1).onBackPressed();
		} else {
			activity.onBackPressed();
		}
		settle(300);
		return this;
	}

	/** The screen's visible text, a line a view, with what each WebView was given to show. */
	public String screenText() {
		StringBuilder b = new StringBuilder();
		for (View v : visible()) {
			if (v instanceof TextView) {
				String t = ((TextView) v).getText().toString().trim();
				if (t.length() == 0 && v instanceof Checkable) {
					b.append(((Checkable) v).isChecked() ? "(on)\n" : "(off)\n");
				} else if (t.length() > 0 || v instanceof EditText) {
					b.append(v instanceof EditText ? "[" + t + "]" : t);
					if (v instanceof Checkable) {
						b.append(((Checkable) v).isChecked() ? " (on)" : " (off)");
					}
					b.append('\n');
				}
			} else if (v instanceof WebView) {
				b.append("<web>").append(webContent((WebView) v)).append("</web>\n");
			}
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			b.append("(toast) ").append(toast).append('\n');
		}
		return b.toString();
	}

	/** What the WebView was last given to show: its HTML, or its URL. */
	public static String webContent(WebView web) {
		ShadowWebView shadow = shadowOf(web);
		if (shadow.getLastLoadDataWithBaseURL() != null) {
			return shadow.getLastLoadDataWithBaseURL().data;
		}
		if (shadow.getLastLoadData() != null) {
			return shadow.getLastLoadData().data;
		}
		return shadow.getLastLoadedUrl();
	}

	/** Saves what the screen shows as a PNG. */
	public void screenshot(String path) throws Exception {
		List<View> roots = roots();
		View root = roots.get(roots.size() - 1);
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
