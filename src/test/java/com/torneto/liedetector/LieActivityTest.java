/*
 * Robolectric tests of LieActivity's start-up, dialogs and ad calls. Ad SDK calls are checked only
 * through the log lines those classes write. Launch counters and flags live in DetectorPrefs
 * preferences, which each test seeds before start() to choose the dialog a launch opens: info,
 * rate prompt or none. idle() runs the main looper after clicks so that dismissals and handlers
 * finish before the assertions.
 */
package com.torneto.liedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LieActivityTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same file DetectorPrefs reads; Robolectric starts every test with it empty.
	 */
	final SharedPreferences prefs = app.getSharedPreferences(DetectorPrefs.NAME, Context.MODE_PRIVATE);

	/**
	 * Runs a new activity to the resumed state, so every call counts as one more launch.
	 */
	static ActivityController<LieActivity> start() {
		return Robolectric.buildActivity(LieActivity.class).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Joins the tag's messages in order, each followed by a semicolon, so loadAd then destroy
	 * gives "loadAd;destroy;"; it is empty when nothing was logged.
	 */
	static String logs(String tag) {
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			all.append(item.msg).append(';');
		return all.toString();
	}

	/**
	 * Consumes one recorded activity start per call and returns its data URI.
	 */
	String openedPage() {
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void startShowsMainScreenSetsUpAdsAndCountsLaunches() {
		LieActivity activity = start().get();
		assertSame(activity.topLayout, activity.findViewById(R.id.lay_top));
		assertSame(activity.topLayout, activity.rateButton.getParent());
		assertSame(activity.lieView, activity.findViewById(R.id.lay_lieview));
		assertTrue(activity.findViewById(R.id.adview) instanceof MoPubView);
		// Only the prefix is checked, so the returnAds part of the line is not pinned.
		assertTrue(logs("StartAppSDK").startsWith("init developer YOUR_DEVELOPER_ID app YOUR_APP_ID"));
		assertTrue(logs("StartAppAd").startsWith("showSplash theme ASHEN_SKY logo " + R.drawable.startapp_icon + ";"));
		assertEquals("setAdUnitId YOUR_AD_UNIT_ID;loadAd for unit YOUR_AD_UNIT_ID;", logs("MoPubView"));
		// The counter starts from nothing and each start() adds one: 1 here and 2 after the next
		// launch.
		assertEquals(1, DetectorPrefs.getAppCounter(app));
		start();
		assertEquals(2, DetectorPrefs.getAppCounter(app));
	}

	@Test
	public void infoDialogShowsOnTheFirstThreeLaunchesOnly() {
		// With INFO_SHOW seeded at 2, this launch is the third showing: the dialog appears and the
		// count becomes 3.
		prefs.edit().putInt(DetectorPrefs.INFO_SHOW, 2).commit();
		start();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Html.fromHtml(app.getString(R.string.infoHTML)).toString(), shadowOf(info).getMessage().toString());
		assertEquals(app.getString(R.string.info_title), shadowOf(info).getTitle());
		click(info, AlertDialog.BUTTON_POSITIVE);
		assertFalse(info.isShowing());
		assertEquals(3, DetectorPrefs.getInfoShow(app));

		// APPRATE true keeps the rate prompt away, and with the count at 3 no new info dialog
		// opens, so the latest dialog is still the old one.
		prefs.edit().putBoolean(DetectorPrefs.APPRATE, true).commit();
		start();
		assertSame(info, ShadowDialog.getLatestDialog());
		assertEquals(3, DetectorPrefs.getInfoShow(app));
	}

	@Test
	public void ratePromptShowsFromSecondLaunchUntilRated() {
		// INFO_SHOW at 3 suppresses the info dialog. The first launch then shows nothing and the
		// second shows the rate prompt.
		prefs.edit().putInt(DetectorPrefs.INFO_SHOW, 3).commit();
		start();
		assertEquals(null, ShadowDialog.getLatestDialog());
		ActivityController<LieActivity> controller = start();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rate), shadowOf(rate).getMessage().toString());
		click(rate, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(rate.isShowing());

		// After a negative answer, a pause and resume show the prompt again until the app is
		// rated.
		controller.pause().resume();
		assertTrue(rate.isShowing());
		click(rate, AlertDialog.BUTTON_POSITIVE);
		assertTrue(DetectorPrefs.isAppRated(app));
		assertEquals("market://details?id=com.torneto.liedetector", openedPage());
		assertEquals(app.getString(R.string.more_games), controller.get().rateButton.getText().toString());

		controller.pause().resume();
		assertFalse(rate.isShowing());
	}

	@Test
	public void storePageFallsBackToTheWebWithoutAStoreApp() {
		String web = "http://play.google.com/store/apps/details?id=com.torneto.liedetector";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only a browser resolves the web intent. With checkActivities on, the store intent finds
		// no handler, so the activity has to fall back to the web address.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(app).checkActivities(true);
		// APP_COUNTER at 1 makes this launch the second, which is the one that shows the rate
		// prompt.
		prefs.edit().putInt(DetectorPrefs.INFO_SHOW, 3).putInt(DetectorPrefs.APP_COUNTER, 1).commit();
		start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(web, openedPage());
	}

	@Test
	public void rateButtonPromptsBeforeRatingAndShowsAnAdAfter() {
		prefs.edit().putInt(DetectorPrefs.INFO_SHOW, 3).commit();
		LieActivity activity = start().get();
		activity.rateButton.performClick();
		assertEquals(app.getString(R.string.rate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The flag is set after start, so the button reads it at click time and the same activity
		// now shows an interstitial.
		prefs.edit().putBoolean(DetectorPrefs.APPRATE, true).commit();
		ShadowLog.clear();
		activity.rateButton.performClick();
		assertEquals("showAd;loadAd;", logs("StartAppAd"));
	}

	@Test
	public void otherGamesEntriesOpenTheirPromosAndTheLastTwoClose() {
		int[] texts = {R.string.xrayInfo, R.string.crackInfo, R.string.ghostInfo, R.string.bugInfo};
		int[] images = {R.drawable.xray_image, R.drawable.crack_image, R.drawable.ghost_image, R.drawable.bug_image};
		String[] games = {"xrayscanner", "crackscreen", "addghost", "buginphone"};
		int[] entries = {R.id.other_games_1, R.id.other_games_2, R.id.other_games_3, R.id.other_games_4};
		prefs.edit().putInt(DetectorPrefs.INFO_SHOW, 3).commit();
		LieActivity activity = start().get();
		// Dialog id 3 gives the OtherGamesDialog, as the next assertion checks.
		activity.showDialog(3);
		Dialog otherGames = ShadowDialog.getLatestDialog();
		assertTrue(otherGames instanceof LieActivity.OtherGamesDialog);

		for (int i = 0; i < 4; i++) {
			otherGames.findViewById(entries[i]).performClick();
			AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(texts[i]), ((TextView) promo.findViewById(R.id.other_game_text)).getText().toString());
			Bitmap image = ((BitmapDrawable) ((ImageView) promo.findViewById(R.id.other_game_image)).getDrawable()).getBitmap();
			assertTrue(image.sameAs(BitmapFactory.decodeResource(app.getResources(), images[i])));
			click(promo, AlertDialog.BUTTON_NEGATIVE);
			assertFalse(promo.isShowing());

			// Resets the counter so that opening the store can be seen to set it to 3.
			DetectorPrefs.setOtherGamesCounter(app, 0);
			otherGames.findViewById(entries[i]).performClick();
			click(promo, AlertDialog.BUTTON_POSITIVE);
			assertEquals("market://details?id=com.torneto." + games[i], openedPage());
			assertEquals(3, DetectorPrefs.getOtherGamesCounter(app));
		}

		// Entries 5 and 6 both dismiss the dialog, and it is reopened between them so the second
		// close acts on a showing dialog.
		otherGames.findViewById(R.id.other_games_5).performClick();
		assertFalse(otherGames.isShowing());
		activity.showDialog(3);
		otherGames.findViewById(R.id.other_games_6).performClick();
		assertFalse(otherGames.isShowing());
	}

	@Test
	public void lifecycleReachesTheAdsAndBackClosesAfterTheInterstitial() {
		ActivityController<LieActivity> controller = start();
		ShadowLog.clear();
		// Pause and resume are passed to the interstitial in that order.
		controller.pause().resume();
		assertEquals("onPause;onResume;", logs("StartAppAd"));
		controller.get().onBackPressed();
		assertTrue(logs("StartAppAd").endsWith("onBackPressed;"));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertTrue(logs("MoPubView").endsWith("destroy;"));
	}
}
