package com.norrivik.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import cn.alderen.image.ImageLoader;
import cn.alderen.mmbilling.CMGameBillingDelegator;
import cn.alderen.mmbilling.MmBillingDelegator;

import com.norrivik.expansions.ExpansionsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Launches the game as a tap on its icon does, on a device set up as the game finds it installed,
 * and reads what the engine stand-in reported.
 */
public class Game {

	private static final File ENGINE_LOG = new File(System.getenv("ENGINE_LOG"));
	private static long engineMark;

	/**
	 * A new process: the singletons that a previous test's app left are dropped, as they are when
	 * Android starts the app's process anew. Also marks the engine log.
	 */
	static void newProcess() throws Exception {
		for (Object[] f : new Object[][] { { DatabaseHelper.class, "mInstance" }, { ExpansionsManager.class, "instance" },
				{ CMGameBillingDelegator.class, "me" }, { MmBillingDelegator.class, "me" }, { ImageLoader.class, "instance" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		Context app = RuntimeEnvironment.getApplication();
		// The installed package: its signing certificate and install-time permissions, which
		// Robolectric leaves out.
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.signatures = new Signature[] { new Signature("3082010a0282010100c0ffee") };
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(installed.requestedPermissions);
		engineMark = ENGINE_LOG.length();
	}

	static ActivityController<EngineActivity> launch() throws Exception {
		newProcess();
		return start();
	}

	/** Launches the game in the process as it is. */
	static ActivityController<EngineActivity> start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<EngineActivity> cls = (Class<EngineActivity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(cls, launch).setup();
	}

	/** Waits until the events queued on the GL thread so far have run. */
	static void syncGL(EngineActivity activity) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		activity.runOnGLThread(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("GL thread did not run");
		}
	}

	/** Runs what was posted to the main thread. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's posts until c answers neither null nor false; returns the answer. */
	static <T> T await(Callable<T> c) throws Exception {
		for (int i = 0; i < 100; i++) {
			idle();
			T v = c.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the engine stand-in reports text; returns its calls since the last look. */
	static String awaitEngine(String text) throws Exception {
		StringBuilder calls = new StringBuilder(engineCalls());
		for (int i = 0; i < 200 && calls.indexOf(text) < 0; i++) {
			Thread.sleep(50);
			calls.append(engineCalls());
		}
		if (calls.indexOf(text) < 0) {
			throw new AssertionError("engine did not get " + text + " but:\n" + calls);
		}
		return calls.toString();
	}

	/** The engine stand-in's calls since newProcess or the last engineCalls, one a line. */
	static String engineCalls() throws Exception {
		String all = ENGINE_LOG.exists() ? new String(Files.readAllBytes(ENGINE_LOG.toPath()), "UTF-8") : "";
		String calls = all.substring((int) Math.min(engineMark, all.length()));
		engineMark = all.length();
		return calls;
	}
}
