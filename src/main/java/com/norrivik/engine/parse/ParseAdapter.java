/*
 * Keeps this device's Profile row in sync through the Parse SDK, using the device id as both the
 * user name and the profile key. initParse must run first: it initializes the SDK, starts a
 * background login or sign-up, looks up the profile object id if none was passed, sets a default
 * ACL and marks the adapter initialized. resume repeats the login when the current user is not
 * this device. saveProfile tags the data with the device id and hands it to sendProfile, looking
 * up the object id first when it is unknown. The static savingProfile flag allows one save in
 * flight at a time.
 */
package com.norrivik.engine.parse;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrivik.engine.EngineApp;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ParseAdapter {
	protected static final String TAG = "ParseAdapter";

    /**
     * Set by saveProfile and cleared by the save callback or by a failed lookup whose error is not
     * OBJECT_NOT_FOUND. While it is set, later saves are dropped, not queued.
     */
    private static boolean savingProfile = false;

	/**
	 * Object id of the Profile row. A null or empty value means it is unknown and must be looked
	 * up by deviceId.
	 */
	private static String profileObjectId = null;
    private static boolean isInitialized = false;

    public static boolean isInitialized(){return isInitialized;}

	/**
	 * The device user's password: made at random once and kept in the preferences, so knowing the
	 * device id (the user name) is not enough to log in as that user.
	 */
	private static String password() {
		SharedPreferences prefs = EngineApp.getApp().getSharedPreferences("engine", Context.MODE_PRIVATE);
		String password = prefs.getString("parsePassword", null);
		if (password == null) {
			// A UUID without dashes gives 32 hex characters. commit writes synchronously, so the
			// value is stored before the login or sign-up reads it again.
			password = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("parsePassword", password).commit();
		}
		return password;
	}

	public static void initParse(String profileObjectId){
        ParseAdapter.profileObjectId = profileObjectId;

        EngineApp engineApp = EngineApp.getApp();
		String appId = engineApp.getResources().getString(R.string.parseAppId);
		String clientId = engineApp.getResources().getString(R.string.parseClientId);

		// Without an app or client id the method returns before isInitialized is set, which leaves
		// saveProfile a no-op. The passed object id has already been stored at this point.
		if(appId == null || appId.isEmpty() || clientId == null || clientId.isEmpty())
			return;

		Parse.initialize(engineApp.getApplicationContext(), appId, clientId);

		final String deviceId = EngineApp.getDeviceId_2();

		// Anonymous login
		ParseUser.logInInBackground(deviceId, password(),
				new LogInCallback() {
					@Override
					public void done(ParseUser user, ParseException e) {
						// OBJECT_NOT_FOUND means the device user does not exist yet, so it is
						// signed up with the same stored password. Any other login error is only
						// logged.
						if (e != null) {
							Log.e(TAG, e.getMessage());
							if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
								ParseUser user_new = new ParseUser();
								user_new.setUsername(deviceId);
								user_new.setPassword(password());
								user_new.setEmail(deviceId + "@users.example");
								user_new.signUpInBackground(new SignUpCallback() {
									@Override
									public void done(ParseException e) {
										if (e != null)
											Log.e(TAG, e.getMessage());
									}
								});
							}
						}
					}
				});

		// This lookup and the login run in the background at the same time, and nothing here waits
		// for either before isInitialized is set.
		if(ParseAdapter.profileObjectId == null || ParseAdapter.profileObjectId.isEmpty()){
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Profile");
			query.whereEqualTo("deviceId",deviceId);

			query.getFirstInBackground(new GetCallback<ParseObject>() {
				@Override
				public void done(ParseObject parseObject, ParseException e) {
					if(parseObject != null){
						ParseAdapter.profileObjectId = parseObject.getObjectId();
					}else{
						if(e != null){
							Log.e(TAG, e.getMessage());
						}
					}
				}
			});
		}

        ParseACL defaultACL = new ParseACL();

        // If you would like all objects to be private by default, remove this
        // line.
        defaultACL.setPublicReadAccess(true);

        // Objects saved after this get public read access. The true argument also grants the
        // current user access to them.
        ParseACL.setDefaultACL(defaultACL, true);

		ParseAnalytics.trackAppOpened(null);

        isInitialized = true;
	}

    /**
     * Does nothing when the current user already has this device's id as its name. Otherwise it
     * runs the same login-or-sign-up path as initParse.
     */
    public static void resume(){

        final String deviceId = EngineApp.getDeviceId_2();

        if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getUsername().equals(deviceId)){
            return;
        }

        // Anonymous login
        ParseUser.logInInBackground(deviceId, password(), new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // Unlike initParse, no error is logged here. A sign-up happens only when no user
                // came back and the error is OBJECT_NOT_FOUND.
                if (user == null && e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    ParseUser user_new = new ParseUser();
                    user_new.setUsername(deviceId);
                    user_new.setPassword(password());
                    user_new.setEmail(deviceId + "@users.example");
                    user_new.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null)
                                Log.e(TAG, e.getMessage());
                        }
                    });
                }
            }
        });
    }

	public static void saveProfile(Object data){

        // Calls made before initParse has completed, or while a save is pending, return without
        // saving.
        if(!isInitialized || savingProfile)
            return;

        savingProfile = true;

        final Map<String, String> d;

        // A HashMap argument is used in place, so deviceId is also added to the caller's map, and
        // its values are taken to be Strings. Any other argument, null included, gives a map
        // holding only deviceId.
        if(data != null && data instanceof HashMap<?, ?>){
            d = (HashMap<String, String>)data;
        }else{
            d = new HashMap<String, String>();
        }

        d.put("deviceId",EngineApp.getDeviceId_2());

        // When the id is known, the row is updated directly. Otherwise a lookup runs: a found row
        // has its id cached and is then updated, OBJECT_NOT_FOUND creates a new row, and any other
        // error releases the flag and drops the data.
        if(ParseAdapter.profileObjectId != null && !ParseAdapter.profileObjectId.isEmpty()){
            ParseAdapter.sendProfile(d, ParseAdapter.profileObjectId);
        }else{
            final String deviceId = EngineApp.getDeviceId_2();
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Profile");
            query.whereEqualTo("deviceId",deviceId);

            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if(parseObject != null){
                        ParseAdapter.profileObjectId = parseObject.getObjectId();
                        ParseAdapter.sendProfile(d, ParseAdapter.profileObjectId);
                    }else{
                        if(e != null){
                            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                ParseAdapter.sendProfile(d, null);
                            } else {
                                savingProfile = false;
                            }
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Every map entry becomes a field on the Profile row. A non-null objectId makes the save
     * update that row, while null makes Parse create a new one.
     */
    private static void sendProfile(Map<String, String> data, String objectId){

        ParseObject profile = new ParseObject("Profile");
        profile.setObjectId(objectId);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            profile.put(entry.getKey(), entry.getValue());
        }
        profile.saveInBackground(new SaveCallback(){
            @Override
            public void done(ParseException ex){
                if(ex != null)
                    Log.e(TAG, ex.getMessage());
                // The flag is cleared whether the save succeeded or failed, so a failed save does
                // not block later ones.
                savingProfile = false;
            }
        });
    }
}
