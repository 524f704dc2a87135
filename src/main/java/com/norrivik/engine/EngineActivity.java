/*
 * Main game Activity that hosts the engine's GL surface view and forwards each lifecycle event to
 * the payment, report and push subsystems and to the expansions manager. It also exposes static
 * entry points that native engine code calls through getInstance(): support mail, URLs, promo-code
 * checks, achievements and leaderboards, and cloud-save backup and restore. The static instance is
 * set at the start of onCreate, so these helpers assume an activity has been created.
 * Engine-facing work is queued to the GL thread with runOnGLThread, and view or dialog work goes
 * to the UI thread or mHandler. On destroy the database modification time is compared with the
 * last backup time, and if it is newer runBackup(String) either pushes a Whispersync blob or
 * notifies the Android BackupManager.
 */
package com.norrivik.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.alderen.OfferwallImpl;
import cn.alderen.image.Util;
import cn.alderen.mmbilling.CMGameBillingDelegator;
import cn.alderen.wx.AlderenWechat;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.whispersync.RevertBlobCallback;
import com.amazon.ags.api.whispersync.SynchronizeBlobCallback;
import com.amazon.ags.api.whispersync.SynchronizeBlobProgressRequest;
import com.amazon.ags.api.whispersync.WhisperSyncClient;
import com.norrivik.engine.amazon.AmazonGamesCallbackImpl;
import com.norrivik.engine.amazon.WhispersyncBlobCallback;
import com.norrivik.engine.mopub.MoPubInterstitialAdapter;
import com.norrivik.engine.pushwoosh.PushWooshAdapter;
import com.norrivik.engine.report.ReportSystem;
import com.norrivik.engine.verifierAppVersion.VerifierAppVersion;
import com.norrivik.expansions.ActivityState;
import com.norrivik.expansions.ExpansionsManager;
import com.norrivik.facebook.NativeDelegate;
import com.norrivik.payment.openiab.OpenIABPaymentSystem;
import com.umeng.analytics.game.UMGameAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("DefaultLocale")
public class EngineActivity extends Activity {

	/**
	 * Assigned in init(); until then runOnGLThread silently drops every runnable, so init() must
	 * run before anything is queued to the engine.
	 */
	EngineGLSurfaceView mGLSurfaceView;

	/**
	 * Two-letter language code of the current locale, except that Chinese in country CN is stored
	 * as "zh-hans".
	 */
	private String mLanguage;

	/**
	 * When an activity started with this request code returns RESULT_OK, onActivityResult reloads
	 * the profile. Results with this code are the only ones not forwarded to the expansions
	 * manager.
	 */
	public static final int msSharedPrefClientRequestCode = 3847;
	/**
	 * Request code for the mail chooser; onActivityResult turns its result into the code reported
	 * to the native mail delegate.
	 */
	private static final int SEND_EMAIL = 101;
	protected String mFacebookUserId;

	/**
	 * Set in onCreate from the debug or release string resource. A null or empty value makes
	 * postPromocodeRequest return null without sending anything.
	 */
	protected static String mPromoCodeUrl;

	/**
	 * True when the game-circle or Whispersync resource flag is "1". It selects Whispersync over
	 * BackupManager in runBackup and is required before getBackupName asks native code for a name.
	 */
	private boolean agcEnabled;
	private static final int RC_UNUSED = 5001;

	private AmazonGames agsGameClient;
	AmazonGamesCallback agsGameCallback = new AmazonGamesCallbackImpl();

	/**
	 * One callback instance is shared by every blob sync request built in runBackup(String).
	 */
	protected static SynchronizeBlobCallback mWhispersyncBlobCallback = new WhispersyncBlobCallback();

	/**
	 * Guarded by its own monitor. The fire methods copy it under that lock, so listeners may add
	 * or remove themselves while being notified.
	 */
	private final List<ActivityTickListener> listeners = new ArrayList<ActivityTickListener>();
	
	private MoPubInterstitialAdapter mVideoAdInterstitial = null;
	
	private PushWooshAdapter mPushAdapter = null;
	/**
	 * Milliseconds since the epoch of the last backup attempt, or -1 when none was ever stored;
	 * compared with the database modification time in runBackup().
	 */
	private long mLastBackupTime;
	/**
	 * Created while the activity is constructed, so it posts to the main thread; used for dialogs
	 * and for expansion state changes.
	 */
	final Handler mHandler = new Handler();
	private OpenIABPaymentSystem mPaymentSystem = null;
	private ReportSystem mReportSystem = null;
	private VerifierAppVersion mVerifierAppVersion = null;
	/**
	 * Id reported back with the mail result. It is the id passed to sendEmail, or the value of a
	 * Type tag in the mail XML when one is present.
	 */
	private int mailId = -1;

	public static final String TRANSATIONS = "transations";
	public static final String DATABASE = "database";
	public static final String FILES = "files";

	private static final String PREF_BACKUP_TIME = "BackupTime";
	private static final String PREF_BACKUP_NAME = "BackupName";
	/**
	 * Description of the last backup sent. runBackup(String) skips a new backup whose name equals
	 * this one while it is non-empty.
	 */
	private String mLastBackupName;

	/**
	 * Stays null unless a resource flag enables a feature. Leaderboards are added only when the
	 * game-circle flag is on, and Whispersync when its own flag is on.
	 */
	private EnumSet<AmazonGamesFeature> 		agsGameFeatures   = null;

	/**
	 * Most recently created activity. It is set at the start of onCreate and is not cleared
	 * anywhere in this class.
	 */
	private static EngineActivity instance;

	/**
	 * Adding the same listener twice has no effect, because of the contains check.
	 */
	public void addTickListener(ActivityTickListener listener) {
		try {
			synchronized (listeners) {
				if (!listeners.contains(listener))
					listeners.add(listener);
			}
		} catch (Exception exc) {
			Error.processException("addListener", exc);
		}

	}

	public void removeTickListener(ActivityTickListener listener) {
		try {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		} catch (Exception exc) {
			Error.processException("removeListener", exc);
		}
	}

