/*
 * Stand-in for the native signalling client library libbukasdksignal (not the real library), behind
 * tv.buka.sdk.jni.signal.SignalJNI. Service 1 is one TCP connection to the first server of the list
 * that answers. Packets are [1 byte type][4 byte big-endian length][content]; a reader thread hands
 * each whole packet to SignalJNI.SignalMsgCallBack and reports the link through
 * SignalJNI.SignalStatusCallBack (0 connected, -1 failed or dropped). Heartbeats ('H', empty) are
 * sent when the link is idle for the keep-alive time and are answered by the server; they never
 * reach Java. A link closed by CloseService or StopService reports nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <stdlib.h>
#include <stdio.h>
#include <unistd.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <netdb.h>
#include <sys/socket.h>

#define MAX_SERVERS 8
#define HEARTBEAT 'H'

struct server {
    char ip[256];
    int port;
};

/* One connection; freed by its reader thread. */
struct conn {
    int fd;
    int closed; /* set under lock by CloseService/StopService: no more callbacks */
    struct server servers[MAX_SERVERS];
    int server_count;
};

static JavaVM *jvm;
static jclass signal_class;
static jmethodID msg_callback;
static jmethodID status_callback;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct server servers[MAX_SERVERS];
static int server_count;
static int connect_over_time = 2;
static int max_msg_buf_size = 102400;
static int keep_alive_time = 8;
static struct conn *current;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

/* Takes the class on a Java thread: a native thread's FindClass would not see the app's loader. */
static void keep_class(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (signal_class == NULL) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        signal_class = (*env)->NewGlobalRef(env, cls);
        msg_callback = (*env)->GetStaticMethodID(env, cls, "SignalMsgCallBack", "(I[BII)V");
        status_callback = (*env)->GetStaticMethodID(env, cls, "SignalStatusCallBack", "(IILjava/lang/String;I)V");
    }
    pthread_mutex_unlock(&lock);
}

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Calls back into Java unless the connection was closed on purpose; runs under the lock. */
static void report_status(JNIEnv *env, struct conn *c, int status, struct server *s) {
    pthread_mutex_lock(&lock);
    if (!c->closed) {
        jstring ip = (*env)->NewStringUTF(env, s->ip);
        (*env)->CallStaticVoidMethod(env, signal_class, status_callback, 1, status, ip, s->port);
        clear_exception(env);
        (*env)->DeleteLocalRef(env, ip);
    }
    pthread_mutex_unlock(&lock);
}

static void report_msg(JNIEnv *env, struct conn *c, const unsigned char *buf, int size) {
    pthread_mutex_lock(&lock);
    if (!c->closed) {
        jbyteArray arr = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, arr, 0, size, (const jbyte *) buf);
        (*env)->CallStaticVoidMethod(env, signal_class, msg_callback, 1, arr, size, 0);
        clear_exception(env);
        (*env)->DeleteLocalRef(env, arr);
    }
    pthread_mutex_unlock(&lock);
}

