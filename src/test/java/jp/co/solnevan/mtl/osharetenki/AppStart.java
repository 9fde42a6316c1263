package jp.co.solnevan.mtl.osharetenki;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle.State;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.google.firebase.messaging.FirebaseMessagingService;

import jp.co.solnevan.mtl.osharetenki.api.OkClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README, "The start"; run by start.sh): plays the host around the app - the launcher, the system's
 * activity stack and permission dialog, FCM's token on the first launch, the device's position and the user, as the
 * arguments say (the file -Dstart.args names, one a line: --tap TEXT, --type TEXT, --swipe X0,Y0,X1,Y1, --allow,
 * --deny, --location LAT,LON, --back, --launch) - and prints each screen the app shows. Under Robolectric's native
 * graphics (robolectric.graphicsMode=NATIVE) it also draws each screen to target/screens/NN-Activity.png.
 * Not a test (no "Test" in its name): only -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class AppStart {

	/** The activities the system holds, bottom to top. */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Activities started for a result: the caller and the request code. */
	final Map<Activity, Object[]> callers = new HashMap<>();
	/** The screens printed so far. */
	final List<String> screens = new ArrayList<>();
	/** Intents for screens outside the app since the last print. */
	final List<String> outside = new ArrayList<>();
	/** Any activity's shadow: through it, Robolectric's record of the activities the app started. */
	ShadowActivity any;
	/** The permission dialog on screen: the activity that asked (paused under it), and its request (null when none). */
	ActivityController<? extends Activity> asker;
	Intent asked;
	boolean print = true;

	/** The device's media store takes the app's captures by their path, as from apps with legacy storage; Robolectric's
	 * fake refuses that: MediaStoreStandIn stands in. */
	@BeforeClass
	public static void plainMediaStore() {
		System.setProperty("robolectric.installFakeMediaProvider", "false");
	}

	/** The device's media store, as far as the app uses it: it keeps the rows the app inserts (its captures, each by the
	 * path of its file in shared storage, _data), answers for a row or by _data, deletes one, and opens a row's picture. */
	public static class MediaStoreStandIn extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<>(); // _ID n is rows[n - 1]; null once deleted

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/** The _ID of the row a row's URI (.../media/N) names, while it is kept; else 0. */
		int id(Uri uri) {
			String last = uri.getLastPathSegment();
			int id = last.matches("\\d+") ? Integer.parseInt(last) : 0;
			return id >= 1 && id <= rows.size() && rows.get(id - 1) != null ? id : 0;
		}

		/** The row the URI names (the table's URI: all), those whose _data is the one argument (the app's "_data = ?"). */
		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			boolean all = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			for (int id = 1; id <= rows.size(); id++) {
				ContentValues row = rows.get(id - 1);
				if (row == null || !all && id(uri) != id || args != null && !args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA))) continue;
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) values[i] = columns[i].equals(MediaStore.MediaColumns._ID) ? id : row.get(columns[i]);
				c.addRow(values);
			}
			return c;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			int id = id(uri);
			if (id == 0) return 0;
			rows.set(id - 1, null);
			return 1;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			int id = id(uri);
			if (id == 0) throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(rows.get(id - 1).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void start() throws IOException {
		String file = System.getProperty("start.args");
		List<String> args = file == null ? List.of() : Files.readAllLines(Paths.get(file)); // start.sh writes an empty line for none
		run(args.equals(List.of("")) ? new String[0] : args.toArray(new String[0]));
	}

	/** A fresh install: launches the app, then does what the arguments say, in order; prints each screen. */
	public void run(String... args) {
		// the device's storage, its shared storage mounted on it (Robolectric's: full, removed): 16 GB of 32 GB free, 4 kB blocks
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File d : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) ShadowStatFs.registerStats(d, 8 << 20, 4 << 20, 4 << 20);
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY); // the media store, empty
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a touch screen's windows (Robolectric's are so only under native graphics): no list keeps a selection
		launch();
		FirebaseMessagingService.newToken(app()); // FCM's first token for the install, once
		show();
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (asked != null && !a.equals("--allow") && !a.equals("--deny")) resumeAsker(); // the dialog left unanswered steps aside (no result)
			if (a.equals("--tap")) tap(args[++i]);
			else if (a.equals("--type")) type(args[++i]);
			else if (a.equals("--swipe")) swipe(args[++i]);
			else if (a.equals("--allow") || a.equals("--deny")) answer(a.equals("--allow"));
			else if (a.equals("--location")) locate(args[++i]);
			else if (a.equals("--back")) back();
			else if (a.equals("--launch")) launch();
			else throw new IllegalArgumentException(a + ": use --tap TEXT, --type TEXT, --swipe X0,Y0,X1,Y1, --allow, --deny, --location LAT,LON, --back, --launch");
			show();
		}
	}

	/** The user leaves the app (its activities end) and taps its icon: the launcher's intent for the package. */
	void launch() {
		while (!stack.isEmpty()) end(stack.remove(stack.size() - 1));
		Context app = app();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
	}

	/** Taps the middle of what is in sight of the first view on top showing TEXT (text, content description or image
	 * name): the touch goes to the window on top, as Android hands it on (a dialog there takes a touch outside it). */
	void tap(String text) {
		View v = find(text), on = onTop();
		int[] p = at(v);
		Rect from = placed(top(), v.getRootView()), to = placed(top(), on), in = new Rect();
		v.getLocalVisibleRect(in);
		int x = from.left - to.left + p[0] + in.centerX(), y = from.top - to.top + p[1] + in.centerY();
		touch(on, x, y, x, y); // where nothing takes it (a dialog that stays, say), the screen stays as it was
	}

	/** Drags a finger over the window on top from X0,Y0 to X1,Y1 (window pixels). */
	void swipe(String xy) {
		int[] p = Arrays.stream(xy.split(",")).mapToInt(Integer::parseInt).toArray();
		touch(onTop(), p[0], p[1], p[2], p[3]);
	}

	/** A finger on a window as the device delivers it: down at (x0, y0), moves to (x1, y1) unless it is the same point,
	 * up there; 10 ms apart on the app's clock, which runs meanwhile. */
	static void touch(View root, int x0, int y0, int x1, int y1) {
		int n = x0 == x1 && y0 == y1 ? 0 : 10;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= n + 1; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			int x = i > n ? x1 : x0 + (x1 - x0) * i / n, y = i > n ? y1 : y0 + (y1 - y0) * i / n;
			root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), i > n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0));
		}
	}

	/** The user's answer in the permission dialog: the system grants or refuses what was asked and hands the result back
	 * to the activity that asked. */
	void answer(boolean allow) {
		if (asked == null) throw new IllegalStateException("no permission dialog");
		String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] results = new int[names.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) shadowOf(app()).grantPermissions(names);
		else shadowOf(app()).denyPermissions(names);
		Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(asker.get()).receiveResult(asked, Activity.RESULT_OK, result);
		resumeAsker();
		asked = null;
	}

	/** The activity that asked for permissions, paused under the system's dialog, comes back on top when it goes. */
	void resumeAsker() {
		if (state(asker.get()) == State.STARTED) asker.resume().topActivityResumed(true);
	}

	/** The device's position from now on (LAT,LON), as its GPS provider reports it. */
	static void locate(String at) {
		String[] p = at.split(",");
		LocationManager m = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(m).setLocationEnabled(true);
		shadowOf(m).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(Double.parseDouble(p[0]));
		l.setLongitude(Double.parseDouble(p[1]));
		l.setTime(System.currentTimeMillis());
		shadowOf(m).simulateLocation(l);
	}

	/** Types into the focused (or first) text field and sends its IME action. */
	void type(String text) {
		View f = top() == null ? null : top().getCurrentFocus();
		EditText e = f instanceof EditText ? (EditText) f : null;
		for (View v : shown()) if (e == null && v instanceof EditText) e = (EditText) v;
		if (e == null) throw new IllegalStateException("no text field on the screen");
		e.requestFocus();
		e.setText(text);
		int action = e.getImeOptions() & EditorInfo.IME_MASK_ACTION;
		e.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
	}

	/** Presses back: the key goes to the window on top. */
	void back() {
		if (top() == null) return;
		View root = onTop();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Lets the app run (main looper, its clock, the backend's answers), the system following it, until the screen stays. */
	void settle() {
		String last = null;
		long end = System.currentTimeMillis() + 30_000;
		for (int same = 0; same < 20 && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			system();
			if (top() != null) frame(top(), null); // a frame, as the display draws it: scrolls and animations move on
			String now = top() == null ? "" : top() + String.join("\n", texts(top()));
			same = now.equals(last) && inFlight() == 0 ? same + 1 : 0;
			last = now;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The app's requests on their way (its okhttp clients') and its work not yet done (WorkManager's). */
	static int inFlight() {
		int n = 0;
		for (String f : new String[] {"client", "imageClient"}) {
			OkHttpClient c = ReflectionHelpers.getStaticField(OkClient.class, f);
			if (c != null) n += c.dispatcher().runningCallsCount() + c.dispatcher().queuedCallsCount();
		}
		try {
			n += WorkManager.getInstance(app()).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get().size();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
		return n;
	}

	/** The system's part: starts what the app asked for, ends what finished, brings back what comes on top. */
	void system() {
		IntentForResult next = any == null ? null : any.getNextStartedActivityForResult();
		if (next != null) {
			shadowOf(app()).getNextStartedActivity(); // keep Robolectric's two lists in step
			while (any.getNextStartedActivityForResult() != null) shadowOf(app()).getNextStartedActivity();
			ResolveInfo r = app().getPackageManager().resolveActivity(next.intent, 0);
			if (r != null && r.activityInfo.packageName.equals(app().getPackageName())) start(next.intent.setClassName(app(), r.activityInfo.name), top(), next.requestCode);
			else {
				if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) { // the system's permission dialog
					asker = stack.get(stack.size() - 1);
					asked = next.intent;
					if (state(asker.get()) == State.RESUMED) asker.pause(); // the dialog is an activity over it
				}
				Uri uri = next.intent.getData() != null ? next.intent.getData() : next.intent.getParcelableExtra(Intent.EXTRA_STREAM); // or what is sent
				outside.add(next.intent.getAction() + (uri == null ? "" : " " + uri)); // the system's or another app's screen: not played here
			}
		}
		Activity top = top();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) continue;
			end(stack.remove(i));
			Object[] c = callers.remove(a);
			if (c != null && top() == c[0]) shadowOf((Activity) c[0]).callOnActivityResult((Integer) c[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		}
		if (top() != null && top() != top) {
			ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
			if (state(c.get()) == State.CREATED) c.restart();
			c.resume().topActivityResumed(true);
		}
	}

	void start(Intent intent, Activity caller, int requestCode) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) while (!stack.isEmpty()) end(stack.remove(stack.size() - 1));
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && state(below.get()) == State.RESUMED) below.pause();
		ActivityController<? extends Activity> c;
		try {
			c = AppTestSupport.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		any = shadowOf(c.get());
		stack.add(c);
		if (requestCode >= 0 && caller != null) callers.put(c.get(), new Object[] {caller, requestCode});
		if (below != null && state(below.get()) == State.STARTED) below.stop();
	}

	static void end(ActivityController<? extends Activity> c) {
		if (state(c.get()) == State.RESUMED) c.pause();
		if (state(c.get()) == State.STARTED) c.stop();
		if (state(c.get()) != State.DESTROYED) c.destroy();
	}

	static State state(Activity a) {
		return ((AppCompatActivity) a).getLifecycle().getCurrentState();
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app until it waits for the user, then prints the screen (and draws it, under native graphics). */
	String show() {
		settle();
		Activity a = top();
		StringBuilder s = new StringBuilder(String.format("== %02d ", screens.size() + 1));
		if (a == null) s.append("(no activity: the home screen)");
		else {
			s.append(a.getClass().getSimpleName());
			for (android.app.Fragment f : a.getFragmentManager().getFragments()) if (f.isVisible() && seen(f.getView())) s.append(" / ").append(f.getClass().getSimpleName());
			for (androidx.fragment.app.Fragment f : ((AppCompatActivity) a).getSupportFragmentManager().getFragments())
				if (f.isVisible() && seen(f.getView())) s.append(" / ").append(f.getClass().getSimpleName());
			for (String t : texts(a)) s.append("\n   ").append(t);
			for (View v : shown()) if (v instanceof WebView) s.append("\n   (web: ").append(((WebView) v).getUrl()).append(')'); // draws nothing here
			for (String t : outside) s.append("\n   (outside the app: ").append(t).append(')');
			outside.clear();
			if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) frame(a, String.format("target/screens/%02d-%s.png", screens.size() + 1, a.getClass().getSimpleName()));
		}
		screens.add(s.toString());
		if (print) System.out.println(s);
		return s.toString();
	}

	/** The texts and images the user sees, a line for each row, top to bottom; a dialog's after a "--" line. */
	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		for (View w : windows(a)) {
			if (w != a.getWindow().getDecorView()) out.add("--");
			List<View> row = new ArrayList<>();
			for (View v : shown(w)) {
				if (label(v) == null) continue;
				if (!row.isEmpty() && !(across(row.get(0), v) && across(v, row.get(0)))) out.add(line(row));
				row.add(v);
			}
			if (!row.isEmpty()) out.add(line(row));
		}
		return out;
	}

	/** Whether the middle of a is level with b. */
	static boolean across(View a, View b) {
		int y = at(a)[1] + a.getHeight() / 2, top = at(b)[1];
		return y >= top && y <= top + b.getHeight();
	}

	static String line(List<View> row) {
		row.sort(Comparator.comparingInt(v -> at(v)[0]));
		String l = row.stream().map(AppStart::label).collect(Collectors.joining("  "));
		row.clear();
		return l;
	}

	static int[] at(View v) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		return p;
	}

	/** What a view shows: "text" (a switch's state after it), [image], or its content description. */
	static String label(View v) {
		String s = null;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence c = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (c != null && c.length() > 0) s = "\"" + c.toString().replace("\n", "\\n") + "\"";
			if (v instanceof CompoundButton) s = (s == null ? "" : s) + (((CompoundButton) v).isChecked() ? " (on)" : " (off)");
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			Object glide = v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
			String url = glide == null ? null : String.valueOf((Object) ReflectionHelpers.getField(glide, "model")).replaceAll("[?].*", "");
			s = "[" + (url != null && res(((ImageView) v).getDrawable()) == 0 ? url.substring(url.lastIndexOf('/') + 1) : name(((ImageView) v).getDrawable())) + "]";
		} else if (v.getBackground() != null && res(v.getBackground()) != 0) s = "[" + name(v.getBackground()) + "]";
		CharSequence d = v.getContentDescription();
		return d == null || d.length() == 0 ? s : (s == null ? "" : s + " ") + "(" + d + ")";
	}

	static int res(Drawable d) {
		int id = 0;
		try {
			id = shadowOf(d).getCreatedFromResId();
			if (id == 0 && d instanceof BitmapDrawable) id = shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId();
		} catch (RuntimeException e) { // not known for this one
		}
		return id > 0 && app().getResources().getResourceTypeName(id).matches("drawable|mipmap") ? id : 0;
	}

	static String name(Drawable d) {
		int id = res(d);
		return id != 0 ? app().getResources().getResourceEntryName(id) : d.getClass().getSimpleName();
	}

	/** The first view on top showing TEXT exactly, else containing it, that the user sees (not all scrolled away). */
	View find(String text) {
		List<View> w = windows(top());
		Rect r = new Rect();
		for (boolean exact : new boolean[] {true, false})
			for (int i = w.size() - 1; i >= 0; i--)
				for (View v : shown(w.get(i))) {
					String l = label(v);
					if (l != null && (exact ? l.equals("\"" + text + "\"") || l.equals("[" + text + "]") || l.endsWith("(" + text + ")") : l.contains(text))
							&& v.getLocalVisibleRect(r)) return v;
				}
		throw new IllegalStateException("no view in sight shows " + text);
	}

	/** The views of the top activity's windows that the user sees. */
	List<View> shown() {
		List<View> all = new ArrayList<>();
		for (View w : windows(top())) all.addAll(shown(w));
		return all;
	}

	/** The views under root that the user sees (scrolled up or down, not aside), top to bottom, left to right. */
	static List<View> shown(View root) {
		List<View> out = new ArrayList<>();
		collect(root, out);
		out.sort(Comparator.<View>comparingInt(v -> at(v)[1]).thenComparingInt(v -> at(v)[0]));
		return out;
	}

	static void collect(View v, List<View> out) {
		if (!seen(v)) return;
		out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Whether the user can see the view: shown, not see-through, on the screen or scrolled up or down to it, not
	 * hidden from accessibility behind something (as an open drawer hides the content). A WebView has no size here. */
	static boolean seen(View v) {
		int x = v == null ? 0 : at(v)[0];
		return v != null && v.isShown() && v.getAlpha() > 0 && (v instanceof WebView ? x >= 0 : v.getHeight() > 0 && x + v.getWidth() > 0) && x < v.getRootView().getWidth()
				&& v.getImportantForAccessibility() != View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
	}

	/** The window on top of the top activity's: the one the user's touches and keys go to. */
	View onTop() {
		List<View> w = windows(top());
		return w.get(w.size() - 1);
	}

	/** The windows of an activity (its own, its dialogs' and popups'), bottom to top. */
	static List<View> windows(Activity a) {
		List<View> w = new ArrayList<>();
		if (a == null) return w;
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context c = v.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			if ((c == a || v == a.getWindow().getDecorView()) && v.isShown()) w.add(v);
		}
		return w;
	}

	/** Draws the activity's windows; into a PNG file when one is named. */
	static void frame(Activity a, String file) {
		View decor = a.getWindow().getDecorView();
		if (decor.getWidth() == 0) return;
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		for (View w : windows(a)) { // placed as the window manager places them; a dialog dims what is behind
			WindowManager.LayoutParams l = (WindowManager.LayoutParams) w.getLayoutParams();
			Rect at = placed(a, w);
			if ((l.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (l.dimAmount * 255), 0, 0, 0));
			canvas.save();
			canvas.translate(at.left, at.top);
			w.draw(canvas);
			canvas.restore();
		}
		if (file == null) return;
		try (OutputStream o = new FileOutputStream(Files.createDirectories(Paths.get(file).getParent()).resolve(Paths.get(file).getFileName()).toFile())) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Where one of the activity's windows lies on its screen, as the window manager places it. */
	static Rect placed(Activity a, View w) {
		View decor = a.getWindow().getDecorView();
		WindowManager.LayoutParams l = (WindowManager.LayoutParams) w.getLayoutParams();
		Rect at = new Rect();
		Gravity.apply(l.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, decor.getWidth(), decor.getHeight()), l.x, l.y, at);
		return at;
	}
}
