package com.norrivik.mail;

/**
 * Tells the native engine how the mail chooser closed.
 */
public class NativeDelegate {
	/** result: 2 sent (RESULT_OK), 0 otherwise; id: the mail's id */
	public static native void OnMailSended(int result, int id);
}
