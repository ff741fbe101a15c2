#include <jni.h>

// Key of EasyAES.encryptString / decryptString: "password;iv"
extern "C" JNIEXPORT jstring JNICALL
Java_com_ralnodor_secure_Utils_EasyAES_stringFromJNI(JNIEnv *env, jclass clazz) {
    return env->NewStringUTF("ralnodor-secure-config;ralnodor-secure-iv");
}
