/*
 * Stand-in for SDL's native library (libSDL2): the one call the Java side makes into it. It prints
 * what it received to standard error, so that a run shows what reached the native side.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_nativeSetenv(JNIEnv *env, jclass cls,
        jstring name, jstring value) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    setenv(n, v, 1);
    fprintf(stderr, "native: setenv %s=%s\n", n, v);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, value, v);
}
