/*
 * Stand-in for the SDK's native key library libCartySdkNative: AESUtil loads it and calls
 * getAesKey() for its AES-GCM key. This stand-in returns a fixed 256-bit test key, the same
 * one the stand-in ad server (stubs/adserver) uses. It is not the product's key.
 */
#include <jni.h>

static const char TEST_KEY[32] = "carty-sdk-stand-in-test-key-0001";

JNIEXPORT jbyteArray JNICALL
Java_io_carty_bidad_sdk_internal_common_util_AESUtil_getAesKey(JNIEnv *env, jclass clazz) {
    jbyteArray key = (*env)->NewByteArray(env, sizeof(TEST_KEY));
    (*env)->SetByteArrayRegion(env, key, 0, sizeof(TEST_KEY), (const jbyte *) TEST_KEY);
    return key;
}
