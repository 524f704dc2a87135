package cn.alderen.image;

import java.io.Closeable;

public class Util {
	/** Closes c, if any, and ignores what closing throws. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}
