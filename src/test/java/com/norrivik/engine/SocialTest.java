/*
 * Tests the Weibo flow against WeiboServer: SSO login and its stored token, posting, user info,
 * friend lists and the invite dialog. It also covers ImageLoader's memory, file and network tiers
 * with LoadImage views, and the Facebook getters, which all answer failure. Engine answers are
 * read from Game.engineCalls after Game.idle or Game.syncGL. serveOnce gives single-use HTTP
 * answers for failure and cancellation cases, and signIn stores a token for any uid, where an
 * empty uid means no login.
 */
package com.norrivik.engine;

import static com.norrivik.engine.ProfileTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.alderen.image.ImageLoader;
import cn.alderen.image.LoadImage;

import com.norrivik.facebook.FacebookOperations;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import standin.PromoServer;

/**
 * Weibo through its stand-in, the image loader and the Facebook answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/**
	 * setUp starts the web server on this URL's port, so the avatar URLs returned by the server
	 * resolve to it. The URL is the avatar of user 1002.
	 */
	private static final String AVATAR = "http://localhost:18765/avatar/1002.png";

	private EngineActivity game;
	private PromoServer web;

	@Before
	public void setUp() throws Exception {
		game = Game.launch().get();
		web = new PromoServer(URI.create(AVATAR).getPort());
	}

	@After
	public void tearDown() {
		web.stop();
	}

	@Test
	public void loginRunsThroughSsoOnceAndThenUsesTheStoredToken() throws Exception {
		// a cancelled authorization ends the login too, with no token stored
		WeiboOperations.weiboLogin(4, 7);
		ShadowActivity.IntentForResult sso = shadowOf(game).getNextStartedActivityForResult();
		// Cancelling the SSO activity still answers OnLogin with the caller's ids.
		shadowOf(game).receiveResult(sso.intent, Activity.RESULT_CANCELED, null);
		Game.syncGL(game);
		assertEquals("OnLogin(4, 7)\n", Game.engineCalls());
		assertFalse(AccessTokenKeeper.readAccessToken(game).isSessionValid());

		WeiboOperations.weiboLogin(5, 9);
		sso = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.sina.weibo.action.SSO", sso.intent.getAction());
		// the engine hears of the login only once the token is stored
		final StringBuilder callsBeforeStoring = new StringBuilder();
		// The listener fires when the token is written. It syncs the GL thread and captures any
		// engine calls made so far, to show that none came before the token was stored.
		SharedPreferences.OnSharedPreferenceChangeListener storing = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				try {
					Game.syncGL(game);
					callsBeforeStoring.append(Game.engineCalls());
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		};
		game.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(storing);
		shadowOf(game).receiveResult(sso.intent, Activity.RESULT_OK, null);
		Game.syncGL(game);
		assertEquals("", callsBeforeStoring.toString());
		assertEquals("OnLogin(5, 9)\n", Game.engineCalls());
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(game);
		assertTrue(token.isSessionValid());
		// The uid 1001 comes from the SSO result handled by the activity.
		assertEquals("1001", token.getUid());

		WeiboOperations.weiboLogin(6, 11);
		// With a valid stored token, a login starts no SSO activity and answers at once.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertEquals("OnLogin(6, 11)\n", Game.engineCalls());
	}

	@Test
	public void postAndUserInfoAnswerFromTheServer() throws Exception {
		signIn("1001");
		WeiboOperations.weiboPost("Castle defended!", 1, 2);
		WeiboOperations.weiboGetUserInfo("me", 3, 4);
		Game.idle();
		String calls = Game.engineCalls();
		assertTrue(calls.contains("OnPosted(true, 1, 2)"));
		// The first argument 0 marks success. It is followed by the caller's name and ids, then
		// uid, name, a null field and avatar URL.
		assertTrue(calls.contains("OnGetUserInfo(0, me, 3, 4, 1001, CastleLord, null, http://localhost:18765/avatar/1001.png)"));

		signIn("9999"); // no such user
		WeiboOperations.weiboPost("Castle defended!", 1, 2);
		WeiboOperations.weiboGetUserInfo("me", 3, 4);
		Game.idle();
		// With an unknown uid, the post reports false and user info reports 1 with every field
		// null.
		assertEquals("OnPosted(false, 1, 2)\nOnGetUserInfo(1, me, 3, 4, null, null, null, null)\n", Game.engineCalls());
	}

	@Test
	public void friendListsReachTheEngineWithMoreThanThreeFriends() throws Exception {
		signIn("1001");
		WeiboOperations.getUserGameFriends("me", 1, 2);
		WeiboOperations.getAnyUsersInfo("me", 3, 4);
		Game.idle();
		String calls = Game.engineCalls();
		// rows=4 means four friends. The first row is user 1002 with the avatar above.
		assertTrue(calls.contains("OnGetUserGameFriends(0, me, 1, 2, rows=4)\n  [1002, ArcherMei, " + AVATAR + "]"));
		assertTrue(calls.contains("OnGetAnyUsersResponse(0, me, 3, 4, rows=4)"));

		signIn("1002"); // two friends only: a failure, and no invite dialog
		WeiboOperations.getUserGameFriends("me", 1, 2);
		WeiboOperations.weiboInviteUserInGame("", "", 1, 2);
		Game.idle();
		// rows=-1 goes with the failure code 1.
		assertEquals("OnGetUserGameFriends(1, me, 1, 2, rows=-1)\n", Game.engineCalls());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		signIn(""); // no login yet: failures at once
		WeiboOperations.getUserGameFriends("me", 1, 2);
		WeiboOperations.getAnyUsersInfo("me", 3, 4);
		WeiboOperations.weiboGetUserInfo("me", 5, 6);
		WeiboOperations.weiboInviteUserInGame("", "", 7, 8);
		// Without a login, the invite makes no engine call at all: only three lines come back, and
		// no Game.idle is needed.
		assertEquals("OnGetUserGameFriends(1, me, 1, 2, rows=-1)\nOnGetAnyUsersResponse(1, me, 3, 4, rows=-1)\n"
				+ "OnGetUserInfo(1, me, 5, 6, null, null, null, null)\n", Game.engineCalls());
	}

	@Test
	public void inviteDialogListsTheFriendsWithAvatarsAndATapInvites() throws Exception {
		signIn("1001");
		WeiboOperations.weiboInviteUserInGame("", "", 1, 2);
		Game.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a ListView with one item per friend, four for user 1001.
		ListView list = (ListView) shadowOf(dialog).getView();
		assertEquals(4, list.getAdapter().getCount());
		// Each item is a TableLayout whose first row starts with the LoadImage for the avatar.
		TableRow row = (TableRow) ((TableLayout) list.getAdapter().getView(0, null, list)).getChildAt(0);
		final LoadImage avatar = (LoadImage) row.getChildAt(0);
		// The avatar is loaded in the background, so the test waits until a bitmap is set.
		Game.await(new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The item at position 2 is user 1004, whom the server logs as invited.
		list.performItemClick(null, 2, 2);
		Game.idle();
		assertTrue(logged("WeiboServer", "invite to 1004"));
	}

	@Test
	public void imagesComeFromMemoryThenFileCacheThenNetwork() throws Exception {
		ImageLoader loader = ImageLoader.getInstance(game);
		Bitmap fromNetwork = loader.getBitmap(AVATAR);
		assertNotNull(fromNetwork);
		web.stop();
		// With the server stopped, the same object still comes back, so it came from memory.
		assertSame(fromNetwork, loader.getBitmap(AVATAR));
		loader.clear();
		// After clear empties memory, a new bitmap is decoded from the file cache, since the
		// network is gone.
		Bitmap fromFile = loader.getBitmap(AVATAR);
		assertNotNull(fromFile);
		assertNotSame(fromNetwork, fromFile);

		final LoadImage view = new LoadImage(game);
		// When the fetch fails, the view shows the given fallback drawable.
		view.setUrl("http://localhost:18765/avatar/none.png", R.drawable.td_share); // server gone
		Game.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.td_share;
			}
		});
	}

	@Test
	public void aBrokenFetchFailsAndALoadForAClearedViewIsDropped() throws Exception {
		ImageLoader loader = ImageLoader.getInstance(game);
		// The count goes up by one on success and down by one on failure. It is held in a
		// one-element array so that the anonymous listener can change it.
		final int[] answers = new int[1];
		ImageLoader.ImageLoadListener count = new ImageLoader.ImageLoadListener() {
			public void loadSuccess(String url, Bitmap bmp) {
				answers[0]++;
			}

			public void loadFailed(String url) {
				answers[0]--;
			}
		};
		// the connection drops in the middle of the image
		loader.addTask(serveOnce("Transfer-Encoding: chunked\r\n\r\n100\r\n0123456789".getBytes(), new CountDownLatch(0)), count);
		Game.await(new Callable<Boolean>() {
			public Boolean call() {
				return answers[0] == -1;
			}
		});

		// The latch holds back the answer until the view has been cleared.
		CountDownLatch go = new CountDownLatch(1);
		byte[] png = PromoServer.class.getResourceAsStream("/avatar.png").readAllBytes();
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		image.write(("Content-Length: " + png.length + "\r\n\r\n").getBytes());
		image.write(png);
		String url = serveOnce(image.toByteArray(), go);
		LoadImage view = new LoadImage(game);
		view.setUrl(url);
		view.setUrl((String) null); // cleared while its image is on the way
		// The separate task for the same URL succeeds, bringing the count from -1 back to 0.
		loader.addTask(url, count);
		go.countDown();
		Game.await(new Callable<Boolean>() {
			public Boolean call() {
				return answers[0] == 0;
			}
		});
		// The cleared view gets no bitmap even though the image arrived.
		assertFalse(view.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void facebookGetCallsAnswerFailureOnTheGlThread() throws Exception {
		FacebookOperations.getUserFriends("u", 1, 2);
		FacebookOperations.getAnyUsersInfo("a,b", 3, 4);
		FacebookOperations.getUserGameFriends("u", 5, 6);
		FacebookOperations.facebookGetUserInfo("u", 7, 8);
		FacebookOperations.facebookIsUserLikedGroup("u", "g", 9, 10);
		// Each Facebook getter answers failure through the GL thread, so one sync shows all five
		// answers in call order.
		Game.syncGL(game);
		assertEquals("OnGetUserFriends(1, u, 1, 2, rows=-1)\nOnGetAnyUsersResponse(1, a,b, 3, 4, rows=-1)\n"
				+ "OnGetUserGameFriends(1, u, 5, 6, rows=-1)\nOnGetUserInfo(1, u, 7, 8, null, null, null, null)\n"
				+ "OnIsUserLikedGroup(1, u, g, 9, 10, false)\n", Game.engineCalls());
	}

	/** Answers one request on a free loopback port with 200 and rest, once go opens; returns the URL. */
	private static String serveOnce(final byte[] rest, final CountDownLatch go) throws IOException {
		// Port 0 picks a free port, and a backlog of 1 is enough because only one request is
		// accepted.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				// try-with-resources closes the client socket after writing, which ends the
				// response; for the chunked case this cuts the body short.
				try (ServerSocket s = server; Socket c = s.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
					// The request headers are skipped up to the blank line. If the client closes
					// first, readLine gives null and the exception is printed.
					while (!request.readLine().isEmpty()) {
					}
					go.await();
					c.getOutputStream().write("HTTP/1.1 200 OK\r\n".getBytes());
					c.getOutputStream().write(rest);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Only the host and port point at this server; the path is never checked.
		return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/avatar.png";
	}

	/** The stand-in account's token, stored for user uid. */
	private void signIn(String uid) {
		// The token granted by WeiboServer is stored with its uid replaced, so the tests can act
		// as any user, including an empty uid for no login.
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(com.sina.weibo.sdk.net.WeiboServer.grant());
		token.setUid(uid);
		AccessTokenKeeper.writeAccessToken(game, token);
	}
}
