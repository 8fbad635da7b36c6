/*
 * Drives VideoRequestTask synchronously under Robolectric and records every listener callback as
 * one string in answers. Each request runs the task on the test thread and then drains the main
 * looper, so callbacks posted there are recorded before the assertions run.
 */
package ad.sub.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A video ad request always answers its listener; the stand-in ad server answers nothing. */
@RunWith(RobolectricTestRunner.class)
public class VideoRequestTaskTest {
	/**
	 * Both callbacks write here; JUnit makes a new instance per test, so each test starts with it
	 * empty.
	 */
	final List<String> answers = new ArrayList<String>();

	void request(Context context) {
		new VideoRequestTask(context, "app", "key", new VideoListener() {
			public void onReceivedVideo(String url) {
				answers.add("video " + url);
			}

			public void onFailedReceived(int code, String msg) {
				answers.add(code + " " + msg);
			}
		}, 1).run();
		// Callbacks may be posted to the main looper; without idling, answers could still be empty
		// when checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSecondRequestWithinThreeSecondsIsRefused() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		request(activity);
		request(activity);
		// Both answers carry code 2: the first is the request's own error, and the second is the
		// refusal for coming too soon.
		assertEquals("[2 GET_AD_ERROR, 2 请求间隔过短]", answers.toString());
	}

	@Test
	public void aRequestThatFailsTellsTheListener() {
		request(RuntimeEnvironment.getApplication()); // not an Activity
		assertEquals(1, answers.size());
		// The answer itself is the assertion message, so a failed prefix check shows the actual
		// text.
		assertTrue(answers.get(0), answers.get(0).startsWith("2 java.lang.ClassCastException"));
	}
}
