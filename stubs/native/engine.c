/*
 * Stand-in for the native game engine (not rebuilt): the native methods that the Java side calls.
 * Each call is reported on one stderr line with its arguments ("[engine] Name(args)"), and appended
 * to the file that ENGINE_LOG names, if any; the answers are plain: OnLogin true, an empty promo
 * code, a new backup name "profile-<n>" at each call.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdarg.h>

static void report(const char *fmt, ...) {
    char line[4096];
    const char *log = getenv("ENGINE_LOG");
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    fprintf(stderr, "[engine] %s\n", line);
    fflush(stderr);
    if (log) {
        FILE *f = fopen(log, "a");
        if (f) {
            fprintf(f, "%s\n", line);
            fclose(f);
        }
    }
}

/* Calls f with the UTF-8 text of s ("null" for a null string). */
#define WITH_STR(env, s, name, body) do { \
    const char *name = (s) ? (*env)->GetStringUTFChars(env, s, NULL) : "null"; \
    body; \
    if (s) (*env)->ReleaseStringUTFChars(env, s, name); } while (0)

static jsize rows(JNIEnv *env, jobjectArray a) { return a ? (*env)->GetArrayLength(env, a) : -1; }

/* com.norrivik.engine.NativeEngineCallbacks */
JNIEXPORT void JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_returnInGameFromNotification__(JNIEnv *env, jclass c) {
    report("returnInGameFromNotification()");
}
JNIEXPORT void JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_returnInGameFromNotification__Ljava_lang_String_2(JNIEnv *env, jclass c, jstring id) {
    WITH_STR(env, id, s, report("returnInGameFromNotification(%s)", s));
}
JNIEXPORT jstring JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_getGamePromocode(JNIEnv *env, jclass c) {
    report("getGamePromocode()");
    return (*env)->NewStringUTF(env, "");
}
JNIEXPORT void JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_promocodeChecked(JNIEnv *env, jclass c, jint result) {
    report("promocodeChecked(%d)", result);
}
JNIEXPORT jstring JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_getGameBackupName(JNIEnv *env, jclass c) {
    static int n;
    char name[32];
    snprintf(name, sizeof name, "profile-%d", ++n);
    report("getGameBackupName() = %s", name);
    return (*env)->NewStringUTF(env, name);
}

/* com.norrivik.engine.Renderer */
JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeInit(JNIEnv *env, jclass c) {
    report("nativeInit()");
}
JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeResize(JNIEnv *env, jclass c, jint w, jint h) {
    report("nativeResize(%d, %d)", w, h);
}
JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeRender(JNIEnv *env, jclass c) {
    report("nativeRender()");
}
JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeReloadProfile(JNIEnv *env, jclass c) {
    report("nativeReloadProfile()");
}

/* com.norrivik.facebook.NativeDelegate */
JNIEXPORT jboolean JNICALL Java_com_norrivik_facebook_NativeDelegate_OnLogin(JNIEnv *env, jclass c, jint user_data, jint callback) {
    report("OnLogin(%d, %d)", user_data, callback);
    return JNI_TRUE;
}
JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_OnPosted(JNIEnv *env, jclass c, jboolean ok, jint user_data, jint callback) {
    report("OnPosted(%s, %d, %d)", ok ? "true" : "false", user_data, callback);
}
JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_OnGetUserInfo(JNIEnv *env, jclass c, jint status, jstring user_id,
        jint user_data, jint callback, jstring uid, jstring name, jstring email, jstring image_url) {
    WITH_STR(env, user_id, a, WITH_STR(env, uid, b, WITH_STR(env, name, n, WITH_STR(env, email, e, WITH_STR(env, image_url, i,
        report("OnGetUserInfo(%d, %s, %d, %d, %s, %s, %s, %s)", status, a, user_data, callback, b, n, e, i))))));
}
static void users(JNIEnv *env, const char *what, jint status, jstring ids, jint user_data, jint callback, jobjectArray res) {
    jsize i, n = rows(env, res);
    WITH_STR(env, ids, a, report("%s(%d, %s, %d, %d, rows=%d)", what, status, a, user_data, callback, n));
    for (i = 0; i < n; i++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, res, i);
        jstring id = (*env)->GetObjectArrayElement(env, row, 0), nm = (*env)->GetObjectArrayElement(env, row, 1),
                im = (*env)->GetObjectArrayElement(env, row, 2);
        WITH_STR(env, id, x, WITH_STR(env, nm, y, WITH_STR(env, im, z, report("  [%s, %s, %s]", x, y, z))));
    }
}
JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_OnGetUserFriends(JNIEnv *env, jclass c, jint status, jstring id,
        jint user_data, jint callback, jobjectArray res) {
    users(env, "OnGetUserFriends", status, id, user_data, callback, res);
}
JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_OnGetUserGameFriends(JNIEnv *env, jclass c, jint status, jstring id,
        jint user_data, jint callback, jobjectArray res) {
    users(env, "OnGetUserGameFriends", status, id, user_data, callback, res);
}
JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_OnGetAnyUsersResponse(JNIEnv *env, jclass c, jint status, jstring ids,
        jint user_data, jint callback, jobjectArray res) {
    users(env, "OnGetAnyUsersResponse", status, ids, user_data, callback, res);
}
JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_OnIsUserLikedGroup(JNIEnv *env, jclass c, jint status, jstring user_id,
        jstring group_id, jint user_data, jint callback, jboolean liked) {
    WITH_STR(env, user_id, a, WITH_STR(env, group_id, g,
        report("OnIsUserLikedGroup(%d, %s, %s, %d, %d, %s)", status, a, g, user_data, callback, liked ? "true" : "false")));
}

/* com.norrivik.mail.NativeDelegate */
JNIEXPORT void JNICALL Java_com_norrivik_mail_NativeDelegate_OnMailSended(JNIEnv *env, jclass c, jint result, jint id) {
    report("OnMailSended(%d, %d)", result, id);
}

/* cn.alderen.OfferwallImpl */
JNIEXPORT void JNICALL Java_cn_alderen_OfferwallImpl_alderenOfferwallCallback(JNIEnv *env, jclass c, jstring msg) {
    WITH_STR(env, msg, s, report("alderenOfferwallCallback(%s)", s));
}

/* com.norrivik.payment.openiab.OpenIABPaymentSystem */
JNIEXPORT void JNICALL Java_com_norrivik_payment_openiab_OpenIABPaymentSystem_onPurchase__Ljava_lang_String_2IJLjava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jstring productCode, jint count, jlong systemId, jstring billingCode, jstring descriptor) {
    WITH_STR(env, productCode, p, WITH_STR(env, billingCode, b, WITH_STR(env, descriptor, d,
        report("onPurchase(%s, %d, %lld, %s, %s)", p, count, (long long) systemId, b, d))));
}

/* com.norrivik.engine.verifierAppVersion.VerifierAppVersion */
JNIEXPORT void JNICALL Java_com_norrivik_engine_verifierAppVersion_VerifierAppVersion_eventAppVersion(JNIEnv *env, jclass c,
        jstring game, jint market, jint current) {
    WITH_STR(env, game, g, report("eventAppVersion(%s, %d, %d)", g, market, current));
}
