/*
 * Drives MainActivity end to end: launching seeds page one, the dial pad types digits, the call
 * key refuses, dials or hangs up, flings on the number bar turn pages up to both edges, and the
 * ads fragment animates its picture. Each test launches afresh, and click and fling idle the main
 * looper after every input so that posted updates land before the checks. RecordingTelecom takes
 * the place of TelecomManager.endCall, so a hang-up only sets a flag that a test can wait on.
 */
package com.beldefen.flashdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The config installs RecordingTelecom as the shadow of every TelecomManager in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingTelecom.class)
public class MainActivityTest {

	/** The device's telecom service, recording the hang-up. */
	@Implements(TelecomManager.class)
	public static class RecordingTelecom {
		/**
		 * volatile because endCall runs on one of the app's threads while the test reads the flag
		 * through App.await; it is static, so a test must reset it before relying on it.
		 */
		static volatile boolean ended;

		@Implementation
		protected boolean endCall() {
			ended = true;
			return true;
		}
	}

	@Test
	public void startSeedsTheDatabaseAndShowsPageOne() throws Exception {
		MainActivity a = App.launch().get();
		String touchLong = a.getString(R.string.msg_touch_long);

		// A slot's tag is page-slot followed by its content: after seeding, page 1 holds 119 in
		// slot 0, 105 under the long-press hint as its name in slot 1, and slot 2 is empty, marked
		// phonepad_add.
		assertEquals("1-0-phonepad_no_image-119", App.tag(a, R.id.tv_u0));
		assertNotNull(a.findViewById(R.id.tv_u0).getBackground());
		assertEquals("1-1-" + touchLong + "-105", App.tag(a, R.id.tv_u1));
		assertEquals(touchLong, App.text(a, R.id.tv_u1));
		assertEquals("1-2-phonepad_add", App.tag(a, R.id.tv_u2));
		assertNotNull(a.findViewById(R.id.tv_u2).getBackground());
		assertEquals(a.getText(R.string.msg_flip_it), ((TextView) a.findViewById(R.id.tv_PhoneNumber)).getHint());
	}

	@Test
	public void dialPadTypesDigitsWithTheClickAndBacksUp() throws Exception {
		MainActivity a = App.launch().get();
		// Pressing back on the still empty number must leave it empty, so that the digits typed
		// next read exactly 105.
		click(a, R.id.iv_phonepad);
		click(a, R.id.iv_back);
		click(a, R.id.iv_n1);
		click(a, R.id.iv_n0);
		click(a, R.id.iv_n5);
		assertEquals("105", App.text(a, R.id.tv_PhoneNumber));
		click(a, R.id.iv_back);
		assertEquals("10", App.text(a, R.id.tv_PhoneNumber));
		// The key click lives in the private mMediaPlayer field; the test waits until it plays
		// instead of checking at once.
		MediaPlayer click = ReflectionHelpers.getField(a, "mMediaPlayer");
		App.await(click::isPlaying);

		// The contact key goes back to the slot page: slot 2 shows again and the pad's digit keys
		// are no longer in the layout.
		click(a, R.id.iv_contact);
		assertEquals("1-2-phonepad_add", App.tag(a, R.id.tv_u2));
		assertNull(a.findViewById(R.id.iv_n1));
	}

	@Test
	public void callKeyRefusesAnEmptyNumberAndDialsATypedOne() throws Exception {
		MainActivity a = App.launch().get();
		click(a, R.id.iv_call);
		assertEquals(a.getString(R.string.msg_blank_notallowed), ShadowToast.getTextOfLatestToast());

		click(a, R.id.iv_phonepad);
		click(a, R.id.iv_n9);
		click(a, R.id.iv_call);
		// The dial is started off the main thread, so the test waits until an activity start has
		// been recorded before taking it.
		App.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9", call.getDataString());
	}

	@Test
	public void callKeyHangsUpACallInProgress() throws Exception {
		MainActivity a = App.launch().get();
		// Tapping slot 1 first puts 105 in the bar; with the call state off-hook the call key must
		// clear the bar, end the call and start no activity instead of dialing 105.
		click(a, R.id.tv_u1);
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		RecordingTelecom.ended = false;
		click(a, R.id.iv_call);
		assertEquals("", App.text(a, R.id.tv_PhoneNumber));
		App.await(() -> RecordingTelecom.ended);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void flingOnTheNumberBarTurnsPagesUpToBothEdges() throws Exception {
		MainActivity a = App.launch().get();
		// A negative dx swipes left and turns forward: page 2 is empty, so its slot 0 reads
		// phonepad_add; a second left fling finds no page 3, shows the buy-pages toast and stays
		// on page 2.
		fling(a, -200);
		assertEquals("2-0-phonepad_add", App.tag(a, R.id.tv_u0));
		fling(a, -200);
		assertEquals(a.getString(R.string.msg_buy_pages), ShadowToast.getTextOfLatestToast());
		assertEquals("2-0-phonepad_add", App.tag(a, R.id.tv_u0));

		// Two right flings go back to page 1 and then on to the dial pad, whose digit keys appear.
		fling(a, 200);
		fling(a, 200);
		assertNotNull(a.findViewById(R.id.iv_n1));
		fling(a, 200);
		// A count of 2 means the three right flings added one toast to the buy-pages toast, and
		// the pad stays shown.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNotNull(a.findViewById(R.id.iv_n1));
		// A single left fling from the pad returns to page 1.
		fling(a, -200);
		assertEquals("1-0-phonepad_no_image-119", App.tag(a, R.id.tv_u0));
	}

	@Test
	public void adPageShowsItsPictureWithItsAnimation() throws Exception {
		MainActivity a = App.launch().get();
		// The ads page is not reached through the UI here; FragmentAds is swapped into the
		// fragmentXXX container and the transaction runs at once, so its views exist for the
		// checks.
		a.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentXXX, new FragmentAds()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		ImageView ads = (ImageView) a.findViewById(R.id.iv_ads);
		assertNotNull(ads.getDrawable());
		// A positive duration shows that an animation was set on the ads picture.
		assertTrue(ads.getAnimation().getDuration() > 0);
	}

	/**
	 * performClick runs the view's listener directly; idling afterwards lets whatever it posted
	 * finish.
	 */
	private static void click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		App.idle();
	}

	/**
	 * Sends down, move and up 10 ms apart at a fixed height, moving dx and then 2*dx from x 500;
	 * dx -200 goes 500, 300, 100, a 400 pixel swipe to the left in 20 ms.
	 */
	private static void fling(MainActivity a, int dx) {
		View bar = a.findViewById(R.id.tv_PhoneNumber);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500 + 2 * dx, 20, 0));
		App.idle();
	}
}
