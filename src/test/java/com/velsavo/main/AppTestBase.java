/*
 * Shared base for the Robolectric screen tests. Before each test it starts a local stub library
 * server and writes its address into the preference that screens read, and it stops the server
 * afterwards. The helpers run the main looper until background loads land, start activities as the
 * system would, and read dialogs, toasts, list rows and toolbars. Loading happens on worker
 * threads whose results arrive through main-thread handlers, so checks on list contents should go
 * through loaded or rowTitles first.
 */
package com.velsavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velsavo.stub.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server, saves its address as Settings does, and drives the app's screens. */
@RunWith(LibraryTestRunner.class)
public abstract class AppTestBase {
	protected LibraryServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 is passed to start, and the port the stub actually bound is read back with port()
		// when the address is built below.
		server = LibraryServer.start(0);
		// commit writes synchronously, so the address is in place before any activity in the test
		// reads it.
		prefs().edit().putString(MyLibraryActivity.KEY_NUMBER, "127.0.0.1:" + server.port()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MyLibraryActivity.SHARED_MAIN, Context.MODE_PRIVATE);
	}

	/** The main menu, with the given reader's credentials kept as login keeps them (null: logged out). */
	protected MyLibraryActivity mainMenu(String readerBarCode) {
		// With null nothing is written, so a reader stored earlier in the same test stays logged
		// in; each test starts with empty preferences.
		if (readerBarCode != null) {
			prefs().edit().putString("username", readerBarCode).commit();
		}
		return Robolectric.buildActivity(MyLibraryActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// The loop runs the main looper first so that handler messages posted by worker threads
		// are delivered, then checks the condition; the 20 ms sleep gives worker threads time to
		// finish network calls.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails only after at least one check, so a condition that is already true never times
			// out.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the latest progress dialog (a screen's loading) is dismissed. */
	protected static void loaded() {
		waitFor(() -> {
			// Only the newest ProgressDialog decides the result, because each reload shows a fresh
			// one while older ones stay in the list; with no progress dialog ever shown, the
			// condition holds at once.
			for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
				if (ShadowDialog.getShownDialogs().get(i) instanceof ProgressDialog) {
					return !ShadowDialog.getShownDialogs().get(i).isShowing();
				}
			}
			return true;
		});
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// started activity or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Shows tab index of a TabActivity and starts its content with the tab activity as parent. */
	protected static <T extends Activity> T tab(TabActivity host, int index, Class<T> expected) {
		// The hosts' tab-change listeners animate the shown content view, which Robolectric never creates.
		host.getTabHost().setOnTabChangedListener(null);
		host.getTabHost().setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
		// Setting the parent makes getParent() inside the content activity return the host, which
		// screens pass as the owner of their dialogs.
		shadowOf(controller.get()).setParent(host);
		return controller.setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of the latest alert dialog shown, loading dialogs left aside. */
	protected static String dialogMessage() {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			// ProgressDialog is a subclass of AlertDialog, so it must be excluded explicitly or a
			// loading dialog would be taken for a message.
			if (ShadowDialog.getShownDialogs().get(i) instanceof AlertDialog && !(ShadowDialog.getShownDialogs().get(i) instanceof ProgressDialog)) {
				return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(i)).getMessage());
			}
		}
		return null;
	}

	/** Clicks a button of the latest alert dialog and runs its listener. */
	protected static void clickDialogButton(int whichButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
		// Idling runs any work the button's listener posted to the main looper before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of every row's title, once the screen has loaded. */
	protected static String rowTitles(ListView list) {
		// Waits for loading, then builds a fresh view for each row with a null convertView; every
		// title ends with '\n', so for example "A\nB\n" split on "\n" gives 2, the row count.
		loaded();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.append(((TextView) row.findViewById(R.id.ItemTitle)).getText()).append('\n');
		}
		return titles.toString();
	}

	protected static void clickRow(ListView list, int position) {
		// The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected static void clickToolbar(Activity activity, int position) {
		AdapterView<?> toolbar = activity.findViewById(R.id.gridview_toolbar);
		// No view is passed, so click listeners that read the clicked item's view would receive
		// null; only the position counts.
		toolbar.performItemClick(null, position, position);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** A crash on another thread, with the screen last opened, ends the process. */
	protected static void assertACrashEndsTheProcess() {
		// Relies on a screen opened earlier in the test having registered CrashHandler as the
		// default handler; the exception is thrown on a plain thread so it reaches that handler.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		crashing.start();
		try {
			// join returns after the thread has died, which is after its uncaught-exception
			// handler has run and called killProcess.
			crashing.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** Opens a list screen while the server is down: the error is shown over an empty list. */
	protected static void assertDownServerShowsAnEmptyList(Class<? extends Activity> screen, Intent intent) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		loaded();
		ListView list = activity.findViewById(R.id.listView1);
		// Either no adapter or an empty one is accepted, because a screen may skip installing its
		// adapter when loading fails.
		assertTrue(screen.getSimpleName(), list.getAdapter() == null || list.getAdapter().getCount() == 0);
		assertTrue(screen.getSimpleName(), dialogMessage().startsWith("错误信息:"));
	}
}
