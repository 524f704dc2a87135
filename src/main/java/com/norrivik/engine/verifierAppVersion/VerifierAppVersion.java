/*
 * Compares the installed version code of an app with the version listed on the app market, keyed
 * by game name. The constructor builds two-way maps between game names and package names from a
 * string array resource. getAppCurrentVersion reads the installed version through PackageManager.
 * getAppVersionFromMarketAsync queries the market on a new thread and passes the game name, the
 * market version and the installed version to the native eventAppVersion. The market request needs
 * a device id, read from the gservices content provider.
 */
package com.norrivik.engine.verifierAppVersion;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifierAppVersion {
	
	private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
	private static final String ID_KEY = "android_id";
	
	private EngineActivity mEngineActivity = null;
	/**
	 * Both maps are filled together in the constructor and only read afterwards, the background
	 * thread included.
	 */
	Map<String, String> m_game_name_to_package_name = new HashMap<String, String>();
	Map<String, String> m_package_name_to_game_name = new HashMap<String, String>();
	
	public VerifierAppVersion(EngineActivity mEngineActivity) {
		this.mEngineActivity = mEngineActivity;
		if (this.mEngineActivity==null) {
			Log.e("VerifierAppVersion", "mEngineActivity == null");
		}
		
		String[] packages_array = mEngineActivity.getResources().getStringArray(R.array.packages_map);
		
		// each entry is "<game name> <package name>"
		for (String item : packages_array) {
			// Splits at the first space, so "Puzzle com.example.puzzle" maps Puzzle to
			// com.example.puzzle. An entry without a space gives place -1, and substring(0, -1)
			// throws.
			int place = item.indexOf(" ");
			
			String name_app = item.substring(0, place);
			String package_name = item.substring(place + 1, item.length());

			m_game_name_to_package_name.put(name_app, package_name);
			m_package_name_to_game_name.put(package_name, name_app);
		}
	}

	/**
	 * Returns the installed versionCode. It returns 0 for an unknown game name, a missing activity
	 * or context, or a package that is not installed, because the lookup exception is swallowed.
	 */
	public int getAppCurrentVersion( String _game_name ) {
		int result = 0;
		if (m_game_name_to_package_name.containsKey(_game_name)) {
			if (mEngineActivity==null) {
				Log.e("VerifierAppVersion", "mEngineActivity == null");
			} else {
				Context context = mEngineActivity.getApplicationContext();
				if (context != null) {
					PackageManager pm = context.getPackageManager();
					try {
						// Only versionCode is read from the result.
						PackageInfo package_info = pm.getPackageInfo(m_game_name_to_package_name.get(_game_name), PackageManager.GET_ACTIVITIES);
						result = package_info.versionCode;
					} catch (Exception exc) {	
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns at once. The comparison is reported later through the native callback, and only when
	 * the market lists a matching app. Failures are logged, not returned.
	 */
	public void getAppVersionFromMarketAsync( String _game_name ) {
		class RunnableGetVersion implements Runnable {
			
			String m_game_name;
			
			RunnableGetVersion(String _game_name) {
				m_game_name = _game_name;
			}
			
			@Override
			public void run() {
				
				try {
					if (mEngineActivity==null) {
						Log.e("VerifierAppVersion", "mEngineActivity == null");
					} 
					Context context = mEngineActivity.getApplicationContext();
					
					if (context!=null) {
						if (!m_game_name_to_package_name.containsKey(m_game_name)) {
							Log.e("getAppVersionFromMarketAsync not found key: ", m_game_name);
						} else {
							// Searches by package name, and only the first of up to ten results is
							// used.
							String query = "pname: " + m_game_name_to_package_name.get(m_game_name);

							MarketSession session = new MarketSession();
							// Credentials are read from string resources.
							session.login(context.getString(R.string.market_account), context.getString(R.string.market_password));
							
							String android_id = getGtalkAndroidId(context);
							
							if (android_id==null) {
								Log.d("EngineActivity.getGtalkAndroidId", "android_id == null");
								return;
							}
							
							// The session needs this device id before the request; without one,
							// the query is never sent.
							session.getContext().setAndroidId(android_id);
							

						    Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
						            .setQuery(query)
						            .setStartIndex(0).setEntriesCount(10)
						            .setWithExtendedInfo(true)
						            .build();

						    session.append(appsRequest, new MarketSession.Callback<Market.AppsResponse>() {
						        @Override
						        public void onResult(Market.ResponseContext context, Market.AppsResponse response) {
						            if (response!=null) {
						            	List<Market.App> app_list = response.getAppList();
						            	
						            	if (app_list!=null && !app_list.isEmpty()) {
						            		Market.App app_settings = app_list.get(0);
						            		if (app_settings!=null) {
						            			
						            			String package_name = app_settings.getPackageName();

						            			// The result is mapped back through its package
						            			// name, so a first hit for some other package is
						            			// logged and not reported.
						            			if (!m_package_name_to_game_name.containsKey(package_name)) {
						            				Log.e("getAppVersionFromMarketAsync not found key: ", m_game_name);
						            			} else {
						            				String game_name = m_package_name_to_game_name.get(package_name);
						            				// The installed version is read again here and is 0
						            				// if the app is not installed.
						            				VerifierAppVersion.eventAppVersion(game_name, app_settings.getVersionCode(), getAppCurrentVersion(game_name));
						            			}
						            		}
						            	}
						            }
						        }

						    });
						    
						    // Sends the queued request; the callback above runs only with its
						    // response.
						    session.flush();
						}
					}
				} catch (Exception exc) {
					Log.e("VerifierAppVersion.getAppVersionFromMarketAsync", exc.toString());
				}
			}
		} 
		
		Thread thread = new Thread (new RunnableGetVersion(_game_name));
		thread.start();
	}
	
	/**
	 * Queries the gservices provider with android_id as the selection argument and reads column 1
	 * of the first row as a decimal long, returned in hex: "12345" becomes "3039". Returns null
	 * when there is no row, fewer than two columns, or a value that does not parse.
	 */
	private static String getGtalkAndroidId(Context ctx) {
		String s = null;

		ContentResolver contentResolver = ctx.getContentResolver();
		String[] params = { ID_KEY };
		Cursor c = contentResolver.query(URI, null, null, params, null);

		if (!c.moveToFirst() || (c.getColumnCount() < 2)) {
			c.close();
			return s;
		}

		try {
			s = Long.toHexString(Long.parseLong(c.getString(1)));
		} catch (NumberFormatException e) {
			/* ignore */
		} finally {
			c.close();
		}

		return s;
	}
	
    /**
     * Implemented in native code. If the native library is not loaded when a market result
     * arrives, this call throws UnsatisfiedLinkError inside the callback.
     */
    private static native void eventAppVersion( String game_name, int version_on_market, int version_current );

}
