/*
 * Runs the app's single screen. It reads a comma-separated config through GlobalClass holding a
 * set count, a premium flag and a language code, and applies that language before inflating the
 * layout. It then builds a strip of wallpaper thumbnails for the page chosen in the spinner and
 * shows the selected one in a larger preview. Each set button starts a SetWallPaper task and
 * passes the current interstitial ad and setCount, so the task can decide whether to show the ad.
 * Earning a rewarded ad sets unlockPremium, writes the config back and rebuilds the strip with
 * more thumbnails.
 */
package org.jm.wangyibowallpaper;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
	private final String TAG = "MainActivity";
	private FirebaseAnalytics mFirebaseAnalytics;
	private AdView mAdView;
	private GlobalClass objGlobal;

	/**
	 * Null until a load succeeds, and set back to null once the ad has been shown. SetWallPaper
	 * receives whatever value this holds at the moment of the click.
	 */
	InterstitialAd mInterstitialAd = null;
	private String android_id;
	/**
	 * Counts set clicks made while an interstitial was loaded. It is written as the first config
	 * field, but onCreate does not read it back, so each launch starts at 0.
	 */
	private int setCount = 0;
	/**
	 * 0 or 1, taken from the second config field. A value of 1 allows up to 20 thumbnails and
	 * leaves out the unlock tile.
	 */
	private int unlockPremium = 0;
	private boolean showInterstitialAd = false;
	private RewardedAd mRewardedAd;
	private RewardedAdLoadCallback mRewardedAdLoadCallback;
	/**
	 * Two-letter locale code stored as the third config field; changed only by setLanguage.
	 */
	private String language = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast only works if the manifest declares GlobalClass as the application class.
		objGlobal = (GlobalClass) getApplicationContext();

		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		String strConfig = objGlobal.readFromFile(this);
		List<String> items;
		// The regex also trims spaces around commas. For example, "4, 1 ,zh" gives [4, 1, zh], so
		// unlockPremium is 1 and language is "zh". An empty file falls back to "1,0,en".
		if (!strConfig.isEmpty()) {
			items = Arrays.asList(strConfig.split("\\s*,\\s*"));
		} else {
			items = Arrays.asList("1,0,en".split("\\s*,\\s*"));
		}
		// Integer.parseInt throws NumberFormatException if the second field is not a whole number.
		// Missing fields fall back to 0 and "en".
		unlockPremium = items.size() >= 2 ? Integer.parseInt(items.get(1)) : 0;
		language = items.size() >= 3 ? items.get(2) : "en";

        // Must run before setContentView so the layout inflates with the saved locale. With
        // isRefresh false, it neither writes the config nor restarts the activity.
        setLanguage(language, false);
		setContentView(R.layout.activity_main);
		// Setting the adapter makes the spinner report its first selection (position 0, page 1),
		// and that callback builds the thumbnail strip through resetPreviewLayout.
		initPagingDropDown(findViewById(R.id.page_spinner));

		final Button BsetWallpaper = findViewById(R.id.BsetWallpaper);
		final Button BsetLockscreen = findViewById(R.id.BsetLockscreen);
		previewLayout = findViewById(R.id.imagePicker);
		previewImage = findViewById(R.id.previewImage);

		final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

		BsetWallpaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setCount is passed before it is incremented. The first click with an ad loaded
				// passes 0, and 0 % 4 == 0, so the ad shows when the confirmation closes. The
				// count then becomes 1.
				new SetWallPaper(objGlobal, MainActivity.this, mFirebaseAnalytics, false, mInterstitialAd, setCount).execute();
                // Counts only clicks that had an interstitial available, so the every-fourth rule
                // in SetWallPaper applies to those clicks alone.
                if (mInterstitialAd!=null) setCount++;
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.app_name));
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);

        BsetLockscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock-screen setBitmap overload with WallpaperManager.FLAG_LOCK needs API 24
                // (N), so older devices only get an explanation dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
                    dlgAlert.setMessage(getString(R.string.text_lockscreen_android_version));
                    dlgAlert.setTitle(getString(R.string.title_lockscreen_android_version));
                    dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dlgAlert.create().show();
                } else {
                    new SetWallPaper(objGlobal, MainActivity.this, mFirebaseAnalytics, true, mInterstitialAd, setCount).execute();
                    if (mInterstitialAd!=null) setCount++;
                }
            }
        });

		// Load the banner ads.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView = findViewById(R.id.adView);
		// The listener is attached after loadAd and only logs a successful load; the other
		// callbacks do nothing.
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
			}

			@Override
			public void onAdLoaded() {
				Log.i(TAG, "Banner Ad Loaded");
			}

			@Override
			public void onAdOpened() {
			}
		});

		// Load the rewarded ads.
        if (unlockPremium==0) {
            // A rewarded ad is loaded only while premium is locked. The callback is kept in a
            // field so showRewardedAd can reuse it for a retry load, which then fills mRewardedAd
            // the same way.
            RewardedAd.load(this, getString(R.string.strRewardedAd),
                    adRequest, mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            Log.d(TAG, loadAdError.getMessage());
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            Log.d(TAG, "Rewarded Ad was loaded.");
                        }
                    });
        }

		// Load the interstitial ads.
        loadInterstitialAd();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId())
		{
		case R.id.quit:
			// Ends the whole process at once, without finishing the activity through the normal
			// lifecycle.
			System.exit(0);
			break;
		case R.id.action_more_app:
			// The market: URI opens the store app. If no activity can handle it,
			// ActivityNotFoundException sends the same search to the store's web page instead.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en")));
			}
			break;
		case R.id.action_more_app_2:
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Works")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Works&hl=en")));
            }
			break;
		case R.id.action_switch_english:
			// Passing true saves the config and restarts this activity, so every view is inflated
			// again in the new locale.
			setLanguage("en", true);
			break;
		case R.id.action_switch_mandarin:
			setLanguage("zh", true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Field order must match the parsing in onCreate: set count, premium flag, language. For
     * example, 2 sets, locked, English gives "2,0,en".
     */
    private String concateConfig() {
        return setCount+","+unlockPremium+","+language;
    }

	// Paging drop down
	public void initPagingDropDown(Spinner spinnerPager) {
		// Spinner entries come from R.array.page_array, and the same layout is used for the closed
		// and the dropdown views.
		ArrayAdapter<CharSequence> dropdownAdapter = ArrayAdapter.createFromResource(this, R.array.page_array,R.layout.spinnertext);
		dropdownAdapter.setDropDownViewResource(R.layout.spinnertext);
		spinnerPager.setAdapter(dropdownAdapter);

		spinnerPager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
				// Spinner positions start at 0 and pages start at 1, so the second entry selects
				// page 2. The strip is then rebuilt for that page.
				objGlobal.setPage(position+1);
				resetPreviewLayout();
			}

			public void onNothingSelected(AdapterView<?> parentView)
			{
			}

		});

	}

	//===========================Thumbnail image picker ===========================
	LinearLayout previewLayout;
	ImageView previewImage;

	/**
	 * Rebuilds the thumbnail strip from scratch. It picks padding and a thumbnail width from the
	 * screen size, adds one tappable thumbnail per drawable that exists for the current page, and
	 * appends an unlock tile while premium is locked.
	 */
	public void resetPreviewLayout() {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		int imageCount;
		int padding_top;
		int padding_side;

		// Worked case for a 1080x2340 screen: the width gives top 10 and side 5. The height is not
		// above 2600, so top is reset to 5 and 6 thumbnails fit, giving an imageWidth of 1080/6 =
		// 180.
		if (width<720) {
			padding_top = 0;
			padding_side = 0;
		} else if (width>=1080) {
			padding_top = 10;
			padding_side = 5;
		} else {
			padding_top = 5;
			padding_side = 5;
		}

		if (height>2600) {
			imageCount = 5;
		} else {
			padding_top = 5;
			imageCount = 6;
		}

        // Glide uses this as the target width. Target.SIZE_ORIGINAL for the height keeps each
        // thumbnail's aspect ratio.
        int imageWidth = width/imageCount;

		String wallpaperName;
		ImageView thumbnail;
		Integer wallpaperIndex;

		// Clearing first keeps a page change from adding thumbnails after the previous page's
		// ones.
		if (previewLayout.getChildCount() >= 1) previewLayout.removeAllViews();

        // 20 or 3 is only an upper bound. The loop below ends early when getIdentifier returns 0
        // for a missing drawable.
        int wallpaperCount = (unlockPremium==1?20:3);
        for (wallpaperIndex=1; wallpaperIndex<=wallpaperCount; wallpaperIndex++) {
			// A final copy is needed so each click listener captures its own index rather than the
			// shared loop variable.
			final Integer index = wallpaperIndex;
			thumbnail = new ImageView(this);
			wallpaperName = objGlobal.getWallpaperName(wallpaperIndex);
			int resID = getResources().getIdentifier(wallpaperName, "drawable", getApplicationContext().getPackageName());

			// Stop at the first missing drawable
			if (resID==0) break;

            Glide.with(this)
                    .load(resID)
                    .apply(new RequestOptions().override(imageWidth, Target.SIZE_ORIGINAL).fitCenter())
                    .into(thumbnail);
			// Every child gets the same weight of 17, so the strip's width is shared equally among
			// the thumbnails.
			thumbnail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f));
			thumbnail.setPadding(padding_side, padding_top, padding_side, 0);
			thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPreviewImage(v, index);
				}
			});
			// The first thumbnail is selected by default, which also sets GlobalClass's index to 1
			// whenever the strip is rebuilt.
			if (wallpaperIndex == 1) setPreviewImage(thumbnail, index);
			previewLayout.addView(thumbnail);
		}

		// The unlock tile goes last in the strip. Tapping it opens the rewarded-ad confirmation
		// instead of previewing a wallpaper.
		if (unlockPremium==0) {
            thumbnail = new ImageView(this);
            int resID = getResources().getIdentifier("unlock", "drawable", getApplicationContext().getPackageName());
            Glide.with(this)
                    .load(resID)
                    .apply(new RequestOptions().override(imageWidth, Target.SIZE_ORIGINAL).fitCenter())
                    .into(thumbnail);
            thumbnail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f));
            thumbnail.setPadding(padding_side, padding_top, padding_side, 0);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardedConfirm();
                }
            });
            previewLayout.addView(thumbnail);
        }
	}

	//============================= Preview image =============================
	private void setPreviewImage(View imageView, Integer index) {
        // The index is recorded before the image loads. The preview is then decoded at no more
        // than 720x1080, keeping its aspect ratio.
        objGlobal.setIndex(index);
		String wallpaperName = objGlobal.getWallpaperName(index);
		int resID = getResources().getIdentifier(wallpaperName, "drawable", getApplicationContext().getPackageName());
		Glide.with(this)
                .load(resID)
                .apply(new RequestOptions().override(720, 1080).fitCenter())
                .into(previewImage);
	}

	/**
	 * Changes the locale of this activity's Resources in place. When isRefresh is true, it also
	 * saves the config and restarts the activity, because views that are already inflated keep
	 * their old strings.
	 */
	public void setLanguage(String language, boolean isRefresh) {
		this.language = language;
		Locale myLocale = new Locale(language);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
		if (isRefresh) {
			objGlobal.writeToFile(concateConfig());
			Intent refresh = new Intent(this, MainActivity.class);
			startActivity(refresh);
			finish();
		}
	}

	// Rewarded Ads Logic
	private void showRewardedConfirm() {
		// Confirming calls showRewardedAd, and declining only closes the dialog, so nothing is
		// unlocked unless the reward callback runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//set message for alert dialog
		builder.setMessage(getString(R.string.text_watch_rewarded));
		builder.setTitle(R.string.app_name);
		//performing positive action
		builder.setPositiveButton(getString(R.string.text_unlock_now), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface, int which){
                showRewardedAd();
			}
		});
		//performing cancel action
		builder.setNegativeButton(getString(R.string.text_unlock_later),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface, int which){
				dialogInterface.dismiss();
			}
		});
		//create alert dialog
		AlertDialog alertDialog=builder.create();
		//show alert dialog
		alertDialog.show();
	}

	private void showRewardedAd() {
		// The rewarded ad is loaded in onCreate; if that load has not completed or failed, the
		// user is asked to retry and a new load starts. A shown ad is used up, so it is dropped.
		if (mRewardedAd != null) {
			mRewardedAd.show(this, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
					Log.d(TAG, "The user earned the reward.");
					int rewardAmount = rewardItem.getAmount();
					String rewardType = rewardItem.getType();
					// Runs only when the ad reports a reward. The new flag is saved at once, and
					// the rebuilt strip then shows up to 20 thumbnails with no unlock tile.
					unlockPremium = 1;

                    // Update config file
                    objGlobal.writeToFile(concateConfig());

                    resetPreviewLayout();

					Toast.makeText(MainActivity.this, getString(R.string.text_rewarded), Toast.LENGTH_SHORT).show();
				}
			});
			mRewardedAd = null;
		} else {
			Toast.makeText(this, getString(R.string.text_retry_rewarded), Toast.LENGTH_SHORT).show();
			RewardedAd.load(this, getString(R.string.strRewardedAd), new AdRequest.Builder().build(), mRewardedAdLoadCallback);
			Log.d(TAG, "The rewarded ad wasn't ready yet.");
		}
	}

	// Interstitial ad.
    private void loadInterstitialAd() {
		// One interstitial is held at a time. Once it is shown, the reference is cleared and the
		// next load starts. A failed load leaves the field null and does not retry here, so no ad
		// is offered until another load succeeds.
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(MainActivity.this, getString(R.string.strInterstitialAd),
				adRequest, new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						// The mInterstitialAd reference will be null until
						// an ad is loaded.
						mInterstitialAd = interstitialAd;
						Log.d(TAG, "Interstitial Ad was loaded.");

						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								mInterstitialAd = null;
                                loadInterstitialAd();
							}
						});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Handle the error
						Log.d(TAG, loadAdError.getMessage());
						mInterstitialAd = null;
					}
				});
	}
}