	/**
	 * Static so the engine can call it without holding a reference; it does nothing before the
	 * first onCreate.
	 */
	static void fireBeginTick() {
		if (instance != null)
			try {
				List<ActivityTickListener> lst;
				synchronized (instance.listeners) {
					lst = new ArrayList<ActivityTickListener>(instance.listeners);
				}
				// Listeners run outside the lock on a snapshot. The catch is outside the loop, so
				// an exception from one listener skips the listeners after it for this tick.
				for (ActivityTickListener l : lst) {
					l.onBeginTick();
				}
			} catch (Exception exc) {
				Error.processException("fireBeginTick", exc);
			}
	}

	static void fireEndTick() {
		if (instance != null)
			try {
				List<ActivityTickListener> lst;
				synchronized (instance.listeners) {
					lst = new ArrayList<ActivityTickListener>(instance.listeners);
				}
				for (ActivityTickListener l : lst) {
					l.onEndTick();
				}
			} catch (Exception exc) {
				Error.processException("fireEndTick", exc);
			}

	}

	/**
	 * Builds "versionName.versionCode", for example "1.2" and 15 give "1.2.15". It returns an
	 * empty string if the package lookup fails.
	 */
	private String getSoftwareVersion() {

		String s = "";
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			s = packageInfo.versionName + "." + packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("engine", "Package name not found", e);
		}
		return s;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is installed so the push adapter can read it, then replaced with an empty one
		// so a later getIntent() does not process the same push payload again.
		setIntent(intent);
		mPushAdapter.checkMessage(intent);
		setIntent(new Intent()); // the intent is consumed
	}

	/**
	 * Writes to this activity's private preferences file with commit(), which blocks until the
	 * value is written.
	 */
	private void savePreference(String key, long value) {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putLong(key, value);
		ed.commit();
	}

	/**
	 * String variant of the same synchronous write, used for the backup name.
	 */
	private void savePreference(String key, String value) {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString(key, value);
		ed.commit();
	}

	/**
	 * Returns true without starting anything, so the search key opens no search UI.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}

	/**
	 * The order matters: instance first so getInstance() works for the calls below, then
	 * analytics, reminder, push and backup state, then game services, then init() builds the views
	 * before anything is queued to the GL thread. Any exception in the outer try skips the
	 * remaining steps.
	 */
	protected void onCreate(Bundle savedInstanceState) {


		Log.v("engine", "onCreate() " + getIntent() + getIntent().getExtras());

		super.onCreate(savedInstanceState);

		// Must come before the getInstance() calls below, which would otherwise return null.
		instance = this;

		try{
			UMGameAgent.setDebugMode(true);
			UMGameAgent.init(getInstance());
			onCreateReminder();

			String moPubVideoAdUnitId = null;
			if(moPubVideoAdUnitId == null || moPubVideoAdUnitId.length() == 0){
				Log.e("engine", "MoPub ad unit id is null or empty");
			}
			else if(mVideoAdInterstitial == null) {
				mVideoAdInterstitial = new MoPubInterstitialAdapter(this, moPubVideoAdUnitId);
				mVideoAdInterstitial.loadMoPubAsync();
			}

			if (mPushAdapter == null) {
				mPushAdapter = new PushWooshAdapter(this);
			}

			mPushAdapter.onCreate();

			// Backup state is restored here so that a later runBackup() compares against the
			// persisted values; defaults are -1 and "".
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			mLastBackupTime = preferences.getLong(PREF_BACKUP_TIME, -1);
			mLastBackupName = preferences.getString(PREF_BACKUP_NAME, "");

			// Logs the Base64 SHA digest of each signing certificate of this package, one log line
			// per signature.
			Signature[] sigs = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			for(Signature sig : sigs) {
				Log.d("MyApp", "Signature hashcode : " + sig.toCharsString());
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(sig.toByteArray());
				android.util.Log.d("engine", "Signature hashcode : " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}

			// The screen stays on by default; enableSleep(true) clears this flag later.
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			mLanguage = conf.locale.getLanguage();
			Log.d("engine", "Language:" + mLanguage +"  " + conf.locale.getISO3Language());

			Log.d("engine", "Country:" + conf.locale.getISO3Country() +"  " + conf.locale.getCountry());

			// Only Chinese combined with country CN maps to "zh-hans"; for example zh_TW keeps
			// "zh".
			if (mLanguage.equalsIgnoreCase("zh") && conf.locale.getCountry().equalsIgnoreCase("cn"))
				mLanguage = "zh-hans";

			if (mReportSystem == null) {
				mReportSystem = new ReportSystem(this);
			}
			mReportSystem.onCreate(this);

			DatabaseHelper dbh = DatabaseHelper.getHelper(this);
			List<String> filesList = dbh.getFilesList(false);
			for (String fn:filesList){
				Log.d("onCreate", fn);
			}
			Log.d("onCreate", "filesList size: " + filesList.size());
			// A user counts as new when the database lists no files.
			final boolean isNewUser = filesList.size() == 0;

			if (Log.isDebug) {
				mPromoCodeUrl = getString(R.string.promo_code_debug_url);
			}
			else {
				mPromoCodeUrl = getString(R.string.promo_code_url);
			}

			if (mPaymentSystem == null) {
				mPaymentSystem = new OpenIABPaymentSystem(this);
			}
			mPaymentSystem.onCreate();

			// These results are discarded. If either resource is missing, getString throws and the
			// outer catch skips the rest of onCreate.
			res.getString(R.string.tapjoy_app_id);
			res.getString(R.string.tapjoy_secret_key);

			// Inner try so that a failure while setting up game services does not abort the rest
			// of onCreate.
			try {

				String egc = res.getString(R.string.amazon_game_circle_enabled);
				// Only the exact value "1" enables the feature; any other value leaves agcEnabled
				// false.
				agcEnabled = egc.equals("1");
				if (agcEnabled) {
					agsGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements);

					egc = res.getString(R.string.amazon_game_circle_leaderbords_enabled);
					if (egc.equals("1"))
						agsGameFeatures.add(AmazonGamesFeature.Leaderboards);
				}
				// The Whispersync flag alone also turns agcEnabled on. When the game-circle flag
				// was off, the feature set then holds only Whispersync.
				egc = res.getString(R.string.amazon_whispersync_enabled);
				if (egc.equals("1")) {
					agcEnabled = true;
					if (agsGameFeatures == null)
						agsGameFeatures = EnumSet.of(AmazonGamesFeature.Whispersync);
					else
						agsGameFeatures.add(AmazonGamesFeature.Whispersync);
				}


				if (agcEnabled) {

					// The awards config loaded next maps engine achievement and leaderboard ids to
					// the service ids used by the update and show helpers.
					agsGameClient = AmazonGamesClient.initialize(this.getApplication(), agsGameCallback, agsGameFeatures);

					InputStream fis = res.openRawResource(R.raw.awards);
					AwardsHelper.getHelper().loadConfig(fis);
				}

			} catch (Exception e) {
				Error.processException("enableGameCircle", e);
			}

			onCreateMobileAppTracking(isNewUser);

			Log.d("EngineActivity", "isNewUser = " + isNewUser +
					" EngineApp.isGoogleFullVersion() = " + EngineApp.isGoogleFullVersion() +
					" EngineApp.checkInstalledToyDefense2Xmas() = " + EngineApp.checkInstalledToyDefense2Xmas());

			// Builds the view hierarchy and sets mGLSurfaceView; the auto-login below depends on
			// it, because runOnGLThread drops work while the view is null.
			init();
			fireActivityStateChange(ActivityState.CREATE);

			CMGameBillingDelegator.getInstance().init(mPaymentSystem);

			AlderenWechat.initWechat(getInstance());

			Log.e("engine", "onCreate() - done");

			// When a stored access token is still valid, a login is queued to the GL thread.
			if(AccessTokenKeeper.readAccessToken(getInstance()).isSessionValid() && getInstance() != null) {
				getInstance().runOnGLThread(new Runnable() {
					public void run() {

						// If OnLogin returns false, a one-shot Timer re-queues this same runnable
						// after 100 ms, so login is retried about every 100 ms until it succeeds.
						// Each retry creates a new Timer, which cancels itself when it fires.
						if (!NativeDelegate.OnLogin(0,0)) {
							// retry the login a bit later
							final Runnable o = this;
							final Timer timer = new Timer("login");
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									timer.cancel();
									EngineActivity.getInstance().runOnGLThread(o);
								}
							}, 100);
						}
					}
				});
			}
		}catch(Exception exc)	{
			Error.processException("onCreate", exc);
		}

		// Outside the try, so the version verifier is still created when onCreate failed partway.
		mVerifierAppVersion = new VerifierAppVersion(getInstance());


	}

	/**
	 * Consumes the reminder id left by a notification. "r1" triggers the no-argument callback, and
	 * any other non-empty id is passed through. The id is then cleared so a later onCreate does
	 * not report it again.
	 */
	private void onCreateReminder() {
		String reminderId = EngineApp.getApp().getReminderId();
		if (!reminderId.isEmpty()) {
			if (reminderId.equals("r1") )

			{
				Log.d("EngineActivity.onCreate", "Reminder Id = '" + reminderId + "'");
				NativeEngineCallbacks.returnInGameFromNotification();
			}
			else {
				Log.d("EngineActivity.onCreate", "Reminder Id = '" + reminderId + "'");
				NativeEngineCallbacks.returnInGameFromNotification(reminderId);
			}
			EngineApp.getApp().setReminderId("");
		}
	}


	private void onCreateMobileAppTracking(boolean _isNewUser) {
	}


	/**
	 * Inflates the game layout to find the root, edit text and GL view, and wires the renderer and
	 * edit text into the view. It also builds a wait overlay that stays detached until
	 * showWaitScreen(true) adds it.
	 */
	public void init() {
		setContentView(R.layout.game);

		mFramelayout = (RelativeLayout) findViewById(R.id.game_root_layout);
		EngineEditText edittext = (EngineEditText) findViewById(R.id.engineEditText);

		mGLSurfaceView = (EngineGLSurfaceView) findViewById(R.id.engine_game_view);

		mRenderer = new Renderer();
		mGLSurfaceView.setEngineRenderer(mRenderer);
		mGLSurfaceView.setCocos2dxEditText(edittext);

		ViewGroup.LayoutParams progress_framelayout_params =
				new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mProgressFramelayout = new RelativeLayout(EngineActivity.this);
		mProgressFramelayout.setLayoutParams(progress_framelayout_params);
		// Alpha 127 of 255 gives a black overlay at about 50% opacity over the game.
		mProgressFramelayout.setBackgroundColor(Color.argb(127, 0, 0, 0));
		RelativeLayout.LayoutParams progress_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progress_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ProgressBar pb = new ProgressBar(EngineActivity.this);
		pb.setLayoutParams(progress_layout_params);
		mProgressFramelayout.addView(pb);

		setContentView(mFramelayout);
	}

	public EngineGLSurfaceView onCreateView() {
		return new EngineGLSurfaceView(this);

	}

	private RelativeLayout mFramelayout;
	private RelativeLayout mProgressFramelayout;
	private Renderer mRenderer;

	/**
	 * super runs first, then payment and report teardown, then a backup attempt, then the
	 * expansions DESTROY event. A failure in an earlier step skips the later ones through the
	 * shared catch.
	 */
	@Override
	protected void onDestroy() {

		try {
			Log.v("engine", "onDestroy()");

			super.onDestroy();

			mPaymentSystem.onDestroy();
			mReportSystem.onDestroy(this);

			// Sends a backup only if the database changed after the last backup time.
			runBackup();

			fireActivityStateChange(ActivityState.DESTROY);


			Log.v("engine", "onDestroy() - done");
		} catch (Exception exc) {
			Error.processException("onDestroy", exc);
		}
	}

	/**
	 * Expansions get the PAUSE event before the GL view pauses its render thread.
	 */
	@Override
	protected void onPause() {

		try {
			Log.d("engine", "EngineActivity  onPause");
			super.onPause();

			fireActivityStateChange(ActivityState.PAUSE);

			mGLSurfaceView.onPause();

			mPaymentSystem.onPause();
			mReportSystem.onPause(this);
			mPushAdapter.onPause();

			Log.d("engine", "EngineActivity  onPause - done");
		} catch (Exception exc) {
			Error.processException("onPause", exc);
		}
	}

	/**
	 * Returns null unless agcEnabled is true, in which case native code supplies the name.
	 */
	private String getBackupName() {
		String backupName = null;

		if (agcEnabled) {
			backupName = NativeEngineCallbacks.getGameBackupName();
		}

		return backupName;
	}

	/**
	 * Example: with mLastBackupTime -1, any recorded modification time of 0 or more triggers a
	 * backup. The time is set to now before the push, and it is persisted only if
	 * runBackup(String) goes on to send.
	 */
	private void runBackup() {
		try {
			DatabaseHelper dbh = DatabaseHelper.getHelper(this);

			long modTime = dbh.getDbModificationTime();
			if (modTime > mLastBackupTime) {

				mLastBackupTime = new Date().getTime();

				String backupName = getBackupName();
				runBackup(backupName);
			}
		} catch (Exception e) {
			Error.processException(e);
		}
	}

	/**
	 * Skips the backup only when the previous name is non-empty and equal to the new one. On the
	 * BackupManager path the name is null, so after the first run the stored name is null and
	 * every later call sends again.
	 */
	public static void runBackup(String backupName) {
		try {
			EngineActivity me = EngineActivity.getInstance();
			DatabaseHelper dbh = DatabaseHelper.getHelper(me);
			if (me.mLastBackupName == null || me.mLastBackupName.length() == 0 || !me.mLastBackupName.equals(backupName)) {
				Log.d("engine", String.format("Backup: %s, prev:%s", backupName, me.mLastBackupName));

				if (me.agcEnabled) {
					// The whole database is serialized into one blob, described by the backup
					// name, and handed to the Whispersync client.
					SynchronizeBlobProgressRequest syncBlobRequest = new SynchronizeBlobProgressRequest(mWhispersyncBlobCallback);
					byte[] data = DbBackup.backupAll(dbh);
					syncBlobRequest.setData(data);
					syncBlobRequest.setDescription(backupName);
					WhisperSyncClient whisperSync = AmazonGamesClient.getInstance().getWhisperSyncClient();
					whisperSync.synchronizeProgress(syncBlobRequest);
				} else {
					// Without game services, the Android backup manager is asked to schedule this
					// app's backup agent.
					BackupManager bm = new BackupManager(me);
					bm.dataChanged();
				}

				// Both values are saved once the request has been queued; success is not awaited.
				me.mLastBackupName = backupName;
				me.savePreference(PREF_BACKUP_TIME, me.mLastBackupTime);
				me.savePreference(PREF_BACKUP_NAME, me.mLastBackupName);
			}
		} catch (Exception e) {
			Error.processException(e);
		}
	}

	/**
	 * Queues onto the GL render thread. The runnable is dropped when the view is not yet created
	 * or the runnable is null.
	 */
	public void runOnGLThread(Runnable runnable) {
		if (mGLSurfaceView != null && runnable != null) {
			mGLSurfaceView.queueEvent(runnable);
		}
	}

	/**
	 * Mirrors onPause: expansions get RESUME before the GL view resumes rendering.
	 */
	@Override
	protected void onResume() {

		try {
			Log.d("engine", "EngineActivity  onResume");
			super.onResume();

			fireActivityStateChange(ActivityState.RESUME);

			mGLSurfaceView.onResume();

			mPaymentSystem.onResume();
			mReportSystem.onResume(this);
			mPushAdapter.onResume();

			Log.d("engine", "EngineActivity  onResume - done");
		} catch (Exception exc) {
			Error.processException("onResume", exc);
		}
	}

	@Override
	protected void onStart() {
		try {
			Log.d("engine", "EngineActivity  onStart");

			super.onStart();

			// Deletes the temp directory that sendEmail fills with support attachments, removing
			// its files first because File.delete only removes empty directories. Only one level
			// is cleared.
			try {
				String strFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp/" + getPackageName();
				File f = new File(strFile);

				File[] listFiles = f.listFiles();
				if (listFiles != null) {
					for (File fl : listFiles) {
						fl.delete();
					}
				}

				f.delete();
			} catch (Exception e) {
				Error.processException(e);
			}

			// Reached even when the temp cleanup fails, because of the inner try above.
			fireActivityStateChange(ActivityState.START);

			mPaymentSystem.onStart();
			mReportSystem.onStart(this);

			Log.d("engine", "EngineActivity  onStart - done");
		} catch (Exception exc) {
			Error.processException("onStart", exc);
		}
	}

	@Override
	protected void onStop() {
		try {
			Log.d("engine", "EngineActivity  onStop");
			super.onStop();

			fireActivityStateChange(ActivityState.STOP);

			mPaymentSystem.onStop();
			mReportSystem.onStop(this);

			Log.d("engine", "EngineActivity  onStop - done");

		} catch (Exception exc) {
			Error.processException("onStop", exc);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Each result goes to the social SSO handler when one is set and to the payment system. A mail
	 * result is also reported to native code. Every request code except
	 * msSharedPrefClientRequestCode is then forwarded to the expansions manager.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (WeiboOperations.mSsoHandler != null) {
				WeiboOperations.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);//授权回调
			}

			mPaymentSystem.onActivityResult(this, requestCode, resultCode, data);

			// Mail results map RESULT_OK to 2 and anything else to 0, and are delivered on the GL
			// thread together with mailId.
			if (requestCode == SEND_EMAIL) {
				Log.d("engine", "mail closed = " + resultCode);
				runOnGLThread( new Runnable()
				{

					public void run() {
						com.norrivik.mail.NativeDelegate.OnMailSended(resultCode == RESULT_OK ? 2 : 0, mailId);
					}
				});
			}
			// A RESULT_OK for this code reloads the profile; a result with this code is never
			// forwarded to the expansions manager.
			if (requestCode == msSharedPrefClientRequestCode) {
				if (resultCode == RESULT_OK) {
					reloadProfile();
				}
			}
			else {
				fireActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception exc) {
			Error.processException(String.format("onActivityResult(%d,%d)", requestCode, resultCode), exc);
		}
	}


	/**
	 * Routes results, including mail results, to the expansions manager; failures are only
	 * reported.
	 */
	private void fireActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			ExpansionsManager.getInstance(this).fireActivityResult(this, requestCode, resultCode, data);
		} catch (Exception exc) {
			Error.processException("fireActivityStateChange", exc);
		}
	}

	public void earnedTapPoints(int amount) {
	}

	public static void tapjoyShowOfferPage() {
	}

	private static boolean mIsTapjoyRefreshEarnedCurrencyRequestRunning = false;

	public synchronized static void tapjoyRefreshEarnedCurrency() {

		if (mIsTapjoyRefreshEarnedCurrencyRequestRunning == false) {
			mIsTapjoyRefreshEarnedCurrencyRequestRunning = true;

		}
	}

	public void setFBUserId(String id) {
		mFacebookUserId = id;

	}

	public String getFBUserId() {

		return mFacebookUserId;
	}

	/**
	 * Reads the language stored by onCreate, such as "zh-hans".
	 */
	public static String getCurrentLanguage() {
		return getInstance().mLanguage;
	}

	/**
	 * Looks up an XML resource by name; an unknown name gives id 0 and nothing is sent. Address,
	 * Subject, Body and Type tags fill the mail fields, and Type overrides id. A parse failure
	 * still sends the mail with whatever fields were read.
	 */
	public static void sendEmail(String xmlName, int id) {

		try {
			EngineActivity me = EngineActivity.getInstance();
			Resources resources = me.getApplicationContext().getResources();
			String packageName = me.getPackageName();
			int xmlId = resources.getIdentifier(xmlName, "xml", packageName);
			Log.d("engine", String.format(" Try to send %s(%d) %d", xmlName, id, xmlId));
			if (xmlId != 0) {
				String address = "";
				String subject = "";
				String body = "";

				try {
					XmlResourceParser p = resources.getXml(xmlId);

					try {

						p.next();
						p.next();
						for (int et = p.next(); et != XmlResourceParser.END_DOCUMENT; et = p.next()) {
							if (et == XmlResourceParser.START_TAG) {
								String s = p.getName();
								if (s.equals("Address")) {
									address = p.nextText();
								} else if (s.equals("Subject")) {
									subject = p.nextText();
								} else if (s.equals("Body")) {
									body = p.nextText();
								} else if (s.equals("Type")) {
									id = Integer.parseInt(p.nextText());
								}
							}
						}
					} catch (XmlPullParserException ex) {
						Error.processException("sendEmail", ex);
					}
				} catch (Exception e) {
					Error.processException("sendEmail", e);
					return;
				}

				// Builds "appId version (deviceId)", which replaces %s in the subject. For example
				// "Support %s" becomes "Support 123 1.2.15 (abc)".
				StringBuilder sb = new StringBuilder();
				sb.append(EngineApp.getAppId()).append(' ').append(me.getSoftwareVersion()).append(" (").append(EngineApp
				        .getDeviceId_2()).append(')');

				if (subject.contains("%s")) {
					subject = String.format(subject, sb.toString());
				}

				// A missing subject or body is only logged; the mail is still sent.
				if (subject.isEmpty() || body.isEmpty()) {
					Log.e("engine", "Error parsing mail xml");
				}
				me.mailId = id;
				String attachment = null;
				// Only the "support" mail gets an attachment. It is a temp file with an .md5
				// suffix under the external temp directory that onStart later deletes.
				if (xmlName.equals("support")) {
					String strFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp/" + packageName;
					DataOutputStream out = null;
					try {

						File file = new File(strFile);
						if (!file.exists()) {
							file.mkdirs();
						}

						File ti = File.createTempFile(packageName, ".md5", file);

						attachment = ti.getAbsolutePath();

						FileOutputStream fos = new FileOutputStream(ti);
						out = new DataOutputStream(fos);

						Configuration configuration = resources.getConfiguration();
						// The builder is reused for the device report once the subject has been
						// formatted.
						sb.delete(0,sb.length());

						sb.append("CONFIGURATION:");
						sb.append( configuration.toString());

						DisplayMetrics dm = resources.getDisplayMetrics();
						// The four named buckets get a label; any other density is written as a
						// number, for example 480 gives "DENSITY_480".
						if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
							sb.append("\nDENSITY_HIGH\n");
						}
						else  if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
							sb.append("\nDENSITY_LOW\n");
						}
						else  if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
							sb.append("\nDENSITY_MEDIUM\n");
						}
						else  if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
							sb.append("\nDENSITY_XHIGH\n");
						}
						else {
							sb.append("\nDENSITY_" + dm.densityDpi + "\n");
						}
						// The size bits are masked out of screenLayout before each comparison with
						// a size bucket.
						if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
							sb.append("Large screen\n");
						}
						else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
							sb.append("xLarge screen\n");
						}
						else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
							sb.append("Normal screen\n");
						}
						else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
							sb.append("Small screen\n");
						}
						else {
							sb.append("Unknown screen\n");
						}

						// The attachment holds three length-prefixed blocks in a fixed order:
						// device report, file backup, transaction backup. Each block is passed
						// through Cipher.encryptWeak.
						byte[] buf = Cipher.encryptWeak(sb.toString().getBytes());
						backupBytes(out,buf);

						DatabaseHelper dbh = DatabaseHelper.getHelper(me);
						buf = null;
						try {
							// A failure here is ignored and buf stays null.
							buf = BackupAgent.backupFiles(null,dbh);
						}
						catch (Exception exc) {
						}
						buf = Cipher.encryptWeak(buf);
						backupBytes(out,buf);

						buf = null;
						try {
							buf = BackupAgent.backupTransactions(null,dbh);
						}
						catch (Exception exc) {
						}
						buf = Cipher.encryptWeak(buf);
						backupBytes(out,buf);

						// The stream is closed only on success; the error path closes it quietly.
						// The attachment path is already set in both cases.
						out.close();

					}
					catch (Exception e) {
						Error.processException(e);
						Util.closeQuietly(out);
					}
				}

				// Sent even without an attachment, and also when the subject or body is empty.
				sendEmail(address, subject, body, attachment);

			}
		} catch (Exception exc) {
			Error.processException("sendEmail", exc);
		}
	}

	/**
	 * Writes a 4-byte big-endian length followed by the bytes. Null is written as length 0, the
	 * same as an empty array.
	 */
	private static void backupBytes(DataOutputStream out, byte[] data ) throws IOException
	{
		if (data != null) {
			out.writeInt(data.length);
			out.write(data);
		}
		else {
			out.writeInt(0);
		}
	}

	/**
	 * The rfc822 type limits the chooser to mail apps, and the body is converted from HTML. The
	 * result returns to onActivityResult under SEND_EMAIL. With no mail app installed, a toast is
	 * shown instead.
	 */
	public static void sendEmail(String to, String subject, String body, String attachmentFile) {
		try {
			EngineActivity me = EngineActivity.getInstance();
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			if (attachmentFile != null) {
				i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachmentFile));
			}

			try {
				me.startActivityForResult(Intent.createChooser(i, "Send mail..."), SEND_EMAIL);

			} catch (ActivityNotFoundException ex) {
				Toast.makeText(me, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception exc) {
			Error.processException("sendEmail", exc);
		}
	}

	/**
	 * Called to retrieve per-instance state from an activity before being
	 * killed so that the state can be restored in onCreate(Bundle) or
	 * onRestoreInstanceState(Bundle) (the Bundle populated by this method will
	 * be passed to both).
	 * */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception exc) {
			Error.processException("onSaveInstanceState", exc);
		}
	}

	/**
	 * Passes mHandler so expansions can post work to the main thread.
	 */
	private void fireActivityStateChange(ActivityState state) {
		try {
			ExpansionsManager.getInstance(this).fireActivityStateChange(state, this, mHandler);
		} catch (Exception exc) {
			Error.processException("fireActivityStateChange", exc);
		}
	}

	/**
	 * Returns null before the first onCreate, and only logs in that case.
	 */
	public static EngineActivity getInstance() {
		if (instance == null)
			Log.d("e", "e");
		return instance;
	}

	/**
	 * Shows the billing SDK's exit confirmation on the UI thread. On confirm it finishes the
	 * activity, calls onStop, runs finalization and ends the process with System.exit(0). Cancel
	 * does nothing.
	 */
	public static void exit() {

		EngineActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {

				GameInterface.exit(EngineActivity.getInstance(), new GameInterface.GameExitCallback() {
					@Override
					public void onConfirmExit() {

						try {
							EngineActivity instance = EngineActivity.getInstance();
							instance.finish();
							instance.onStop();
							System.runFinalization();
							System.exit(0);
						}
						catch (Exception exc) {
							Error.processException("exit()", exc);
						}
					}

					@Override
					public void onCancelExit() {
					}
				});

			}

		});
	}

	public static void openUrl(String url) {

		try {
			if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("market://") )
				url = "http://" + url;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			EngineActivity.getInstance().startActivity(browserIntent);

		} catch (Exception e) {
			Error.processException("openUrl", e);
		}
	}

	/**
	 * Both the OK button and the back-key cancel just dismiss the dialog.
	 */
	public void showMessage(String msg) {

		showMessageEx(msg, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, null, new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posted through mHandler, so it may be called from the GL thread. Nothing is shown once the
	 * activity is finishing, and each button is added only when its listener is non-null.
	 */
	public void showMessageEx(final String msg, final DialogInterface.OnClickListener onOk, final DialogInterface.OnClickListener onNo,
	        final DialogInterface.OnCancelListener onCancel) {
		mHandler.post(new Runnable() {

			public void run() {

				if (!isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(EngineActivity.this);
					builder.setTitle(getString(R.string.app_name)).setMessage(msg);
					if (onOk != null) {
						builder.setPositiveButton(getResources().getString(R.string.OK), onOk);
					}
					if (onNo != null) {
						builder.setNegativeButton(getResources().getString(R.string.cancel), onNo);
					}
					if (onCancel != null) {
						builder.setOnCancelListener(onCancel);
					}

					AlertDialog ad = builder.create();

					ad.show();

				}
			}
		});
	}

	/**
	 * Sockets come from a TLS SSLContext initialised with default key and trust managers. The
	 * truststore given to the constructor is passed only to the superclass.
	 */
	class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext	sslContext	= SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
		        UnrecoverableKeyException {
			super(truststore);

			// system default trust managers
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * Uses HTTP/1.1, UTF-8 and a 3-second connect timeout, with http on port 80 and https on 443
	 * through the factory above. If setup throws, it returns a DefaultHttpClient with default
	 * settings.
	 */
	private HttpClient getNewHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			Error.processException(e);
			return new DefaultHttpClient();
		}
	}

	/**
	 * True only for a non-null, non-empty promo URL.
	 */
	private static boolean canPostPromoCode() {
		return mPromoCodeUrl != null && mPromoCodeUrl.length() > 0;
	}

	/**
	 * Returns the name of the first account whose type is "com.google", ignoring case, or "" when
	 * there is none.
	 */
	final String getUserEmail() {
		AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
		Account[] list = manager.getAccounts();
		String name = "";

		for (Account account : list) {
			if (account.type.equalsIgnoreCase("com.google")) {
				name = account.name;
				break;
			}
		}
		return name;
	}

	protected static String getPromocode() {
		String code = NativeEngineCallbacks.getGamePromocode();

		// A null or empty code from native code is replaced by a fixed default code.
		if (code == null || code.length() <= 0)
			return "0013TDI";
		return code;
	}

	/**
	 * Posts promo_code, email, app_id and, when non-empty, purchaseId as a form, and returns the
	 * raw response body. It returns null when no URL is set, when the response has no entity, or
	 * on any exception.
	 */
	final String postPromocodeRequest(String paymentId, String gmail, String promocode) {
		try {

			if (mPromoCodeUrl == null || mPromoCodeUrl.length() == 0)
				return (null);

			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, null);
			// This replaces the process-wide default socket factory for every HttpsURLConnection,
			// not only this request.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			HttpClient httpclient = EngineActivity.getInstance().getNewHttpClient();
			HttpPost httppost = new HttpPost(mPromoCodeUrl);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("promo_code", promocode));
				nameValuePairs.add(new BasicNameValuePair("email", gmail));
				nameValuePairs.add(new BasicNameValuePair("app_id", getPackageName()));
				if (paymentId != null && paymentId.length() > 0) {
					nameValuePairs.add(new BasicNameValuePair("purchaseId", paymentId));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				if (response != null) {
					HttpEntity responseEntity = response.getEntity();
					if (responseEntity != null) {
						String s = EntityUtils.toString(responseEntity);
						Log.d("engine", s);

						return (s);
					}
				}

			} catch (ClientProtocolException e) {
				// Both rethrows land in the outer catch, which reports the error and returns null.
				throw e;
			} catch (IOException e) {
				throw e;
			}

		} catch (Exception e) {
			Error.processException(e);
		}

		return null;
	}

	public static void updateGooglePlayAchievement(String itemID, float progress) {

	}

	public static void showGoogleAchievements() {

	}

	/**
	 * Always reports not logged in.
	 */
	public static boolean isLoginedToGooglePlay() {
		return false;
	}

	/**
	 * Does nothing when the game-services client is null. An engine id without a mapping is logged
	 * and dropped. Errors are logged asynchronously with the id, mapped id, count and the ready
	 * state captured when the request was sent.
	 */
	public static void updateAmazonGameCircleProgress(final String id, final float count) {
		EngineActivity me = EngineActivity.getInstance();
		AmazonGames gameClient = me.agsGameClient;

		if (gameClient != null) {
			try {
				AchievementsClient acClient = gameClient.getAchievementsClient();
				final String amazonId = AwardsHelper.getHelper().getAchievementId(id);
				if (amazonId == null) {
					Log.d("amazonGC", "Can't find:" + id);
				} else {
					boolean ready = gameClient.isReady();
					AGResponseHandle<UpdateProgressResponse> rh = acClient.updateProgress(amazonId, count, id);
					rh.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
						public void onComplete(UpdateProgressResponse result) {
							if (result.isError()) {
								String l = id+":"+amazonId+":"+count+":"+ready+":";
								l += result.toString();
								android.util.Log.d("amazonGC", l);
							}
						}
					});
				}

			} catch (Exception e) {
				Error.processException(e);
			}

		}
	}

	/**
	 * Passing null shows the default leaderboard overlay.
	 */
	public static void showAmazonGameCircleLeaderboard() {
		try {
			EngineActivity me = EngineActivity.getInstance();
			AmazonGames gameClient = me.agsGameClient;

			if (gameClient != null) {
				LeaderboardsClient leaderboardsClient = gameClient.getLeaderboardsClient();
				leaderboardsClient.showLeaderboardOverlay(null);
			}
		} catch (Exception e) {
			Error.processException(e);
		}

	}

	/**
	 * Resolves the engine leaderboard id through the awards config, submits the score, and logs
	 * only failed submissions.
	 */
	public static void updateAmazonGameCircleLeaderboard(final String leaderboardId, int score){
		try{
			EngineActivity me = EngineActivity.getInstance();
			AmazonGames gameClient = me.agsGameClient;
			if(gameClient != null){
				final LeaderboardsClient lbClient = gameClient.getLeaderboardsClient();

				if(lbClient != null){
					final String amazonId = AwardsHelper.getHelper().getLeaderboardId(leaderboardId);
					if (amazonId == null) {
						Log.d("amazonGC", "Can't find:" + leaderboardId);
					} else {
						AGResponseHandle<SubmitScoreResponse> rh = lbClient.submitScore(amazonId, score, leaderboardId);
						rh.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
							public void onComplete(SubmitScoreResponse result) {
								if (result.isError()) {
									Log.d("amazonGC", leaderboardId + ":" + amazonId + ":" + result.toString());
								}
							}
						});
					}
				}
			}
		}
		catch(Exception e) {
			Error.processException(e);
		}
	}


	/**
	 * Restores the database from a blob and, on success, reloads the profile on the GL thread.
	 * Returns the restore result.
	 */
	public static boolean restoreAll(byte[] data) {
		Log.d("engine", "restore all");
		DatabaseHelper dbh = DatabaseHelper.getHelper(EngineActivity.getInstance());
		boolean res = DbBackup.restoreAll(dbh, data);
		if (res) {
			EngineActivity.getInstance().reloadProfile();
		}
		return res;
	}
	/**
	 * Resets every achievement id listed in the awards config and logs each response. It checks
	 * agcEnabled rather than whether the client exists.
	 */
	public static void resetAmazonGameCircleProgress() {
		EngineActivity me = EngineActivity.getInstance();
		if (me != null && me.agcEnabled) {
			AchievementsClient achievementsClient = me.agsGameClient.getAchievementsClient();

			for (String id : AwardsHelper.getHelper().getAchievementsIds()) {
				AGResponseHandle<RequestResponse> resetAchievements = achievementsClient.resetAchievement(id);
				resetAchievements.setCallback(new AGResponseCallback<RequestResponse>() {
					public void onComplete(RequestResponse response) {
						Log.d("GC", response.toString());
					}
				});
			}
		}
	}
	/**
	 * Asks the cloud-save client for a revert. Reverted data is restored on the GL thread, and
	 * true is returned before that restore has run. Cancel and failure are ignored.
	 */
	public static void showBackupManager() {
		try {
			AmazonGames gameClient = getInstance().agsGameClient;
			if(gameClient != null) {
				gameClient.getWhisperSyncClient().requestRevert(new RevertBlobCallback() {
					@Override
					public boolean onRevertedGameData(final byte[] data) {
						EngineActivity me = EngineActivity.getInstance();
						me.mGLSurfaceView.queueEvent(new Runnable() {
							@Override
							public void run() {
								restoreAll(data);
							}
						});

						return true;
					}

					@Override
					public void onPlayerCancelled() {

					}

					@Override
					public void onRevertFailure(ErrorCode error) {

					}

				});
			}
		} catch (Exception e) {
			Error.processException(e);
		}
	}

	/**
	 * A null or empty id shows the overlay for all leaderboards; otherwise only the given one.
	 */
	public static void showAmazonGameCircleLeaderboard(String leaderboardId) {
		try {
			AmazonGames gameClient = getInstance().agsGameClient;

			if (gameClient != null) {
				LeaderboardsClient lbClient = gameClient.getLeaderboardsClient();
				if (leaderboardId == null || leaderboardId.length() == 0)
					lbClient.showLeaderboardsOverlay();
				else
					lbClient.showLeaderboardOverlay(leaderboardId);
			}
		} catch (Exception e) {
			Error.processException(e);
		}

	}


	/**
	 * Queued to the GL thread because the renderer's state belongs to that thread.
	 */
	void reloadProfile() {
		runOnGLThread(new Runnable() {
			public void run() {
				mRenderer.reloadProfile();
			}
		});
	}

	public static void showAmazonGameCircleAchievements() {
		try {
			AmazonGames gameClient = getInstance().agsGameClient;

			if (gameClient != null) {
				AchievementsClient lbClient = gameClient.getAchievementsClient();
				lbClient.showAchievementsOverlay();
			}
		} catch (Exception e) {
			Error.processException(e);
		}

	}

	/**
	 * Fired by the engine at the start and end of each tick through fireBeginTick and fireEndTick.
	 */
	public interface ActivityTickListener {
		public void onBeginTick();

		public void onEndTick();
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Shows the wait overlay and checks the code on a background thread. The result is 0 when "rs"
	 * is 1 or "errorCode" is 3, 1 for any other reply or no reply, and 2 on any exception,
	 * including a missing "rs" key. For example {"rs":0,"errorCode":3} gives 0 and
	 * {"rs":0,"errorCode":5} gives 1.
	 */
	public static void checkPromocode(final String code) {
		final EngineActivity ea = EngineActivity.getInstance();
		if(ea != null) {
			ea.showWaitScreen(true);

			Thread t = new Thread(new Runnable() {

				public void run() {
					int errCode = 0; // 0 success, 1 rejected, 2 error

					try {
						errCode = 1;
						try {
							String gmail = ea.getUserEmail();
							String res = ea.postPromocodeRequest(null, gmail, code);
							if (res != null) {
								Log.d("checkPromocode", res);
								JSONObject jo = new JSONObject(res);
								if (jo.getInt("rs") == 1)
									errCode = 0;
								else if (jo.getInt("errorCode") == 3)
									errCode = 0;
							}
						} catch (Exception e) {
							errCode = 2;
							Error.processException(e);
						}

					} finally {
						// Hides the overlay on every path before the result is sent to the GL
						// thread.
						ea.showWaitScreen(false);
					}
					final int v = errCode;
					ea.runOnGLThread(new Runnable() {
						public void run() {
							try {
								NativeEngineCallbacks.promocodeChecked(v);
							} catch (Exception e) {
								Error.processException(e);
							}
						}
					});

				}
			});
			t.setName("postPromo");
			t.start();
		}
	}

	/**
	 * Runs on the UI thread. Showing adds the overlay and disables the GL view; hiding reverses
	 * both. Calls must alternate, because adding a view that already has a parent throws, and that
	 * exception is only reported.
	 */
	protected void showWaitScreen( final boolean show) {

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (show) {
						mFramelayout.addView(mProgressFramelayout);
						mGLSurfaceView.setEnabled(false);
					} else {
						mFramelayout.removeView(mProgressFramelayout);
						mGLSurfaceView.setEnabled(true);
					}
				} catch (Exception e) {
					Error.processException(e);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * enable=true clears keep-screen-on so the device may sleep; false sets it again. The flag is
	 * changed on the UI thread.
	 */
	static public void enableSleep(boolean enable) {
		if (EngineActivity.getInstance() != null) {
			final Window window = EngineActivity.getInstance().getWindow();
			if (window != null) {

				EngineActivity.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						if (enable)
							window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						else
							window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
		}
	}

	public static void showBanner() {
	}

	public static void hideBanner() {
	}

	public ReportSystem getReportSystem() {
		return mReportSystem;
	}

	/**
	 * Static bridges for native code: each passes the current activity to the SDK call.
	 */
	public static void alderenShowToast(String message) {
		OfferwallImpl.showToast(EngineActivity.getInstance(),message);
	}

	public static void alderenInitWechat() {
		AlderenWechat.initWechat(EngineActivity.getInstance());
	}

	public static void alderenWechatSimpleMessage(String message) {
		AlderenWechat.wechatSimpleMessage(EngineActivity.getInstance(),message);
	}

	/**
	 * Sends the message string as an analytics event id.
	 */
	public static void alderenDataAnalysis(String message) {
		UMGameAgent.onEvent(getInstance(),message);
	}

	/**
	 * Logs the billing SDK's music setting, then returns it.
	 */
	public static boolean alderenIsMusicEnabled() {
		Log.e("GameInterface.isMusicEnabled()","" + GameInterface.isMusicEnabled());
		return GameInterface.isMusicEnabled();
	}

}
