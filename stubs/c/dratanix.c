/*
 * Stand-in for the app's native core (outside code), built by the pom into libdratanix.so.
 *
 * - For MagnetAccess: the deadline table. Every request gets a handle with a deadline;
 *   ntSettle says whether it is still alive, ntCancelDeadline drops it.
 * - For DrataNix: c, d, e, f, j. e(cid) asks k() for the protocol, takes the session the backend
 *   stand-in (com.dratanix.Backend) opened for cid, reports state 1, builds the tunnel through b()
 *   and reports 2. A worker reads the tunnel, counts bytes and packets, answers ICMP echo
 *   requests, reports the counts through a(upb, upp, dnb, dnp) each second and calls h() when
 *   the session's time is up. f() stops it and closes the session at the backend.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static JavaVM *vm;
static jclass backend;
static jmethodID open_session, close_session;

typedef struct {
    jobject service;
    jmethodID state, build, stats, protocol, ended;
    pthread_mutex_t lock;
    pthread_t worker;
    int running;
    volatile int stop;
    int fd;
    jlong cid, expires_at;
    jboolean premium;
    jlong upb, upp, dnb, dnp;
} ctx_t;

static long long now_ms(clockid_t clock) {
    struct timespec ts;
    clock_gettime(clock, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    JNIEnv *env;
    vm = jvm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "com/dratanix/Backend");
    if (c == NULL) return JNI_ERR;
    backend = (*env)->NewGlobalRef(env, c);
    open_session = (*env)->GetStaticMethodID(env, backend, "openSession", "(JI)Ljava/lang/String;");
    close_session = (*env)->GetStaticMethodID(env, backend, "closeSession", "(J)V");
    return open_session && close_session ? JNI_VERSION_1_6 : JNI_ERR;
}

/* ---- deadline table ---- */

#define SLOTS 256
static struct { jlong handle; long long deadline; } slots[SLOTS];
static jlong last_handle;
static pthread_mutex_t slots_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jlong JNICALL Java_com_dratanix_MagnetAccess_00024Companion_ntDeadline(JNIEnv *env, jobject obj, jlong millis) {
    pthread_mutex_lock(&slots_lock);
    int pick = 0;
    /* A free slot, else the one due first: that request is dropped. */
    for (int n = 0; n < SLOTS; n++) {
        if (slots[n].handle == 0) { pick = n; break; }
        if (slots[n].deadline < slots[pick].deadline) pick = n;
    }
    jlong handle = ++last_handle;
    slots[pick].handle = handle;
    slots[pick].deadline = now_ms(CLOCK_MONOTONIC) + millis;
    pthread_mutex_unlock(&slots_lock);
    return handle;
}

static int take_slot(jlong handle, int *alive) {
    int found = 0;
    pthread_mutex_lock(&slots_lock);
    for (int n = 0; n < SLOTS; n++) {
        if (slots[n].handle == handle) {
            *alive = now_ms(CLOCK_MONOTONIC) < slots[n].deadline;
            slots[n].handle = 0;
            found = 1;
            break;
        }
    }
    pthread_mutex_unlock(&slots_lock);
    return found;
}

JNIEXPORT jboolean JNICALL Java_com_dratanix_MagnetAccess_00024Companion_ntSettle(JNIEnv *env, jobject obj, jlong handle) {
    int alive = 0;
    return take_slot(handle, &alive) && alive;
}

JNIEXPORT void JNICALL Java_com_dratanix_MagnetAccess_00024Companion_ntCancelDeadline(JNIEnv *env, jobject obj, jlong handle) {
    int alive;
    take_slot(handle, &alive);
}

/* ---- the VPN service ---- */

static ctx_t *ctx_of(JNIEnv *env, jobject thiz) {
    jfieldID i = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "i", "J");
    return (ctx_t *) (intptr_t) (*env)->GetLongField(env, thiz, i);
}

static void report_state(JNIEnv *env, ctx_t *ctx, int state) {
    (*env)->CallVoidMethod(env, ctx->service, ctx->state, state);
}

static unsigned short checksum(const unsigned char *p, int len) {
    unsigned long sum = 0;
    for (int n = 0; n + 1 < len; n += 2) sum += (p[n] << 8) | p[n + 1];
    if (len & 1) sum += p[len - 1] << 8;
    while (sum >> 16) sum = (sum & 0xffff) + (sum >> 16);
    return (unsigned short) ~sum;
}

/* Turns an IPv4 ICMP echo request into its reply in place; 0 if the packet is something else. */
static int echo_reply(unsigned char *p, int len) {
    if (len < 28 || (p[0] >> 4) != 4 || p[9] != 1) return 0;
    int hl = (p[0] & 15) * 4;
    if (len < hl + 8 || p[hl] != 8) return 0;
    unsigned char addr[4];
    memcpy(addr, p + 12, 4);
    memcpy(p + 12, p + 16, 4);
    memcpy(p + 16, addr, 4);
    p[hl] = 0;
    p[hl + 2] = p[hl + 3] = 0;
    unsigned short sum = checksum(p + hl, len - hl);
    p[hl + 2] = sum >> 8;
    p[hl + 3] = sum & 0xff;
    return 1;
}

