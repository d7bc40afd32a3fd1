/*
 * Part of the VPN device stand-in (stubs/robolectric/com/dratanix/ShadowVpnServiceBuilder.java):
 * the JVM has no socketpair, so this makes one and wraps descriptors in java.io.FileDescriptor.
 */
#include <jni.h>
#include <sys/socket.h>

/* Two connected AF_UNIX SOCK_SEQPACKET fds: one read()/write() per packet, as on a tun fd. */
JNIEXPORT jintArray JNICALL Java_com_dratanix_ShadowVpnServiceBuilder_socketPair(JNIEnv *env, jclass cls) {
    int sv[2];
    if (socketpair(AF_UNIX, SOCK_SEQPACKET, 0, sv) != 0) return NULL;
    jintArray fds = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, fds, 0, 2, sv);
    return fds;
}

/* A java.io.FileDescriptor for fd (JNI may set its private field). */
JNIEXPORT jobject JNICALL Java_com_dratanix_ShadowVpnServiceBuilder_fileDescriptor(JNIEnv *env, jclass cls, jint fd) {
    jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "fd", "I"), fd);
    return o;
}
