/*
 * Stand-in for the app's native engine (libmain): its main entry and the native methods of
 * AviewActivity. Each prints one line of what it received to standard error, so that a run shows
 * what reached the native side; none draws anything.
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, jstring s) {
    const char *c = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
    fprintf(stderr, " %s", c == NULL ? "(null)" : c);
    if (c != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_nativeRunMain(JNIEnv *env, jclass cls,
        jobjectArray arguments) {
    jsize count = (*env)->GetArrayLength(env, arguments);
    fprintf(stderr, "native: main");
    for (jsize i = 0; i < count; i++) {
        print_string(env, (jstring) (*env)->GetObjectArrayElement(env, arguments, i));
    }
    fprintf(stderr, "\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_inform_application_AviewActivity_globalConfiguratorFlush(JNIEnv *env,
        jobject activity) {
    fprintf(stderr, "native: globalConfiguratorFlush\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_inform_application_AviewActivity_actionViewIntentHandler(JNIEnv *env,
        jobject activity, jstring path, jstring name, jbyteArray content) {
    fprintf(stderr, "native: actionViewIntentHandler path");
    print_string(env, path);
    fprintf(stderr, " name");
    print_string(env, name);
    fprintf(stderr, " length %d\n", content == NULL ? -1 : (int) (*env)->GetArrayLength(env, content));
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_inform_application_AviewActivity_changeOrientation(JNIEnv *env,
        jobject activity, jint orientation) {
    fprintf(stderr, "native: changeOrientation %d\n", (int) orientation);
    fflush(stderr);
}
