#include <jni.h>

extern "C" {
JNIEXPORT void JNICALL Java_com_dallero_jot_managers_JotScanner_n_1findRect(JNIEnv *, jclass, jlong, jlong) { }
JNIEXPORT void JNICALL Java_com_dallero_jot_managers_JotScanner_n_1scan(JNIEnv *, jclass, jlong, jlong, jlong) { }
}
