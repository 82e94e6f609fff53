/*
 * Stand-in for libup_handSDK, the maker's hand-gesture model: it detects nothing. It keeps, per
 * UPHandView, the flags that the Java side sets and reads back (model created, signal and track
 * detection enabled), so the view's life cycle and its switches run as written.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jboolean created, signal, track;
} hand_state;

static hand_state *state(JNIEnv *env, jobject view) {
    jclass cls = (*env)->GetObjectClass(env, view);
    jfieldID fid = (*env)->GetFieldID(env, cls, "mContext", "J");
    hand_state *s = (hand_state *) (intptr_t) (*env)->GetLongField(env, view, fid);
    if (!s) {
        s = calloc(1, sizeof(hand_state));
        (*env)->SetLongField(env, view, fid, (jlong) (intptr_t) s);
    }
    return s;
}

#define HAND(ret, name) JNIEXPORT ret JNICALL Java_alranix_ufo_sdk_view_UPHandView_##name

HAND(void, nativeHandInit)(JNIEnv *env, jobject view) { state(env, view); }

HAND(void, nativeHandCreate)(JNIEnv *env, jobject view, jobject assets, jobjectArray models, jlong context,
                             jint width, jint height) {
    state(env, view)->created = JNI_TRUE;
}

HAND(void, nativeHandDestroy)(JNIEnv *env, jobject view) {
    hand_state *s = state(env, view);
    s->created = s->signal = s->track = JNI_FALSE;
}

HAND(jboolean, nativeIsHandEnable)(JNIEnv *env, jobject view) { return state(env, view)->created; }
HAND(void, nativeHandSignalEnable)(JNIEnv *env, jobject view, jboolean on) { state(env, view)->signal = on; }
HAND(jboolean, nativeIsHandSignalEnable)(JNIEnv *env, jobject view) { return state(env, view)->signal; }
HAND(void, nativeHandSignalInterval)(JNIEnv *env, jobject view, jint interval) {}
HAND(void, nativeHandTrackEnable)(JNIEnv *env, jobject view, jboolean on) { state(env, view)->track = on; }
HAND(jboolean, nativeIsHandTrackEnable)(JNIEnv *env, jobject view) { return state(env, view)->track; }

/* The model would look for a hand in the latest frame here and call back; the stand-in finds none. */
HAND(void, nativeHandSignalFrame2)(JNIEnv *env, jobject view, jint camera, jfloat threshold) {}
HAND(void, nativeHandTrackFrame)(JNIEnv *env, jobject view, jint camera) {}
