/*
 * Plays person and system for the app inside a Robolectric sandbox. start() boots the backend once
 * per sandbox and launches First; after that every action (tap, type, row, pull, back and the
 * rest) ends in step(), which idles the main looper with time passing and calls settle() until the
 * screen text, the toast count and the backend console stay unchanged and no app thread is busy.
 * settle() turns what the app asked for (started activities and services, finishing activities)
 * into lifecycle calls on an own stack of ActivityControllers and hands results to the activity
 * below. Intents with no component are parked in outside for camera(). Views are looked up by id
 * name in the showing dialog, then the popup, then the top activity.
 */
package com.zx.xrsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Drives the app inside a Robolectric test (the caller runs with @GraphicsMode(NATIVE)): starts the backend
 * replacement, launches First and follows every activity and service the app starts, like the phone would.
 */
public class Phone {

	/**
	 * Class launched by camera() when no one asked for a picture.
	 */
	static final String CAPTURE = "com.zx.xrs.capture.CaptureActivity";
	public static Backend backend; // one per sandbox: HttpClientUtil.SERVER_NAME is read once

	/**
	 * One activity on the stack: its controller, the request code it was started with (−1 when no
	 * result is wanted), and whether it has been stopped because something covers it.
	 */
	static class Entry {
		ActivityController<? extends Activity> c;
		int request;
		boolean stopped;
	}

	/**
	 * Bottom first; the last entry is the top activity.
	 */
	public final List<Entry> stack = new ArrayList<Entry>();
	public final List<String> seen = new ArrayList<String>(); // every activity launched, in order
	public boolean show; // print the state and write a screenshot after each step
	public String offlineAt; // the activity (short class name) at whose opening the phone loses its network
	NetworkInfo connected; // the network while it is turned off
	final Application app = RuntimeEnvironment.getApplication();
	final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	public final List<IntentForResult> outside = new ArrayList<IntentForResult>(); // implicit intents (gallery, browser, ...)
	/**
	 * Kept at the same index as outside: the entry that was on top when that intent was sent, or
	 * null.
	 */
	final List<Entry> outsideFrom = new ArrayList<Entry>();
	final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	/**
	 * consoleFrom is where this phone's part of the backend console starts; toasts is how many
	 * toasts have been printed; shot numbers the screenshots.
	 */
	int consoleFrom, toasts, shot;
	/**
	 * While true, tasks() reports the launcher on top.
	 */
	boolean home;

	public Phone start(boolean firstRun) {
		// Started once; the property points the app at it before the app reads its server name.
		if (backend == null) {
			backend = Backend.start();
			System.setProperty("ptp.server", backend.url());
		}
		// console() returns only the lines printed after this point.
		consoleFrom = backend.console().size();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added if missing, so shake() has a sensor to send from.
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		// Marks the first run as done so the app does not treat this as its first start.
		if (!firstRun) {
			app.getSharedPreferences("is_first", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		}
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, First.class);
		// Request code −1: no one below waits for a result.
		launch(new IntentForResult(i, -1));
		return step();
	}

