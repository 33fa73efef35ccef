/*
 * Tests LieView's touch handling and drawing on a bitmap surface. Each test starts the activity
 * with the info dialog suppressed, attaches a surface and reads posted frames. Touches are placed
 * as fractions of the view's size. Results are checked by matching frame pixels against the
 * top-left pixel of the expected drawable, and by searching fixed height bands for white text or
 * the scanner bar's colour.
 */
package com.torneto.liedetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LieViewTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences(DetectorPrefs.NAME, Context.MODE_PRIVATE);
	/**
	 * Shadow used to read the vibration pattern and whether vibration was cancelled.
	 */
	final ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	LieActivity activity;
	LieView view;
	SurfaceShadow.BitmapHolder holder;

	@Before
	public void startWithSurface() {
		prefs.edit().putInt(DetectorPrefs.INFO_SHOW, 3).commit();
		activity = LieActivityTest.start().get();
		view = activity.lieView;
		holder = SurfaceShadow.startSurface(view);
	}

	@After
	public void destroySurface() {
		view.surfaceDestroyed(holder);
	}

	void touch(int action, float rx, float ry) {
		// Scales the fractions to pixels: 0.5, 0.7 on a 480 by 800 view gives 240, 560.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, rx * view.getWidth(), ry * view.getHeight(), 0));
	}

	int color(int drawable) {
		return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
	}

	/** The press_finger or processing text: white pixels in the band between the ratios. */
	boolean hasText(Bitmap frame) {
		// The band runs from 41.25% to 50.625% of the height, which on an 800-pixel frame is rows
		// 330 to 404.
		for (int y = (int) (0.4125f * frame.getHeight()); y < (int) (0.50625f * frame.getHeight()); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				if (frame.getPixel(x, y) == Color.WHITE) return true;
		return false;
	}

	/** The scanner bar somewhere in its range. */
	boolean hasBar(Bitmap frame) {
		// Only column 0 is sampled, and color() decodes the drawable again for each row.
		for (int y = (int) (0.5f * frame.getHeight()); y < (int) (0.9f * frame.getHeight()); y++)
			if (frame.getPixel(0, y) == color(R.drawable.scaner)) return true;
		return false;
	}

	@Test
	public void pressInThePadScansAndAQuickReleaseShowsTruth() throws Exception {
		Bitmap idle = holder.nextFrame();
		assertEquals(color(R.drawable.bg), idle.getPixel(1, 1));
		assertTrue(hasText(idle));

		touch(MotionEvent.ACTION_DOWN, 0.5f, 0.7f);
		assertTrue(vibrator.isVibrating());
		// The pattern is 0 delay, 100 on, 100 off, and repeat index 0 loops it until cancelled.
		assertArrayEquals(new long[] {0, 100, 100}, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());
		Bitmap scanning = holder.nextFrame();
		assertTrue(hasBar(scanning));
		assertTrue(hasText(scanning));

		// The release point lies outside the pad, yet a result still appears; a quick release
		// gives the truth image.
		touch(MotionEvent.ACTION_UP, 0.05f, 0.05f);
		assertTrue(vibrator.isCancelled());
		Bitmap result = holder.nextFrame();
		assertEquals(color(R.drawable.tru), result.getPixel(1, 1));
		assertTrue(hasText(result));
	}

	@Test
	public void releaseWithTheBarInTheLowerHalfShowsLie() throws Exception {
		// A one-second hold lets the bar move into the lower half before release, which gives the
		// lie image.
		touch(MotionEvent.ACTION_DOWN, 0.35f, 0.85f);
		Thread.sleep(1000);
		touch(MotionEvent.ACTION_UP, 0.35f, 0.85f);
		assertEquals(color(R.drawable.fal), holder.nextFrame().getPixel(1, 1));
	}

	@Test
	public void cancelledPressStopsVibratingAndShowsNoResult() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 0.5f, 0.7f);
		touch(MotionEvent.ACTION_CANCEL, 0.5f, 0.7f);
		assertTrue(vibrator.isCancelled());
		Bitmap idle = holder.nextFrame();
		assertEquals(color(R.drawable.bg), idle.getPixel(1, 1));
		assertFalse(hasBar(idle));
		assertEquals(0, DetectorPrefs.getEngageAmount(app));
	}

	@Test
	public void pressOutsideThePadStartsNothing() throws Exception {
		// A quarter of the width is outside the pad, so there is no vibration and the idle
		// background stays.
		touch(MotionEvent.ACTION_DOWN, 0.25f, 0.7f);
		touch(MotionEvent.ACTION_UP, 0.25f, 0.7f);
		assertFalse(vibrator.isVibrating());
		assertEquals(color(R.drawable.bg), holder.nextFrame().getPixel(1, 1));
	}

	@Test
	public void releaseAfterFiftySecondsStoresTheTimeAndRefreshesTheAd() {
		long before = System.currentTimeMillis();
		// An UP with no DOWN still counts as an engagement. With no stored ad time, the release is
		// treated as more than fifty seconds after the last ad, so the time is stored and an ad is
		// shown and reloaded.
		touch(MotionEvent.ACTION_UP, 0.5f, 0.7f);
		assertEquals(1, DetectorPrefs.getEngageAmount(app));
		assertTrue(prefs.getLong(DetectorPrefs.LAST_TIME_ADS, 0) >= before);
		assertTrue(LieActivityTest.logs("StartAppAd").endsWith("showAd;loadAd;"));
	}

	@Test
	public void releasesWithinFiftySecondsCountDownThenOfferOtherGames() {
		// With the ad time set to now, every release falls within fifty seconds. The first release
		// leaves the counter at 1, the second takes it to 0, and the third opens the other-games
		// dialog, by which point the engage count has gone from 1 to 4.
		prefs.edit().putLong(DetectorPrefs.LAST_TIME_ADS, System.currentTimeMillis())
				.putInt(DetectorPrefs.ENGAGE_AMOUNT, 1).putInt(DetectorPrefs.OTHER_GAMES_COUNTER, 1).commit();
		touch(MotionEvent.ACTION_UP, 0.5f, 0.7f);
		assertEquals(1, DetectorPrefs.getOtherGamesCounter(app));
		touch(MotionEvent.ACTION_UP, 0.5f, 0.7f);
		assertEquals(0, DetectorPrefs.getOtherGamesCounter(app));
		assertNull(ShadowDialog.getLatestDialog());
		touch(MotionEvent.ACTION_UP, 0.5f, 0.7f);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LieActivity.OtherGamesDialog);
		assertEquals(4, DetectorPrefs.getEngageAmount(app));
	}

	@Test
	public void firstHeightSizesTheTopBar() {
		// The bar height comes from the first surface height, and a later change to 2000 leaves it
		// as it was.
		int barHeight = (int) (view.getHeight() * 0.13515624f);
		assertEquals(barHeight, activity.topLayout.getLayoutParams().height);
		view.surfaceChanged(holder, 0, view.getWidth(), 2000);
		assertEquals(barHeight, activity.topLayout.getLayoutParams().height);
	}
}
