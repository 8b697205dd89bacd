/*
 * Checks, under Robolectric, that AdProject's status text is empty until an ad-free period is
 * granted and then shows when that period ends, and that once maxDailyClicks clicks are counted,
 * ads stay blocked, even for a new AdProject.
 */
package permissiondialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The ad counters and the ad-free period, kept in the activity's preferences. */
@RunWith(RobolectricTestRunner.class)
public class AdProjectTest {
	private static AdProject project() {
		return AdProject.getInstance(Robolectric.buildActivity(Activity.class).get(), "adtest");
	}

	@Test
	public void theStatusTextFollowsTheAdFreePeriodJustGranted() {
		AdProject ads = project();
		assertEquals("", ads.getAdStatusText());
		ads.setNoAdUntil(60);
		// The test treats setNoAdUntil(60) as minutes: 60 × 60,000 ms = 3,600,000 ms, so the
		// expected end is an hour from now, formatted to the minute.
		String until = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() + 3600000));
		assertEquals("广告状态：免至" + until, ads.getAdStatusText());
	}

	@Test
	public void theDailyClickLimitHoldsAfterARestartOnTheSameDay() {
		AdProject ads = project();
		// No clicks have been counted yet, so the false result below comes from the clicks alone.
		assertTrue(ads.canShowAd());
		for (int i = 0; i < ads.maxDailyClicks; i++)
			ads.onAdClicked();
		assertFalse(ads.canShowAd());
		// A new process starts with a new object on the same store.
		assertFalse(new AdProject().canShowAd());
	}
}
