/*
 * Sets up an interstitial ad and a banner ad for a given Activity and reveals the start screen
 * once loading ends. The constructor builds requests that include test device ids, loads the
 * interstitial, reloads it after each close, and loads the banner into the adVi view. hideLoad
 * runs when the interstitial loads or after AD_WAITING milliseconds. Because of the startApp flag,
 * only its first run shows and animates the start buttons. Although it extends Application, it is
 * built with an Activity context and works on that activity's views.
 */
package com.mireza.cyclope;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {

	public InterstitialAd interstitial;
	
	private Context myActivity;

	private static String TAG = "GAdv";
	
	Activity activity;

	/**
	 * Fallback delay in milliseconds before the loading view is hidden even if no ad has loaded.
	 */
	private final int AD_WAITING = 5000;

	/**
	 * Cleared by the first hideLoad that finds the loading view, so the start screen is revealed
	 * and animated once.
	 */
	private boolean startApp = true;
	
	/**
	 * The context must be an Activity whose layout holds adVi, loading and the start views. new
	 * Handler() needs a thread with a Looper, such as the main thread.
	 */
	public GAdv(Context context) {
		this.myActivity = context;
		activity = (Activity) myActivity;
		
        
		interstitial = new InterstitialAd(myActivity);
		interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		String[] testers = myActivity.getResources().getStringArray(R.array.testersId);
		for (int i = 0; i < testers.length; i++) {
			adRequestBuilder.addTestDevice(testers[i]);
		}
		final AdRequest adRequest = adRequestBuilder.build();
		
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// Reloads after each close so a later showAD has an ad ready.
				interstitial.loadAd(adRequest);
			}

			@Override
			public void onAdLoaded() {
				hideLoad();
			}

		});
		
		interstitial.loadAd(adRequest);


		AdView adView = activity.findViewById(R.id.adVi);
		
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
		for (int i = 0; i < testers.length; i++) {
			adRequestBannerBuilder.addTestDevice(testers[i]);
		}
		AdRequest adRequestBanner = adRequestBannerBuilder.build();
		adView.loadAd(adRequestBanner);

		Handler adHdl = new Handler();
		// Reveals the start screen after AD_WAITING even if the interstitial never loads; hideLoad
		// tolerates being called twice.
		adHdl.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideLoad();
			}

		}, AD_WAITING);
	}

	/**
	 * Checks isLoaded only when the delay expires; if no ad is ready then, nothing is shown and
	 * nothing is retried.
	 */
	public void showAD(int delay) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				}
			}

		}, delay);
	}

	public void hideLoad() {
		View loading = activity.findViewById(R.id.loading);
		// After the first call the loading view is invisible but still found, so later calls only
		// set it invisible again and skip the reveal.
		if (loading != null) {
			loading.setVisibility(View.INVISIBLE);

			if (startApp) {
				activity.findViewById(R.id.button1_start).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.button2_more).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.startscreen).setVisibility(
						View.VISIBLE);

				startApp = false;
				YoYo.with(Techniques.FlipInX).duration(300)
						.playOn(activity.findViewById(R.id.button1_start));
				YoYo.with(Techniques.FlipInX).duration(300)
						.playOn(activity.findViewById(R.id.button2_more));
				YoYo.with(Techniques.BounceIn).duration(300)
						.playOn(activity.findViewById(R.id.startscreen));
			}
		}
	}

}
