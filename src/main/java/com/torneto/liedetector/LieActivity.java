/*
 * Runs the app's main screen: onCreate starts the StartApp SDK and splash, inflates the layout,
 * links the LieView back to this activity, updates two counters in the DetectorPrefs preferences
 * file and loads a MoPub banner. Dialogs are built by numeric id in onCreateDialog: 1 asks for a
 * store rating, 2 shows the info text, 3 is the other-games panel, and 4, 5, 7 and 8 each promote
 * one store listing. The launch counter written in onCreate is read in onResume to decide on the
 * rating prompt. The rated flag written by dialog 1 changes the rate button to the more-games
 * label and makes clickRateIt show a StartApp ad instead. onHeightChanged sizes the top bar from
 * the LieView height.
 */
package com.torneto.liedetector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneto.liedetector.othergames.OtherGames;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

/**
 * Implements SizeListener so the LieView can report its height back through onHeightChanged.
 */
public class LieActivity extends Activity implements SizeListener {
	Context context;
	/**
	 * Built with this activity at field initialisation; the back, resume and pause events below
	 * are forwarded to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	private MoPubView adView;

	Button rateButton;
	LinearLayout topLayout;
	LieView lieView;

	/**
	 * Fraction of the reported LieView height given to the top layout; for a height of 1000 the
	 * top bar gets (int) 135.15624 = 135 pixels.
	 */
	final float heightRatio = 0.13515624F;
	/**
	 * Makes the height adjustment run once; it is reset only when the top layout was not yet
	 * available, so a later callback can retry.
	 */
	private boolean heightAdjusted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
        StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.ASHEN_SKY).setLogo(R.drawable.startapp_icon));

		// Must come before the findViewById calls below, which would otherwise return null.
		setContentView(R.layout.main);

		//Init
		context = this;
		rateButton = findViewById(R.id.rateit_button);
		// Keeps the button label in step with clickRateIt, which stops showing the rating dialog
		// once the app is rated.
		if (DetectorPrefs.isAppRated(context)) rateButton.setText(R.string.more_games);
		topLayout = findViewById(R.id.lay_top);
		lieView = findViewById(R.id.lay_lieview);
		// Registers this activity so onHeightChanged is called with the view's height.
		lieView.setSizeListener(this);
		lieView.setActivity(this);

		//Counter
		if (DetectorPrefs.getInfoShow(this) < 3) {
			// The info dialog appears on the first three launches: the stored count 0, 1 and 2
			// each show it and are then incremented and committed, and from 3 on it is skipped.
			showDialog(2);
			int info = DetectorPrefs.getInfoShow(this) + 1;
			SharedPreferences.Editor infoEditor = getSharedPreferences(DetectorPrefs.NAME, Context.MODE_PRIVATE).edit();
			infoEditor.putInt(DetectorPrefs.INFO_SHOW, info);
			infoEditor.commit();
		}
		
		// Increase app_counter
		int c = DetectorPrefs.getAppCounter(context);
		// Counted on every creation of the activity; onResume prompts for a rating once this
		// exceeds 1, that is from the second launch on.
		c++;
		SharedPreferences.Editor counterEditor = context.getSharedPreferences(DetectorPrefs.NAME, Context.MODE_PRIVATE).edit();
		counterEditor.putInt(DetectorPrefs.APP_COUNTER, c);
		counterEditor.commit();

		// Try to catch ads
		adView = findViewById(R.id.adview);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		// The banner loaded here is released in onDestroy.
		adView.loadAd();
		
		// Hands the six view ids in otherGameIds to OtherGames before dialog 3 is bound to it.
		OtherGames.init(otherGameIds);
	}
	
	@Override
	public void onDestroy() {
		// Banner is destroyed before the activity's own teardown.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// StartApp sees the back press before the default handling finishes the activity.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
        
        int count = DetectorPrefs.getAppCounter(context);
		// Fires on every resume until rated; the later button has no listener and only dismisses,
		// so the prompt returns on the next resume.
		if ((count > 1) && !DetectorPrefs.isAppRated(context))
			showDialog(1);
    }

	@Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    /**
     * Called by showDialog the first time an id is shown, after which the activity reuses the same
     * dialog; an id with no case returns null.
     */
    protected Dialog onCreateDialog(int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dlgr = null;

		switch (id) {
			case 1:
				builder.setMessage(R.string.rate)
				.setCancelable(false)
				.setTitle(R.string.rateTitle)
				.setIcon(R.drawable.ico)
				.setPositiveButton(R.string.ratenow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The rated flag is committed before the store is opened, so the prompt in
						// onResume stops appearing.
						SharedPreferences.Editor editor = context.getSharedPreferences(DetectorPrefs.NAME, Context.MODE_PRIVATE).edit();
						editor.putBoolean(DetectorPrefs.APPRATE, true);
						editor.commit();
						try {
							// The market scheme opens the Play Store app; if nothing handles it
							// startActivity throws and the catch retries with the web listing.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						// Same label change that onCreate applies for an already rated app.
						rateButton.setText(R.string.more_games);
					}
				})
				.setNegativeButton(R.string.ratelater, null);

				dlgr = builder.create();
				break;
			case 2:
				//----------- Show About ------------------
				CharSequence message = null;
				try {
					// Uses the HTML-formatted text, falling back to the plain string if formatting
					// throws.
					message = Html.fromHtml(getResources().getString(R.string.infoHTML));
				} catch (Exception e) {
					message = getResources().getString(R.string.infoTEXT);
				}

				builder.setTitle(R.string.info_title);
				builder.setCancelable(false);
				builder.setIcon(getResources().getDrawable(R.drawable.ico_info));
				builder.setMessage(message);

				builder.setPositiveButton(R.string.ok, null);

				dlgr = builder.create();
				break;
			case 3:
				//----------- Show Other games ------------------
				LayoutInflater li = this.getLayoutInflater();
				// Inflated with no parent because the dialog below becomes its container.
				LinearLayout linLay = (LinearLayout)li.inflate(R.layout.other_games_view, null);
				OtherGamesDialog dialog = new OtherGamesDialog(this, linLay);
				// Lets OtherGames wire the panel to this activity before the dialog is returned.
				OtherGames.bind(this, dialog);
				dialog.setCancelable(false);
				dlgr = dialog;
				break;
			case 4:
				// The four promotion cases differ only in the id passed here and the package
				// opened on download.
				builder.setView(buildOtherGameView(id));
				builder.setCancelable(false);
					builder.setNegativeButton(getResources().getString(R.string.notnow), null);
					builder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torneto.xrayscanner"));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.torneto.xrayscanner"));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						// Each of the four promotion dialogs writes this same value after opening
						// the store.
						DetectorPrefs.setOtherGamesCounter(context, 3);
					}
				});
				dlgr = builder.create();
				break;
			case 5:
				builder.setView(buildOtherGameView(id));
				builder.setCancelable(false);
					builder.setNegativeButton(getResources().getString(R.string.notnow), null);
					builder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torneto.crackscreen"));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.torneto.crackscreen"));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						DetectorPrefs.setOtherGamesCounter(context, 3);
					}
				});
				dlgr = builder.create();
				break;
			case 7:
				builder.setView(buildOtherGameView(id));
				builder.setCancelable(false);
					builder.setNegativeButton(getResources().getString(R.string.notnow), null);
					builder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torneto.addghost"));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.torneto.addghost"));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						DetectorPrefs.setOtherGamesCounter(context, 3);
					}
				});
				dlgr = builder.create();
				break;
			case 8:
				builder.setView(buildOtherGameView(id));
				builder.setCancelable(false);
					builder.setNegativeButton(getResources().getString(R.string.notnow), null);
					builder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torneto.buginphone"));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.torneto.buginphone"));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						DetectorPrefs.setOtherGamesCounter(context, 3);
					}
				});
				dlgr = builder.create();
				break;
		}
		return dlgr;
	}
	
	/**
	 * Layout click handler; closes the same managed dialog as onClickOtherTime.
	 */
	public void onClick_closeOtherGames(View view) {
		dismissDialog(3);
	}
	
	/**
	 * Builds the image and text body for promotion dialogs; ids 4, 5, 7 and 8 have resources,
	 * while any other id leaves both resource ids at 0.
	 */
	private LinearLayout buildOtherGameView(int gameId) {
		LinearLayout linLay = (LinearLayout)getLayoutInflater().inflate(R.layout.other_games_layout, null);
		int thumbId = 0;
		int textId = 0;
		switch (gameId) {
			case 4: thumbId = R.drawable.xray_image; textId = R.string.xrayInfo; break;
			case 5: thumbId = R.drawable.crack_image; textId = R.string.crackInfo; break;
			case 7: thumbId = R.drawable.ghost_image; textId = R.string.ghostInfo; break;
			case 8: thumbId = R.drawable.bug_image; textId = R.string.bugInfo; break;
			default: break;
		}
		ImageView img = linLay.findViewById(R.id.other_game_image);
		img.setImageDrawable(getResources().getDrawable(thumbId));
		TextView txt = linLay.findViewById(R.id.other_game_text);
		txt.setText(textId);
		return linLay;
	}

	@Override
	public final void onHeightChanged(final int height) {
		if (!heightAdjusted) {
			heightAdjusted = true;
			// Cast truncates the product toward zero.
			int topHeight = (int) (height * heightRatio);
			if (topLayout != null) {
				LayoutParams lp = topLayout.getLayoutParams();
				lp.height = topHeight;
				topLayout.requestLayout();
			} else {
				// Without a top layout nothing is applied, so the flag is cleared to let the next
				// height report try again.
				heightAdjusted = false;
			}
		}
	}
	
	/**
	 * Six view ids handed to OtherGames in onCreate.
	 */
	private static final int[] otherGameIds = {R.id.other_games_1, R.id.other_games_2, R.id.other_games_3, R.id.other_games_4, R.id.other_games_5, R.id.other_games_6};

	/**
	 * Dialog with no title bar and a transparent frame, so only the inflated layout's own drawing
	 * shows.
	 */
	public final class OtherGamesDialog extends Dialog {
		public OtherGamesDialog(Context context, View view){
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(view);
			getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		}
	}

	/**
	 * Layout click handlers that map each promoted app to its dialog id in onCreateDialog.
	 */
	public void onClickCrack(View v) {
		showDialog(5);
	}
	public void onClickGhost(View v) {
		showDialog(7);
	}
	public void onClickXray(View v) {
		showDialog(4);
	}
	public void onClickBug(View v) {
		showDialog(8);
	}
	public void onClickOtherTime(View v) {
		dismissDialog(3);
	}
	
	/**
	 * Shows the currently loaded StartApp ad, then loads the next one.
	 */
	public final void refreshAd() {
		startAppAd.showAd();
        startAppAd.loadAd();
	}
	
	/**
	 * Shows the rating dialog while the app is unrated, otherwise shows a StartApp ad.
	 */
	public void clickRateIt(View v) {
		if (!DetectorPrefs.isAppRated(context))
			showDialog(1);
		else
			refreshAd();
	}
}
