/*
 * Stand-in for the drawing part of libUFOSDK (a GL renderer): GLRGBView's natives, which draw
 * nothing. Decoded pictures still reach the view; only painting them is left out.
 */
#include <jni.h>

#define GL(ret, name) JNIEXPORT ret JNICALL Java_alranix_ufo_sdk_view_GLRGBView_##name

GL(void, glInit)(JNIEnv *env, jobject view, jint width, jint height) {}
GL(void, glDualViewport)(JNIEnv *env, jobject view, jboolean dual) {}
GL(void, glDraw)(JNIEnv *env, jobject view, jbyteArray data, jint width, jint height) {}
GL(void, glDraw2)(JNIEnv *env, jobject view, jlong data, jint width, jint height) {}
GL(void, glDeinit)(JNIEnv *env, jobject view) {}