static void *work(void *arg) {
    ctx_t *ctx = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    unsigned char packet[65536];
    long long next_report = now_ms(CLOCK_MONOTONIC) + 1000;
    fcntl(ctx->fd, F_SETFL, fcntl(ctx->fd, F_GETFL) | O_NONBLOCK);
    while (!ctx->stop) {
        struct pollfd pfd = { ctx->fd, POLLIN, 0 };
        if (poll(&pfd, 1, 250) > 0) {
            int n;
            while ((n = read(ctx->fd, packet, sizeof packet)) > 0) {
                ctx->upb += n;
                ctx->upp++;
                if (echo_reply(packet, n) && write(ctx->fd, packet, n) == n) {
                    ctx->dnb += n;
                    ctx->dnp++;
                }
            }
        }
        if (now_ms(CLOCK_MONOTONIC) >= next_report) {
            next_report += 1000;
            (*env)->CallVoidMethod(env, ctx->service, ctx->stats, ctx->upb, ctx->upp, ctx->dnb, ctx->dnp);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
        long long now = now_ms(CLOCK_REALTIME);
        if (ctx->expires_at > 0 && now >= ctx->expires_at && !ctx->stop) {
            /* h() ends the session and calls f() back on this thread. */
            (*env)->CallVoidMethod(env, ctx->service, ctx->ended, (jlong) now, ctx->premium);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            break;
        }
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_session(JNIEnv *env, ctx_t *ctx) {
    pthread_mutex_lock(&ctx->lock);
    int running = ctx->running;
    ctx->running = 0;
    pthread_mutex_unlock(&ctx->lock);
    if (!running) return;
    ctx->stop = 1;
    if (pthread_equal(pthread_self(), ctx->worker)) pthread_detach(ctx->worker);
    else pthread_join(ctx->worker, NULL);
    close(ctx->fd);
    ctx->fd = -1;
    ctx->upb = ctx->upp = ctx->dnb = ctx->dnp = 0;
    (*env)->CallStaticVoidMethod(env, backend, close_session, ctx->cid);
}

JNIEXPORT jboolean JNICALL Java_com_dratanix_service_DrataNix_c(JNIEnv *env, jobject thiz) {
    ctx_t *ctx = calloc(1, sizeof(ctx_t));
    jclass cls = (*env)->GetObjectClass(env, thiz);
    ctx->service = (*env)->NewGlobalRef(env, thiz);
    ctx->state = (*env)->GetMethodID(env, cls, "a", "(I)V");
    ctx->build = (*env)->GetMethodID(env, cls, "b", "(Ljava/nio/ByteBuffer;)I");
    ctx->stats = (*env)->GetMethodID(env, cls, "a", "(JJJJ)V");
    ctx->protocol = (*env)->GetMethodID(env, cls, "k", "()I");
    ctx->ended = (*env)->GetMethodID(env, cls, "h", "(JZ)V");
    pthread_mutex_init(&ctx->lock, NULL);
    ctx->fd = -1;
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "i", "J"), (jlong) (intptr_t) ctx);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dratanix_service_DrataNix_e(JNIEnv *env, jobject thiz, jlong cid) {
    ctx_t *ctx = ctx_of(env, thiz);
    if (ctx == NULL) return JNI_FALSE;
    stop_session(env, ctx);
    jint protocol = (*env)->CallIntMethod(env, thiz, ctx->protocol);
    jstring text = (*env)->CallStaticObjectMethod(env, backend, open_session, cid, protocol);
    if (text == NULL) {
        report_state(env, ctx, 0);
        return JNI_FALSE;
    }
    report_state(env, ctx, 1);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    size_t len = strlen(chars);
    char *config = malloc(len + 1);
    memcpy(config, chars, len + 1);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    const char *line;
    ctx->expires_at = (line = strstr(config, "expires_at ")) ? atoll(line + 11) : 0;
    ctx->premium = (line = strstr(config, "premium ")) && line[8] == '1';
    jobject buffer = (*env)->NewDirectByteBuffer(env, config, (jlong) len);
    int fd = (*env)->CallIntMethod(env, thiz, ctx->build, buffer);
    free(config);
    if (fd < 0) {
        (*env)->CallStaticVoidMethod(env, backend, close_session, cid);
        report_state(env, ctx, 0);
        return JNI_FALSE;
    }
    ctx->fd = fd;
    ctx->cid = cid;
    ctx->stop = 0;
    ctx->running = 1;
    pthread_create(&ctx->worker, NULL, work, ctx);
    report_state(env, ctx, 2);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dratanix_service_DrataNix_f(JNIEnv *env, jobject thiz) {
    ctx_t *ctx = ctx_of(env, thiz);
    if (ctx != NULL) stop_session(env, ctx);
}

JNIEXPORT void JNICALL Java_com_dratanix_service_DrataNix_j(JNIEnv *env, jobject thiz) {
    ctx_t *ctx = ctx_of(env, thiz);
    if (ctx == NULL) return;
    stop_session(env, ctx);
    report_state(env, ctx, 0);
}

JNIEXPORT void JNICALL Java_com_dratanix_service_DrataNix_d(JNIEnv *env, jobject thiz) {
    ctx_t *ctx = ctx_of(env, thiz);
    if (ctx == NULL) return;
    stop_session(env, ctx);
    (*env)->DeleteGlobalRef(env, ctx->service);
    pthread_mutex_destroy(&ctx->lock);
    free(ctx);
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "i", "J"), 0);
}
