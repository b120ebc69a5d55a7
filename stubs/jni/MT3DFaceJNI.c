/*
 * Stand-in for libMT3DFaceJNI, the maker's native 3D face engine, which can't be had here.
 * It does no 3D fitting: it keeps what MTFace3DInterface hands it and answers from that.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) Java_com_renvozo_libmt3dface_MTFace3DInterface_##name

typedef struct {
    jboolean modelLoaded;
    jobjectArray frame; /* global reference to the last frame's MTFaceInfo[] */
    char handles[3];    /* mean face, neutral face, MVP: handles are addresses in here */
} Engine;

static Engine *engine(jlong instance) {
    return (Engine *)(intptr_t)instance;
}

static jfloatArray facePoints(JNIEnv *env, jobjectArray faces, jint index) {
    jobject face = (*env)->GetObjectArrayElement(env, faces, index);
    if (face == NULL) return NULL;
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, face), "FacePoints", "[F");
    return (jfloatArray)(*env)->GetObjectField(env, face, id);
}

static jboolean hasFace(JNIEnv *env, Engine *e, jint index) {
    return e->frame != NULL && index >= 0 && index < (*env)->GetArrayLength(env, e->frame);
}

JNIEXPORT jlong JNICALL FN(nativeCreate)(JNIEnv *env, jobject self, jobject context) {
    return (jlong)(intptr_t)calloc(1, sizeof(Engine));
}

JNIEXPORT void JNICALL FN(nativeRelease)(JNIEnv *env, jobject self, jlong instance) {
    Engine *e = engine(instance);
    if (e->frame != NULL) (*env)->DeleteGlobalRef(env, e->frame);
    free(e);
}

JNIEXPORT jboolean JNICALL FN(nativeLoadModelFromFile)(JNIEnv *env, jobject self, jlong instance,
        jstring p1, jstring p2, jstring p3, jstring p4, jstring p5) {
    jstring paths[] = {p1, p2, p3, p4, p5};
    jboolean ok = JNI_TRUE;
    for (int i = 0; i < 5 && ok; i++) {
        if (paths[i] == NULL) { ok = JNI_FALSE; break; }
        const char *path = (*env)->GetStringUTFChars(env, paths[i], NULL);
        FILE *file = fopen(path, "rb");
        (*env)->ReleaseStringUTFChars(env, paths[i], path);
        if (file == NULL) ok = JNI_FALSE; else fclose(file);
    }
    return engine(instance)->modelLoaded = ok;
}

JNIEXPORT jboolean JNICALL FN(nativeLoadModelFromBytes)(JNIEnv *env, jobject self, jlong instance,
        jbyteArray b1, jbyteArray b2, jbyteArray b3, jbyteArray b4, jbyteArray b5) {
    jbyteArray models[] = {b1, b2, b3, b4, b5};
    jboolean ok = JNI_TRUE;
    for (int i = 0; i < 5; i++) {
        if (models[i] == NULL || (*env)->GetArrayLength(env, models[i]) == 0) ok = JNI_FALSE;
    }
    return engine(instance)->modelLoaded = ok;
}

JNIEXPORT jlong JNICALL FN(nativeGetMeanFace)(JNIEnv *env, jobject self, jlong instance) {
    Engine *e = engine(instance);
    return e->modelLoaded ? (jlong)(intptr_t)&e->handles[0] : 0;
}

JNIEXPORT jlong JNICALL FN(nativeGetNeuFace)(JNIEnv *env, jobject self, jlong instance, jint expressIndex) {
    Engine *e = engine(instance);
    return e->modelLoaded ? (jlong)(intptr_t)&e->handles[1] : 0;
}

JNIEXPORT jlong JNICALL FN(nativeGetPerspectMVP)(JNIEnv *env, jobject self, jlong instance,
        jint faceIndex, jfloat fov, jint produceVP) {
    Engine *e = engine(instance);
    return hasFace(env, e, faceIndex) ? (jlong)(intptr_t)&e->handles[2] : 0;
}

JNIEXPORT jboolean JNICALL FN(nativeFillFADataByFrame)(JNIEnv *env, jobject self, jlong instance,
        jobjectArray faces, jint width, jint height, jboolean checkValid) {
    Engine *e = engine(instance);
    if (faces == NULL || width <= 0 || height <= 0) return JNI_FALSE;
    jint count = (*env)->GetArrayLength(env, faces);
    if (count == 0) return JNI_FALSE;
    for (jint i = 0; checkValid && i < count; i++) {
        jfloatArray points = facePoints(env, faces, i);
        if (points == NULL || (*env)->GetArrayLength(env, points) == 0) return JNI_FALSE;
    }
    if (e->frame != NULL) (*env)->DeleteGlobalRef(env, e->frame);
    e->frame = (jobjectArray)(*env)->NewGlobalRef(env, faces);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(nativeGet3DRecontrctData)(JNIEnv *env, jobject self, jlong instance,
        jint faceIndex, jint algoPointUnits, jint vertexBufRefine, jlong featureDataHandler,
        jboolean support2D, jboolean support3D, jobject reconData) {
    Engine *e = engine(instance);
    if (!support2D || !hasFace(env, e, faceIndex)) return;
    jfloatArray points = facePoints(env, e->frame, faceIndex);
    if (points == NULL) return;
    jsize length = (*env)->GetArrayLength(env, points);
    jfloatArray copy = (*env)->NewFloatArray(env, length);
    jfloat *values = (*env)->GetFloatArrayElements(env, points, NULL);
    (*env)->SetFloatArrayRegion(env, copy, 0, length, values);
    (*env)->ReleaseFloatArrayElements(env, points, values, JNI_ABORT);
    jfieldID infoId = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, reconData), "LandMarkInfo",
            "Lcom/renvozo/libmt3dface/data/MTFace3DLandmarkInfo;");
    jobject info = (*env)->GetObjectField(env, reconData, infoId);
    jfieldID landmarkId = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "Landmark2D", "[F");
    (*env)->SetObjectField(env, info, landmarkId, copy);
}
