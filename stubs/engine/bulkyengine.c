/*
 * Stand-in for the game's native engine (libbulkyengine), which is not part of this project.
 * It implements every native method of com.prinenor.engine.BulkyEngineJNI by logging the call
 * and its arguments through android.util.Log (tag "BulkyEngine"), so a run sees what reached
 * the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *format, ...)
{
    char message[256];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "BulkyEngine"), (*env)->NewStringUTF(env, message));
}

#define ENGINE(name) JNIEXPORT void JNICALL Java_com_prinenor_engine_BulkyEngineJNI_##name
#define NO_ARGS(name) ENGINE(name)(JNIEnv *env, jclass c) { logCall(env, #name "()"); }

NO_ARGS(onCreate)
NO_ARGS(onRestart)
NO_ARGS(onStart)
NO_ARGS(onResume)
NO_ARGS(onPause)
NO_ARGS(onStop)
NO_ARGS(onDestroy)
NO_ARGS(onVideoAdWillStart)
NO_ARGS(onVideoAdWillFinish)
NO_ARGS(onSurfaceCreated)
NO_ARGS(onDrawFrame)

ENGINE(onCurrencyRedeemed)(JNIEnv *env, jclass c, jint amount) { logCall(env, "onCurrencyRedeemed(%d)", amount); }
ENGINE(onItemBought)(JNIEnv *env, jclass c, jint itemCode) { logCall(env, "onItemBought(%d)", itemCode); }
ENGINE(onSurfaceChanged)(JNIEnv *env, jclass c, jint width, jint height) { logCall(env, "onSurfaceChanged(%d, %d)", width, height); }
ENGINE(onKeyDown)(JNIEnv *env, jclass c, jint keyCode, jint unicodeChar) { logCall(env, "onKeyDown(%d, %d)", keyCode, unicodeChar); }
ENGINE(onKeyUp)(JNIEnv *env, jclass c, jint keyCode, jint unicodeChar) { logCall(env, "onKeyUp(%d, %d)", keyCode, unicodeChar); }

ENGINE(onSensorEvent)(JNIEnv *env, jclass c, jint sensorType, jfloat x, jfloat y, jfloat z, jlong timestamp)
{
    logCall(env, "onSensorEvent(%d, %g, %g, %g, %lld)", sensorType, x, y, z, (long long) timestamp);
}
