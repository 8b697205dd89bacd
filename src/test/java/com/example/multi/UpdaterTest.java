/*
 * Tests the update check end to end against a local HTTP server that serves a temporary folder.
 * Setup writes a small archive into the folder, and each test writes its own version file there.
 * The served version is compared with the installed versionCode. An equal version must start
 * nothing and download nothing. A higher version must download the archive into the cache and open
 * an install view through the updater's content provider. Further cases cover a missing version
 * file, an offline network and the game screen's once-a-day check.
 */
package com.example.multi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.OpenableColumns;

import com.selnerio.play.majiang.GameScreen;
import com.selnerio.play.majiang.MainUI;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.update.core.UpdateConfig;
import lib.update.server.UpdateServer;

/** Sandbox settings as in MainUITest: the last test opens the game screen, which loads the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w853dp-h480dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdaterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The install test compares the downloaded file with these bytes and the provider's size
	 * column with their length.
	 */
	private final byte[] apk = {'P', 'K', 3, 4, 1, 2};
	private Application app;
	private HttpServer server;
	private Updater u;
	private int installed;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port; serverUrl reads the real port back from the
		// server's address.
		server = UpdateServer.start(0, folder.getRoot());
		u = new Updater(app);
		u.configFile = "up_jdmajiang.xml";
		u.packageName = app.getPackageName();
		u.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Updater.apkName = "jdmajianghuawei.apk";
		UpdateConfig.appName = "jddanjimajiangd";
		// The baseline for every outcome: serveVersion(installed) means up to date, and installed
		// + 1 means an update.
		installed = app.getPackageManager().getPackageInfo(u.packageName, 0).versionCode;
		Files.write(new File(folder.getRoot(), Updater.apkName).toPath(), apk);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Writes the file the server returns for configFile. A test that never calls it leaves no such
	 * file, which is how the missing-config case arises.
	 */
	private void serveVersion(int version) throws Exception {
		Files.write(new File(folder.getRoot(), u.configFile).toPath(),
				("<update><version>" + version + "</version></update>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void sameVersionIsUpToDateAndFetchesNoApk() throws Exception {
		serveVersion(installed);
		assertTrue(u.isUpToDate());
		u.startUpdate();
		// Runs whatever startUpdate posted to the main thread, so any started activity or
		// downloaded file would already exist.
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(app.getCacheDir(), "jddanjimajiangd/jdmajianghuawei.apk").exists());
	}

	@Test
	public void newerVersionFetchesTheApkAndOffersTheInstall() throws Exception {
		serveVersion(installed + 1);
		assertFalse(u.isUpToDate());
		u.startUpdate();
		Intent intent = null;
		// The download does not finish within one idle, so this polls every 10 ms up to 2000
		// times, about 20 s. Each round drains the main looper so a posted install intent gets
		// started.
		for (int i = 0; i < 2000 && intent == null; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Registers the provider under the URI's own authority so the resolver query below reaches
		// it.
		Robolectric.setupContentProvider(Updater.ApkProvider.class, intent.getData().getAuthority());
		try (Cursor c = app.getContentResolver().query(intent.getData(), null, null, null, null)) {
			c.moveToFirst();
			assertEquals("jdmajianghuawei.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(apk.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		}
		// The URI path is treated as relative to the cache directory, so this reads the exact file
		// the provider exposes.
		assertArrayEquals(apk, Files.readAllBytes(new File(app.getCacheDir(), intent.getData().getPath()).toPath()));
	}

	@Test
	public void missingConfigFailsTheCheckAndStartsNothing() {
		// No version file was written, so the check must throw out of startUpdate and leave no
		// activity started.
		try {
			u.startUpdate();
			fail();
		} catch (Exception expected) {
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void offlineReportsTheNetworkState() {
		// Reports an active but disconnected network, so isOnline finds no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(u.isOnline());
		// Passing the measured state back in makes the toast quote its name, DISCONNECTED.
		u.onNetworkState(u.getNetworkState(), false);
		assertEquals("网络不可用(DISCONNECTED)，无法检查更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theScreensCheckStartsNoUpdateOnARecordedDayAndRecordsANewDay() throws Exception {
		serveVersion(installed);
		GameScreen.prepare();
		// Set before open, so the screen's check targets the local server.
		MainUI.updateServerUrl = u.serverUrl;
		MainUI ui = GameScreen.open(2);
		// The check that onCreate posts 10 s later, sent at once.
		Field field = MainUI.class.getDeclaredField("delayHandler");
		// delayHandler is private, so it is read by reflection.
		field.setAccessible(true);
		Handler check = (Handler) field.get(ui);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Recording today's date in the same yyyyMMdd form makes the check treat today as already
		// checked.
		ui.Lemon.saveSoftUpdate(today);
		check.sendEmptyMessage(0);
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(app.getCacheDir(), "jddanjimajiangd/jdmajianghuawei.apk").exists());
		// Another day: startUpdate runs (a failed read would throw before the record) and the day is recorded.
		ui.Lemon.saveSoftUpdate("20000101");
		check.sendEmptyMessage(0);
		shadowOf(getMainLooper()).idle();
		// The served version equals the installed one, so even the check that runs on the new day
		// starts no install.
		assertEquals(today, ui.Lemon.getSoftUpdateUrl());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
