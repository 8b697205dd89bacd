/*
 * Gives the screen tests a shared way to open and close the game screen. prepare sends both
 * download addresses to a closed port on this machine and gives the package a signature; open
 * builds a launcher activity to pass the mode, then the game activity, and waits for loading;
 * close ends the engine round. prepare must run before open and close after each test, because
 * MainUI.uiinstance and the engine state are static and survive from one test to the next.
 */
package com.selnerio.play.majiang;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.example.myapplication.MainActivity;
import com.lemon.publish.PrivacyAgreementHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the game screen in a test with nothing leaving this machine, and ends its engine round after. */
public final class GameScreen {
	/** Points the screen's downloads at this machine and signs the package. */
	public static void prepare() {
		// Port 9 on the loopback address, so every fetch fails locally and the screen has to fall
		// back to its bundled text.
		PrivacyAgreementHelper.protocolUrl = "http://127.0.0.1:9/";
		MainUI.updateServerUrl = "http://127.0.0.1:9/";
		// An installed app is always signed; the screen reads the certificate.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1})};
	}

	/** Opens the game screen for a launcher mode and lets its loader finish. */
	public static MainUI open(int mode) throws InterruptedException {
		// The mode reaches the game screen through MainActivity.instance.currentIndex, so the
		// launcher object must exist first; get() skips its lifecycle.
		MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
		MainActivity.instance.currentIndex = mode;
		MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
		// Waits while the loading dialog shows, up to 1500 rounds of running the main looper and
		// sleeping 20 ms, about 30 seconds in all; the sleep gives real time to work done off the
		// main thread.
		for (int i = 0; i < 1500 && ui.progressDialog.isShowing(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		return ui;
	}

	/** The engine outlives the activity: no round or saved board state may reach the next test. */
	public static void close() {
		if (MainUI.uiinstance != null) {
			MainUI.uiinstance.Over();
			MainUI.uiinstance.SetState(-1);
		}
	}
}
