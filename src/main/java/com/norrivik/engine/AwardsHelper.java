package com.norrivik.engine;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the engine's achievement and leaderboard ids to GameCircle's, as res/raw/awards lists them:
 * &lt;achievement id="game id" amazon="GameCircle id"/&gt; and &lt;leaderboard .../&gt;.
 */
public class AwardsHelper {

	private static final AwardsHelper sHelper = new AwardsHelper();

	private final Map<String, String> mAchievements = new HashMap<String, String>();
	private final Map<String, String> mLeaderboards = new HashMap<String, String>();

	public static AwardsHelper getHelper() {
		return sHelper;
	}

	public synchronized void loadConfig(InputStream in) throws Exception {
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			for (int et = p.next(); et != XmlPullParser.END_DOCUMENT; et = p.next()) {
				if (et == XmlPullParser.START_TAG) {
					String id = p.getAttributeValue(null, "id");
					String amazonId = p.getAttributeValue(null, "amazon");
					if (p.getName().equals("achievement")) {
						mAchievements.put(id, amazonId);
					} else if (p.getName().equals("leaderboard")) {
						mLeaderboards.put(id, amazonId);
					}
				}
			}
		} finally {
			in.close();
		}
	}

	/** Returns null for an id with no entry. */
	public synchronized String getAchievementId(String gameId) {
		return mAchievements.get(gameId);
	}

	public synchronized String getLeaderboardId(String gameId) {
		return mLeaderboards.get(gameId);
	}

	/** The GameCircle ids of every achievement. */
	public synchronized Collection<String> getAchievementsIds() {
		return mAchievements.values();
	}
}
