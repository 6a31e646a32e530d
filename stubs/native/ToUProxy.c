/*
 * Stand-in for the native P2P proxy library ToUProxy (outside code that cannot be had), behind
 * com.mm.android.dhproxy.client.DHProxyClient's native methods.
 *
 * Only the natives that Camera reaches (through init, status, query, addPort, portStatus, exit).
 * The P2P relay is a device somewhere else, so nothing here talks to a network: Init hands out a
 * session handle, Status reports 3 (ready), Query reports 1 (online) for any serial, and AddPort
 * opens a listening TCP socket on 127.0.0.1 (the tunnel's local end, which forwards nothing) and
 * returns its port; PortStatus reports 1 for such a port and 2 for an unknown one. Exit closes
 * what the session owns. Built by the pom with gcc: libToUProxy.so in target/native.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <pthread.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define MAX_SESSIONS 8
#define MAX_PORTS 16

struct port {
    int fd;          /* listening socket, -1 when the slot is free */
    int local_port;
};

struct session {
    int used;
    struct port ports[MAX_PORTS];
};

static struct session sessions[MAX_SESSIONS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Handles are index + 1, so that 0 and -1 stay "no session" for the Java side. */
static struct session *find(int handle)
{
    if (handle < 1 || handle > MAX_SESSIONS || !sessions[handle - 1].used)
        return NULL;
    return &sessions[handle - 1];
}

static int has_text(JNIEnv *env, jstring s)
{
    return s != NULL && (*env)->GetStringLength(env, s) > 0;
}

static int open_session(void)
{
    int i, j;
    for (i = 0; i < MAX_SESSIONS; i++) {
        if (!sessions[i].used) {
            memset(&sessions[i], 0, sizeof(sessions[i]));
            sessions[i].used = 1;
            for (j = 0; j < MAX_PORTS; j++)
                sessions[i].ports[j].fd = -1;
            return i + 1;
        }
    }
    return -1;
}

/* Opens a loopback listener on local_port (0: any free port); returns its port or -1. */
static int listen_local(int local_port, int *fd_out)
{
    struct sockaddr_in addr;
    socklen_t len = sizeof(addr);
    int one = 1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0)
        return -1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    addr.sin_port = htons((unsigned short) local_port);
    if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0 || listen(fd, 4) != 0
            || getsockname(fd, (struct sockaddr *) &addr, &len) != 0) {
        close(fd);
        return -1;
    }
    *fd_out = fd;
    return ntohs(addr.sin_port);
}

static struct port *find_port(struct session *s, int local_port)
{
    int i;
    for (i = 0; i < MAX_PORTS; i++)
        if (s->ports[i].fd >= 0 && s->ports[i].local_port == local_port)
            return &s->ports[i];
    return NULL;
}

static void close_port(struct port *p)
{
    close(p->fd);
    p->fd = -1;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_Init(
        JNIEnv *env, jobject self, jstring svraddr, jint svrport, jstring svrkey)
{
    int handle;
    if (!has_text(env, svraddr) || svrport <= 0 || svrport > 65535 || svrkey == NULL)
        return -1;
    pthread_mutex_lock(&lock);
    handle = open_session();
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_Status(
        JNIEnv *env, jobject self, jint handle)
{
    int ret;
    pthread_mutex_lock(&lock);
    ret = find(handle) ? 3 : -1;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_Query(
        JNIEnv *env, jobject self, jstring uuid, jint handle)
{
    int ret;
    if (!has_text(env, uuid))
        return 0;
    pthread_mutex_lock(&lock);
    ret = find(handle) ? 1 : -1;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_AddPort(
        JNIEnv *env, jobject self, jstring uuid, jint handle, jint remote_port, jint local_port)
{
    struct session *s;
    int i, fd, port = -1;
    if (!has_text(env, uuid) || remote_port <= 0 || remote_port > 65535
            || local_port < 0 || local_port > 65535)
        return -1;
    pthread_mutex_lock(&lock);
    s = find(handle);
    if (s != NULL) {
        for (i = 0; i < MAX_PORTS; i++) {
            if (s->ports[i].fd < 0) {
                port = listen_local(local_port, &fd);
                if (port > 0) {
                    s->ports[i].fd = fd;
                    s->ports[i].local_port = port;
                }
                break;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    return port;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_PortStatus(
        JNIEnv *env, jobject self, jint localport, jint handle)
{
    struct session *s;
    int ret = -1;
    pthread_mutex_lock(&lock);
    s = find(handle);
    if (s != NULL)
        ret = find_port(s, localport) != NULL ? 1 : 2;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_Exit(
        JNIEnv *env, jobject self, jint handle)
{
    struct session *s;
    int i;
    pthread_mutex_lock(&lock);
    s = find(handle);
    if (s != NULL) {
        for (i = 0; i < MAX_PORTS; i++)
            if (s->ports[i].fd >= 0)
                close_port(&s->ports[i]);
        s->used = 0;
    }
    pthread_mutex_unlock(&lock);
    return s != NULL ? 0 : -1;
}
