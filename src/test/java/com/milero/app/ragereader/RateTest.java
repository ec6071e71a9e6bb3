/*
 * Opens RateActivity through the StandIn rule and clicks each of its buttons, checking the intent
 * each starts or the counters each writes to the shared preferences. It also checks that opening
 * the screen from the reader's menu hides the two postponing buttons. Every button finishes the
 * activity.
 */
package com.milero.app.ragereader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.milero.app.dolan.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The rate screen's buttons and the launch thresholds they move. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private static SharedPreferences prefs() {
        return MainApp.instance.getSharedPreferences("RageReaderPrefs", 0);
    }

    /**
     * Each call opens a fresh RateActivity with no intent, the plain launch rather than the one
     * from the menu.
     */
    private RateActivity click(int button) {
        RateActivity rate = standIn.open(RateActivity.class, null).get();
        rate.findViewById(button).performClick();
        assertTrue(rate.isFinishing());
        return rate;
    }

    @Test
    public void rateOpensTheStoreLinkOfTheMarket() {
        Intent store = shadowOf(click(R.id.rate_button)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the application's package name.
        assertEquals("market://details?id=com.milero.app.dolan", store.getDataString());
    }

    @Test
    public void feedbackOpensAnEmailWithDebugInfo() {
        Intent chooser = shadowOf(click(R.id.feedback_button)).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("RageReader feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries debug lines, each on its own line, among them the version code and the
        // store the build targets.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("\nVersion Code: 1\n"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("\nAndroid Market: GOOGLE\n"));
    }

    @Test
    public void remindLaterMovesTheThreshold6LaunchesOnAndDismissEndsThePrompts() {
        assertEquals(4, AppLaunchCounter.getInstance(MainApp.instance).getTimesBeforeRating());
        // The counter is set to 30 and reloaded into the singleton, which otherwise keeps the
        // values it read when it was created.
        prefs().edit().putInt("timesAppLoaded", 30).commit();
        AppLaunchCounter.getInstance(MainApp.instance).loadCounters();

        click(R.id.remind_later_button);
        // Remind later moves the threshold to 30 + 6 = 36 launches.
        assertEquals(36, prefs().getInt("timesBeforeRating", 0));
        click(R.id.dismiss_button);
        // Dismiss sets the threshold to 1000000, beyond any realistic launch count.
        assertEquals(1000000, prefs().getInt("timesBeforeRating", 0));
    }

    @Test
    public void menuItemOpensTheRateScreenWithoutTheLaterButtons() throws Exception {
        RageReader reader = standIn.openReader().get();
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.you_gusta));

        // The intent the menu started is passed on, and its extras are what hide the remind and
        // dismiss buttons.
        RateActivity rate = standIn.open(RateActivity.class, shadowOf(reader).getNextStartedActivity()).get();
        assertEquals(View.GONE, rate.findViewById(R.id.remind_later_button).getVisibility());
        assertEquals(View.GONE, rate.findViewById(R.id.dismiss_button).getVisibility());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rate_button).getVisibility());
    }
}
