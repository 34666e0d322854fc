/* Stand-in for the OAID SDK's native library msaoaidsec (not served): an empty library; the SDK's Java side is the stand-in in stubs/. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