	// ---- accessors ----

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
	}

	public View view(String idName) {
		View v = null;
		Dialog d = dialog();
		if (d != null) {
			// The name "dialog" picks the dialog's only text field, for fields that have no id.
			v = idName.equals("dialog") ? field(d.getWindow().getDecorView()) : find(d.getWindow().getDecorView(), idName);
		}
		PopupWindow pw = shadowOf(app).getLatestPopupWindow();
		if (v == null && pw != null && pw.isShowing()) {
			v = find(pw.getContentView(), idName);
		}
		if (v == null && top() != null) {
			v = find(top().getWindow().getDecorView(), idName);
		}
		// Nothing found in any of the three places is an error naming the top activity.
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + name(top()));
		}
		return v;
	}

	public String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public List<String> console() {
		List<String> all = backend.console();
		// min guards against a console shorter than the saved start.
		return all.subList(Math.min(consoleFrom, all.size()), all.size());
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is considered, and only while it is showing.
		return d != null && d.isShowing() ? d : null;
	}

	// ---- steps ----

	public Phone tap(String idName) {
		View v = view(idName);
		// A laid-out text made of spans may hold a link, which needs a touch instead of a click.
		if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned && ((TextView) v).getLayout() != null) {
			// a link in the text (LinkMovementMethod): touch the middle of the first one
			TextView t = (TextView) v;
			ClickableSpan[] links = ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class);
			if (links.length > 0) {
				// The middle offset of the first link, for example a link over offsets 4 to 10
				// gives 7.
				int mid = (((Spanned) t.getText()).getSpanStart(links[0]) + ((Spanned) t.getText()).getSpanEnd(links[0])) / 2;
				int line = t.getLayout().getLineForOffset(mid);
				touch(t, new float[] { t.getTotalPaddingLeft() + t.getLayout().getPrimaryHorizontal(mid) },
						new float[] { t.getTotalPaddingTop() + (t.getLayout().getLineTop(line) + t.getLayout().getLineBottom(line)) / 2f });
				return step();
			}
		}
		// Climbs to the nearest clickable ancestor, for example from a label to its row.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View && !v.isClickable()) {
			v = (View) v.getParent();
		}
		// A disabled view is not clicked; the step still runs so the screen settles.
		if (!v.isEnabled()) {
			System.out.println("(" + idName + " is disabled)");
			return step();
		}
		v.performClick();
		return step();
	}

	public Phone type(String idName, String text) {
		View v = view(idName);
		// Focus comes first so focus listeners run before the text changes.
		v.requestFocus();
		((TextView) v).setText(text);
		return step();
	}

	public Phone row(String listIdName, int index) {
		AdapterView<?> list = (AdapterView<?>) view(listIdName);
		// Children are indexed from the first visible row; a row off screen is built from the
		// adapter instead.
		View child = list.getChildAt(index - list.getFirstVisiblePosition());
		if (child == null) {
			child = list.getAdapter().getView(index, null, list);
		}
		list.performItemClick(child, index, list.getAdapter().getItemId(index));
		return step();
	}

	/** A button of the showing dialog by its text, or a row of its list (or its n-th button) by number. */
	public Phone dialog(String what) {
		Dialog d = dialog();
		if (d == null) {
			throw new IllegalStateException("no dialog");
		}
		// A number picks a list row or a button; anything else is looked up by id name or by shown
		// text.
		if (what.matches("\\d+")) {
			int n = Integer.parseInt(what);
			if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
				((AlertDialog) d).getListView().performItemClick(null, n, n);
			} else {
				List<View> buttons = new ArrayList<View>();
				// The clickable shown texts in depth-first order; n picks among them from 0.
				collect(d.getWindow().getDecorView(), null, buttons);
				for (int i = buttons.size() - 1; i >= 0; i--) {
					if (!buttons.get(i).isClickable()) {
						buttons.remove(i);
					}
				}
				buttons.get(n).performClick();
			}
		} else {
			View v = find(d.getWindow().getDecorView(), what);
			if (v == null) {
				throw new IllegalArgumentException("no " + what + " in the dialog");
			}
			v.performClick();
		}
		return step();
	}

	public Phone back() {
		Dialog d = dialog();
		// Sends DOWN then UP, to the dialog if one is showing, else to the top activity.
		for (int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
			KeyEvent e = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0);
			if (d != null) {
				d.dispatchKeyEvent(e);
			} else {
				top().dispatchKeyEvent(e);
			}
		}
		return step();
	}

	/** Scrolls a list to its first or last row ("top" or "bottom"), as a fling would. */
	public Phone scroll(String idName, String to) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		list.setSelection(to.equals("top") ? 0 : list.getCount() - 1);
		return step();
	}

	/** A drag down or up (pull to refresh, load more), or a swipe left or right (pages). */
	public Phone pull(String idName, String dir) {
		View v = view(idName);
		// The drag is at least 800 px long, so short views still get a full pull.
		float w = v.getWidth(), h = v.getHeight(), d = Math.max(h, 800);
		// Down starts at 10% of the height, up at 90%; left starts at 90% of the width and moves
		// to 10%, right the reverse. For a height of 1000, down drags from 100 to 1100.
		float y = dir.equals("down") ? h * 0.1f : h * 0.9f, x = dir.equals("left") ? w * 0.9f : w * 0.1f;
		if (dir.equals("down") || dir.equals("up")) {
			touch(v, new float[] { w / 2, w / 2 }, new float[] { y, dir.equals("down") ? y + d : y - d });
		} else {
			touch(v, new float[] { x, w - x }, new float[] { h / 2, h / 2 });
		}
		return step();
	}

	/** Draws through the 3x3 points of the pad (digits 0-8, left to right, top to bottom). */
	public Phone gesture(String idName, String points) {
		View v = view(idName);
		float[] xs = new float[points.length()], ys = new float[points.length()];
		for (int i = 0; i < xs.length; i++) {
			// Digit p is column p % 3 and row p / 3; its centre is at (2·column + 1)/6 of the
			// size, so 5 lands at 5/6 of the width and 3/6 of the height.
			int p = points.charAt(i) - '0';
			xs[i] = v.getWidth() * (p % 3 * 2 + 1) / 6f;
			ys[i] = v.getHeight() * (p / 3 * 2 + 1) / 6f;
		}
		touch(v, xs, ys);
		return step();
	}

	public Phone shake() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 3; i++) {
			// Three strong readings, 100 ms apart on the looper.
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
					.setValues(new float[] { 25, -25, 25 }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			looper.idleFor(100, TimeUnit.MILLISECONDS);
		}
		return step();
	}

	/** Hands a picture to whoever asked for one (ACTION_GET_CONTENT), else to the QR scanner. */
	public Phone camera(String path) {
		Uri uri = Uri.fromFile(new File(path).getAbsoluteFile());
		// The newest parked request for a picture is answered first.
		for (int i = outside.size() - 1; i >= 0; i--) {
			if (Intent.ACTION_GET_CONTENT.equals(outside.get(i).intent.getAction()) || Intent.ACTION_PICK.equals(outside.get(i).intent.getAction())) {
				Entry from = outsideFrom.get(i);
				int request = outside.remove(i).requestCode;
				outsideFrom.remove(i);
				// If the asker has left the stack, the picture goes to the scanner instead.
				if (!stack.contains(from)) {
					break;
				}
				// A stopped top is restarted before the result and resumed after it, in the same
				// order as finish().
				if (from == stack.get(stack.size() - 1) && from.stopped) {
					from.c.restart();
				}
				shadowOf(from.c.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(uri));
				if (from == stack.get(stack.size() - 1) && from.stopped) {
					from.c.resume();
					from.stopped = false;
				}
				return step();
			}
		}
		// no one asked: the scanner on top (or a new one) sees the picture, answering whoever started it
		Entry t = stack.get(stack.size() - 1);
		int request = -1;
		// A scanner already on top is replaced, passing on its request code so the new one answers
		// the same caller.
		if (t.c.get().getClass().getName().equals(CAPTURE)) {
			request = t.request;
			stack.remove(t);
			t.c.pause().stop().destroy();
		}
		launch(new IntentForResult(new Intent().setClassName(app, CAPTURE).setData(uri), request));
		return step();
	}

	/** Turns the phone's network off (no active connection) or back on. */
	public Phone network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The last real network is remembered, so turning it back on restores that one; turning it
		// off twice keeps the saved value.
		connected = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo() : connected;
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
		return this;
	}

	/** Turns the phone: the top activity is destroyed and built again from its saved state, as the system does. */
	public Phone rotate() {
		// The controller recreates the activity with its saved state.
		stack.get(stack.size() - 1).c.recreate();
		return step();
	}

	/** The backend forgets its sessions (a server restart); the app finds out at its next request. */
	public Phone expire() {
		backend.dropSessions();
		return step();
	}

	/** Home key, two seconds away (AppStatusService notices), and back to the app. */
	public Phone home() {
		Entry t = stack.get(stack.size() - 1);
		// The launcher is reported on top for two seconds, then the same activity restarts and
		// resumes.
		home = true;
		tasks();
		t.c.pause().stop();
		looper.idleFor(2, TimeUnit.SECONDS);
		home = false;
		tasks();
		t.c.restart().resume();
		return step();
	}

	/** Lets background threads (network) finish: idles the main looper, with time passing, until nothing changes. */
	public Phone step() {
		settle();
		String last = state(false);
		int same = 0;
		// Stops after four unchanged idle rounds in a row, or after 300 rounds, about 15 s of real
		// sleep plus 15 s of looper time.
		for (int round = 0; same < 4 && round < 300; round++) {
			// Real sleep lets background threads run while the looper's clock also moves.
			sleep(50);
			looper.idleFor(50, TimeUnit.MILLISECONDS);
			if (top() != null) {
				frame(top().getWindow().getDecorView());
			}
			settle();
			String now = state(false);
			// Any change, or a busy app thread, resets the run of unchanged rounds.
			same = now.equals(last) && !busy() ? same + 1 : 0;
			last = now;
		}
		if (show) {
			System.out.print(state(true));
			screenshot();
		}
		return this;
	}

	/** What drawing a frame does to scrolling views (a pager turning its page): nothing draws here. */
	void frame(View v) {
		v.computeScroll();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				frame(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** The wait step (wait() itself is Object's). */
	public Phone waitIdle() {
		return step();
	}

	// ---- the activity stack ----

	void settle() {
		// Repeats until a round changes nothing, at most 50 rounds.
		for (int round = 0; round < 50; round++) {
			looper.idle();
			boolean changed = false;
			IntentForResult next;
			while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
				launch(next);
				changed = true;
			}
			Intent si;
			while ((si = shadowOf(app).getNextStartedService()) != null) {
				String cls = si.getComponent().getClassName();
				// A service is created once and gets a start command for every start.
				if (!services.containsKey(cls)) {
					services.put(cls, Robolectric.buildService(load(cls).asSubclass(android.app.Service.class), si).create());
				}
				services.get(cls).withIntent(si).startCommand(0, 1);
			}
			while ((si = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<?> sc = services.remove(si.getComponent().getClassName());
				if (sc != null) {
					sc.destroy();
				}
			}
			// Finished activities are removed from the top down, so the indices still to be
			// checked stay valid.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).c.get().isFinishing()) {
					finish(i);
					changed = true;
				}
			}
			Entry t = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			// A top that was stopped, left uncovered by a finish, is brought back.
			if (t != null && t.stopped) {
				t.c.restart().resume();
				t.stopped = false;
				changed = true;
			}
			tasks();
			// The splash screen waits on a timer, so when nothing else changes two seconds pass.
			if (!changed && t != null && t.c.get() instanceof SplashActivity) {
				looper.idleFor(2, TimeUnit.SECONDS);
				changed = true;
			}
			if (!changed) {
				return;
			}
		}
	}

	void launch(IntentForResult f) {
		// No component: an intent for another app, parked along with whoever sent it.
		if (f.intent.getComponent() == null) {
			System.out.println("(outside the app: " + f.intent + ")");
			outside.add(f);
			outsideFrom.add(stack.isEmpty() ? null : stack.get(stack.size() - 1));
			return;
		}
		if (singleTask(f.intent)) {
			return;
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// The activity below is paused before the new one is set up and stopped after, in the
		// order Android uses.
		if (below != null && !below.stopped) {
			below.c.pause();
		}
		Entry e = new Entry();
		e.request = f.requestCode;
		e.c = Robolectric.buildActivity(load(f.intent.getComponent().getClassName()).asSubclass(Activity.class), f.intent);
		stack.add(e);
		seen.add(f.intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// The network goes off before setup, so the new activity's first requests already fail.
		if (seen.get(seen.size() - 1).equals(offlineAt)) {
			network(false);
		}
		e.c.setup();
		if (below != null && !below.stopped) {
			below.c.stop();
			below.stopped = true;
		}
	}

	/** A singleTask activity already in the stack: clear what is above it and hand it the intent. */
	boolean singleTask(Intent intent) {
		try {
			// If the launch mode cannot be read, the intent is launched as usual.
			if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				// Everything above the existing instance is destroyed, top first.
				while (stack.size() > i + 1) {
					Entry above = stack.remove(stack.size() - 1);
					if (!above.stopped) {
						above.c.pause().stop();
					}
					above.c.destroy();
				}
				if (e.stopped) {
					e.c.restart();
				} else {
					e.c.pause();
				}
				// The existing instance gets the intent and becomes the resumed top.
				e.c.newIntent(intent).resume();
				e.stopped = false;
				return true;
			}
		}
		return false;
	}

	void finish(int i) {
		Entry e = stack.remove(i);
		Activity a = e.c.get();
		if (!e.stopped) {
			e.c.pause().stop();
		}
		// A result is only delivered when the removed entry was the top, something lies below it,
		// and it was started with a request code of 0 or more.
		if (i == stack.size() && i > 0 && e.request >= 0) {
			Entry below = stack.get(i - 1);
			if (below.stopped) {
				below.c.restart();
			}
			shadowOf(below.c.get()).callOnActivityResult(e.request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			if (below.stopped) {
				below.c.resume();
				below.stopped = false;
			}
		}
		e.c.destroy();
	}

	/** What AppStatusService reads through ActivityManager.getRunningTasks(1). */
	void tasks() {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		Activity a = top();
		// While home() runs, or with no activity, the launcher is reported instead.
		info.topActivity = home || a == null ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher")
				: new ComponentName(a, a.getClass());
		info.baseActivity = info.topActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(info));
	}

	// ---- views ----

	/** A view by id name (preferring a shown one), or else a shown view with that text or hint. */
	View find(View root, String idName) {
		// getIdentifier returns 0 when the name is not an id, which turns this into a search by
		// text or hint.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		List<View> found = new ArrayList<View>();
		collect(root, id != 0 ? id : null, found);
		for (View v : found) {
			// Prefers a view that is actually on screen, not one on a pager's page beside it.
			if (id != 0 && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
				return v; // on the screen, not on a pager's page beside it
			}
		}
		for (View v : found) {
			if (id != 0 ? v.isShown() : ((TextView) v).getText().toString().equals(idName) || idName.equals(String.valueOf(((TextView) v).getHint()))) {
				return v;
			}
		}
		// As a last resort the view is returned even if hidden.
		return id != 0 ? root.findViewById(id) : null;
	}

	/** The only text field shown in a view tree (a dialog's field, which may have no id or hint), or null. */
	View field(View root) {
		List<View> found = new ArrayList<View>();
		collect(root, null, found);
		for (int i = found.size() - 1; i >= 0; i--) {
			if (!(found.get(i) instanceof EditText)) {
				found.remove(i);
			}
		}
		// Zero or several text fields give null.
		return found.size() == 1 ? found.get(0) : null;
	}

	/** Views with this id (id null: shown TextViews, which includes buttons), depth first. */
	void collect(View v, Integer id, List<View> out) {
		// With no id, every shown TextView is collected; buttons are TextViews too.
		if (id == null ? v instanceof TextView && v.isShown() : v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	void touch(View v, float[] xs, float[] ys) {
		// The whole gesture shares one down time; each segment is 10 moves 16 ms apart, so two
		// points take 160 ms.
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], ys[0], 0));
		for (int i = 1; i < xs.length; i++) {
			for (int s = 1; s <= 10; s++) {
				looper.idleFor(16, TimeUnit.MILLISECONDS);
				float x = xs[i - 1] + (xs[i] - xs[i - 1]) * s / 10, y = ys[i - 1] + (ys[i] - ys[i - 1]) * s / 10;
				v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			}
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xs[xs.length - 1], ys[ys.length - 1], 0));
	}

	// ---- what the person sees ----

	String state(boolean news) {
		StringBuilder sb = new StringBuilder();
		sb.append("== ").append(home ? "(home screen)" : name(top())).append("   [");
		for (Entry e : stack) {
			sb.append(' ').append(name(e.c.get()));
		}
		sb.append(" ]\n");
		if (top() != null) {
			texts(top().getWindow().getDecorView(), sb, "  ");
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog:\n");
			texts(d.getWindow().getDecorView(), sb, "  | ");
		}
		PopupWindow pw = shadowOf(app).getLatestPopupWindow();
		if (pw != null && pw.isShowing()) {
			sb.append("popup:\n");
			texts(pw.getContentView(), sb, "  | ");
		}
		// For comparison only: appending the toast count and console size makes a new toast or
		// backend line count as a change.
		if (!news) {
			return sb.append(ShadowToast.shownToastCount()).append(backend.console().size()).toString();
		}
		// Prints only toasts and backend lines not printed yet; advancing consoleFrom also
		// shortens what console() returns afterwards.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			sb.append("toast: ").append(toast()).append('\n');
		}
		List<String> all = backend.console();
		for (String line : all.subList(Math.min(consoleFrom, all.size()), all.size())) {
			sb.append("backend: ").append(line).append('\n');
		}
		consoleFrom = all.size();
		return sb.toString();
	}

	void texts(View v, StringBuilder sb, String indent) {
		// Hidden views and their children are left out.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v.getId());
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString();
			// An empty field shows its hint in brackets.
			if (s.length() == 0 && t.getHint() != null) {
				s = "(" + t.getHint() + ")";
			}
			if (s.length() > 0 || v instanceof EditText) {
				sb.append(indent).append(id).append(v instanceof EditText ? " [edit]" : "").append(": ").append(s.replace('\n', ' ')).append('\n');
			}
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			sb.append(indent).append(id).append(": list of ").append(((AdapterView<?>) v).getAdapter().getCount()).append('\n');
		} else if (v instanceof WebView) {
			sb.append(indent).append(id).append(": web ").append(((WebView) v).getUrl()).append('\n');
		} else if (!id.equals("-") && (v.isClickable() || !v.getClass().getName().matches("android\\.(widget|view)\\..*"))) {
			sb.append(indent).append('[').append(id).append("]\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb, indent);
			}
		}
	}

	void screenshot() {
		Activity a = top();
		View decor = a == null ? null : a.getWindow().getDecorView();
		// A window not yet laid out has no size to draw.
		if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
			return;
		}
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		decor.draw(c);
		Dialog d = dialog();
		if (d != null && d.getWindow().getDecorView().getWidth() > 0) {
			View dv = d.getWindow().getDecorView();
			// A showing dialog is drawn centred over a dimmed screen.
			c.drawColor(0x99000000);
			c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		// Files are numbered from 01.png in target/screens, one per step while show is on.
		File f = new File("target/screens", String.format("%02d.png", ++shot));
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: " + f);
		} catch (Exception e) {
			System.out.println("screen: " + e);
		}
	}

	// ---- small helpers ----

	String idName(int id) {
		try {
			// Views without an id, or with an id that has no resource name, show as "-".
			return id == View.NO_ID ? "-" : app.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "-";
		}
	}

	static String name(Activity a) {
		return a == null ? "(no activity)" : a.getClass().getSimpleName();
	}

	/** A background thread of the app, Volley or the image loader at work (sleeping countdowns do not count). */
	static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// The calling thread and threads that are not runnable, such as sleeping ones, are
			// skipped.
			if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				// A runnable thread with any frame in these package prefixes counts as busy.
				if (f.getClassName().startsWith("com.zx.") || f.getClassName().startsWith("com.android.volley.toolbox")
						|| f.getClassName().startsWith("com.nostra13")) {
					return true;
				}
			}
		}
		return false;
	}

	static Class<?> load(String cls) {
		try {
			return Class.forName(cls);
		} catch (ClassNotFoundException e) {
			// Wrapped so callers need no checked exception.
			throw new RuntimeException(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
