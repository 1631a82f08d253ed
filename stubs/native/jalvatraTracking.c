/*
 * Stand-in for the native face tracker library jalvatraTracking-lib, which no registry serves.
 * It does no face detection: a frame carries its own face. The frame's first 424 bytes hold the
 * 106 keypoints as 212 little-endian unsigned 16-bit numbers x0,y0,x1,y1,...; a frame whose first
 * 424 bytes are all zero holds no face. The location is the keypoints' bounding box
 * {x, y, width, height} and the id is always 0. No model is read.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define POINTS 106

typedef struct {
    int faces;
    jint landmarks[POINTS * 2];
    jint location[4];
} Session;

static void readFrame(JNIEnv *env, jbyteArray data, jlong handle) {
    Session *s = (Session *) (intptr_t) handle;
    if (s == NULL || data == NULL || (*env)->GetArrayLength(env, data) < POINTS * 4) {
        if (s != NULL) s->faces = 0;
        return;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int any = 0;
    for (int i = 0; i < POINTS * 2; i++) {
        s->landmarks[i] = (unsigned char) bytes[2 * i] | ((unsigned char) bytes[2 * i + 1] << 8);
        any |= s->landmarks[i];
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    s->faces = any ? 1 : 0;
    if (!any) return;
    int minX = s->landmarks[0], maxX = minX, minY = s->landmarks[1], maxY = minY;
    for (int i = 1; i < POINTS; i++) {
        int x = s->landmarks[2 * i], y = s->landmarks[2 * i + 1];
        if (x < minX) minX = x;
        if (x > maxX) maxX = x;
        if (y < minY) minY = y;
        if (y > maxY) maxY = y;
    }
    s->location[0] = minX;
    s->location[1] = minY;
    s->location[2] = maxX - minX;
    s->location[3] = maxY - minY;
}

static jintArray toArray(JNIEnv *env, const jint *values, int n) {
    jintArray array = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, array, 0, n, values);
    return array;
}

JNIEXPORT jlong JNICALL Java_jalvatra_tracking_FaceTracking_createSession(JNIEnv *env, jclass c, jstring model) {
    return (jlong) (intptr_t) calloc(1, sizeof(Session));
}

JNIEXPORT void JNICALL Java_jalvatra_tracking_FaceTracking_releaseSession(JNIEnv *env, jclass c, jlong handle) {
    free((Session *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_jalvatra_tracking_FaceTracking_initTracking(JNIEnv *env, jclass c, jbyteArray data, jint width, jint height, jlong handle) {
    readFrame(env, data, handle);
}

JNIEXPORT void JNICALL Java_jalvatra_tracking_FaceTracking_update(JNIEnv *env, jclass c, jbyteArray data, jint width, jint height, jlong handle) {
    readFrame(env, data, handle);
}

JNIEXPORT jint JNICALL Java_jalvatra_tracking_FaceTracking_getTrackingNum(JNIEnv *env, jclass c, jlong handle) {
    Session *s = (Session *) (intptr_t) handle;
    return s == NULL ? 0 : s->faces;
}

JNIEXPORT jintArray JNICALL Java_jalvatra_tracking_FaceTracking_getTrackingLocationByIndex(JNIEnv *env, jclass c, jint i, jlong handle) {
    return toArray(env, ((Session *) (intptr_t) handle)->location, 4);
}

JNIEXPORT jint JNICALL Java_jalvatra_tracking_FaceTracking_getTrackingIDByIndex(JNIEnv *env, jclass c, jint i, jlong handle) {
    return 0;
}

JNIEXPORT jintArray JNICALL Java_jalvatra_tracking_FaceTracking_getTrackingLandmarkByIndex(JNIEnv *env, jclass c, jint i, jlong handle) {
    return toArray(env, ((Session *) (intptr_t) handle)->landmarks, POINTS * 2);
}