static int connect_to(struct server *s, int timeout_s) {
    char port[16];
    struct addrinfo hints, *res, *ai;
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(port, sizeof port, "%d", s->port);
    if (getaddrinfo(s->ip, port, &hints, &res) != 0) {
        return -1;
    }
    for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) {
            continue;
        }
        int flags = fcntl(fd, F_GETFL, 0);
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        int r = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (r < 0 && errno == EINPROGRESS) {
            struct pollfd p = {fd, POLLOUT, 0};
            int err = 0;
            socklen_t len = sizeof err;
            if (poll(&p, 1, timeout_s * 1000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0) {
                r = 0;
            }
        }
        if (r == 0) {
            fcntl(fd, F_SETFL, flags);
        } else {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

static int send_all(int fd, const unsigned char *buf, int size) {
    int sent = 0;
    while (sent < size) {
        ssize_t n = send(fd, buf + sent, size - sent, MSG_NOSIGNAL);
        if (n <= 0) {
            return -1;
        }
        sent += n;
    }
    return sent;
}

/* Reads exactly size bytes; gives up after idle_ms without data (returns 0), -1 on error or end. */
static int read_full(int fd, unsigned char *buf, int size, int idle_ms) {
    int got = 0;
    while (got < size) {
        struct pollfd p = {fd, POLLIN, 0};
        int r = poll(&p, 1, idle_ms);
        if (r == 0) {
            return got == 0 ? 0 : -1;
        }
        if (r < 0) {
            return -1;
        }
        ssize_t n = recv(fd, buf + got, size - got, 0);
        if (n <= 0) {
            return -1;
        }
        got += n;
    }
    return size;
}

static void *reader(void *arg) {
    struct conn *c = arg;
    JNIEnv *env;
    struct server *s = NULL;
    int i;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    for (i = 0; i < c->server_count; i++) {
        int fd = connect_to(&c->servers[i], connect_over_time);
        pthread_mutex_lock(&lock);
        if (c->closed && fd >= 0) {
            close(fd);
            fd = -1;
        }
        c->fd = fd;
        pthread_mutex_unlock(&lock);
        if (fd >= 0 || c->closed) {
            s = &c->servers[i];
            break;
        }
    }
    if (c->fd < 0) {
        if (c->server_count > 0) {
            report_status(env, c, -1, &c->servers[0]);
        }
    } else {
        unsigned char head[5];
        int idle = 0;
        int max = max_msg_buf_size;
        report_status(env, c, 0, s);
        for (;;) {
            int r = read_full(c->fd, head, 5, keep_alive_time * 1000);
            if (r == 0) {
                /* idle: send a heartbeat; a second silent interval means the link is dead */
                unsigned char hb[5] = {HEARTBEAT, 0, 0, 0, 0};
                if (++idle > 2 || send_all(c->fd, hb, 5) < 0) {
                    break;
                }
                continue;
            }
            if (r < 0) {
                break;
            }
            idle = 0;
            int len = (head[1] << 24) | (head[2] << 16) | (head[3] << 8) | head[4];
            if (len < 0 || len > max) {
                break;
            }
            unsigned char *buf = malloc(5 + len);
            memcpy(buf, head, 5);
            if (len > 0 && read_full(c->fd, buf + 5, len, keep_alive_time * 1000 * 2) != len) {
                free(buf);
                break;
            }
            if (head[0] != HEARTBEAT) {
                report_msg(env, c, buf, 5 + len);
            }
            free(buf);
        }
        report_status(env, c, -1, s);
    }
    pthread_mutex_lock(&lock);
    if (current == c) {
        current = NULL;
    }
    if (c->fd >= 0) {
        close(c->fd);
    }
    pthread_mutex_unlock(&lock);
    free(c);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* Closes the current connection without reporting; its reader thread ends by itself. */
static void close_current(void) {
    pthread_mutex_lock(&lock);
    if (current != NULL) {
        current->closed = 1;
        if (current->fd >= 0) {
            shutdown(current->fd, SHUT_RDWR);
        }
        current = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_StartService(JNIEnv *env, jobject thiz) {
    keep_class(env, thiz);
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_SetConnectOverTime(JNIEnv *env, jobject thiz, jint seconds) {
    connect_over_time = seconds > 0 ? seconds : 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_SetMaxMagBufSize(JNIEnv *env, jobject thiz, jint size) {
    max_msg_buf_size = size;
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_SetKeepAliveTime(JNIEnv *env, jobject thiz, jint seconds) {
    keep_alive_time = seconds > 0 ? seconds : 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_SetServerList(JNIEnv *env, jobject thiz, jobject list, jint type) {
    jclass list_class = (*env)->GetObjectClass(env, list);
    jmethodID size = (*env)->GetMethodID(env, list_class, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, list_class, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size);
    int i;
    pthread_mutex_lock(&lock);
    server_count = 0;
    for (i = 0; i < n && server_count < MAX_SERVERS; i++) {
        jobject s = (*env)->CallObjectMethod(env, list, get, i);
        jclass server_class = (*env)->GetObjectClass(env, s);
        jstring ip = (*env)->GetObjectField(env, s, (*env)->GetFieldID(env, server_class, "ip", "Ljava/lang/String;"));
        jint port = (*env)->GetIntField(env, s, (*env)->GetFieldID(env, server_class, "port", "I"));
        if (ip != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, ip, NULL);
            snprintf(servers[server_count].ip, sizeof servers[server_count].ip, "%s", chars);
            (*env)->ReleaseStringUTFChars(env, ip, chars);
            servers[server_count++].port = port;
        }
        (*env)->DeleteLocalRef(env, s);
        (*env)->DeleteLocalRef(env, server_class);
    }
    n = server_count;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_CreateService(JNIEnv *env, jobject thiz, jint type) {
    pthread_t thread;
    struct conn *c = calloc(1, sizeof *c);
    keep_class(env, thiz);
    close_current();
    c->fd = -1;
    pthread_mutex_lock(&lock);
    memcpy(c->servers, servers, sizeof servers);
    c->server_count = server_count;
    current = c;
    pthread_mutex_unlock(&lock);
    if (pthread_create(&thread, NULL, reader, c) != 0) {
        pthread_mutex_lock(&lock);
        current = NULL;
        pthread_mutex_unlock(&lock);
        free(c);
        return -1;
    }
    pthread_detach(thread);
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_SendMsg(JNIEnv *env, jobject thiz, jbyteArray msg, jint size, jint type) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, msg, NULL);
    int r = -1;
    pthread_mutex_lock(&lock);
    if (current != NULL && current->fd >= 0) {
        r = send_all(current->fd, (const unsigned char *) bytes, size);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, msg, bytes, JNI_ABORT);
    return r;
}

JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_CloseService(JNIEnv *env, jobject thiz, jint type) {
    close_current();
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_buka_sdk_jni_signal_SignalJNI_StopService(JNIEnv *env, jobject thiz) {
    close_current();
    return 0;
}
