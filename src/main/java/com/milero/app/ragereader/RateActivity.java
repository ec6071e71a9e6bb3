/*
 * Rating prompt with four actions: open the store listing, send a feedback email, remind later, or
 * dismiss. The later and dismiss actions rewrite the launch threshold that RageReader compares
 * against the launch count before opening this screen. The intent extra DO_NOT_SHOW_LATER_BUTTONS
 * hides those two actions, and it is set when the screen is opened from the menu. Every handled
 * button finishes the activity.
 */
package com.milero.app.ragereader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.milero.app.dolan.R;
import com.milero.app.ragereader.util.Market;
import com.milero.app.ragereader.util.NetUtils;

public class RateActivity extends Activity implements View.OnClickListener {

	private boolean doNotShowLaterButtons = false;

	private void remindLater() {
		AppLaunchCounter counter = AppLaunchCounter.getInstance(this);
		// The prompt returns six launches from now. For example, 30 launches sets a threshold of
		// 36.
		counter.setTimesBeforeRating(counter.getTimesAppLoaded() + 6);
	}

	private void dismissRating() {
		AppLaunchCounter counter = AppLaunchCounter.getInstance(this);
		// Sets a threshold of a million launches, so the launch-count check effectively stops
		// showing the prompt.
		counter.setTimesBeforeRating(1000000);
	}

	/**
	 * Opens whatever store URI Market supplies, through a plain view intent.
	 */
	protected void openStoreListing() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Market.getStoreUri()));
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// Each handled button performs its action and then closes the screen.
		switch (v.getId()) {
		case R.id.rate_button:
			openStoreListing();
			finish();
			break;
		case R.id.feedback_button:
			NetUtils.sendFeedbackEmail(this);
			finish();
			break;
		case R.id.remind_later_button:
			remindLater();
			finish();
			break;
		case R.id.dismiss_button:
			dismissRating();
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate);

		View rateButton = findViewById(R.id.rate_button);
		View feedbackButton = findViewById(R.id.feedback_button);
		View remindButton = findViewById(R.id.remind_later_button);
		View dismissButton = findViewById(R.id.dismiss_button);

		// getExtras is null when no extras were passed. The resulting exception is caught and the
		// flag stays false, so all four buttons show.
		try {
			doNotShowLaterButtons = getIntent().getExtras().getBoolean(
					"DO_NOT_SHOW_LATER_BUTTONS");
		} catch (Exception e) {
		}

		// Hidden buttons also get no click listener.
		if (doNotShowLaterButtons) {
			remindButton.setVisibility(View.GONE);
			dismissButton.setVisibility(View.GONE);
		} else {
			remindButton.setOnClickListener(this);
			dismissButton.setOnClickListener(this);
		}
		rateButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
