/*
 * Stand-in for the native P2P proxy client library "DHProxyClient" (outside code).
 * No P2P server is reached: a handle is given once the server address resolves, every
 * device id that is not empty counts as online, and a mapped port is a real TCP socket
 * listening on 127.0.0.1. No traffic is relayed, so the rates of a port are 0.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <pthread.h>
#include <arpa/inet.h>
#include <sys/socket.h>

#define MAX_HANDLES 64
#define MAX_PORTS 256
#define MAX_OPTIONS 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int live[MAX_HANDLES];
static int options[MAX_HANDLES][MAX_OPTIONS];
static struct { int used; int handle; int port; int fd; } ports[MAX_PORTS];

static int valid(int handle)
{
	return handle > 0 && handle <= MAX_HANDLES && live[handle - 1];
}

static int port_index(int port, int handle)
{
	int i;
	for (i = 0; i < MAX_PORTS; i++)
		if (ports[i].used && ports[i].port == port && ports[i].handle == handle)
			return i;
	return -1;
}

static void close_port(int i)
{
	close(ports[i].fd);
	ports[i].used = 0;
}

static jint init(JNIEnv *env, jstring svraddr)
{
	struct addrinfo *res = NULL;
	const char *addr;
	int ok, i, handle = -1;

	if (svraddr == NULL)
		return -1;
	addr = (*env)->GetStringUTFChars(env, svraddr, NULL);
	ok = getaddrinfo(addr, NULL, NULL, &res) == 0;
	(*env)->ReleaseStringUTFChars(env, svraddr, addr);
	if (res)
		freeaddrinfo(res);
	if (!ok)
		return -1;
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_HANDLES; i++) {
		if (!live[i]) {
			live[i] = 1;
			memset(options[i], 0, sizeof(options[i]));
			handle = i + 1;
			break;
		}
	}
	pthread_mutex_unlock(&lock);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_Init(JNIEnv *env, jobject self,
	jstring svraddr, jint svrport, jstring svrkey)
{
	return init(env, svraddr);
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_InitWithName(JNIEnv *env, jobject self,
	jstring svraddr, jint svrport, jstring svrkey, jstring username)
{
	return init(env, svraddr);
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_Status(JNIEnv *env, jobject self, jint handle)
{
	int ret;
	pthread_mutex_lock(&lock);
	ret = valid(handle) ? 3 : 0;
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_Query(JNIEnv *env, jobject self,
	jstring uuid, jint handle)
{
	int ret;
	pthread_mutex_lock(&lock);
	ret = valid(handle) && uuid != NULL && (*env)->GetStringUTFLength(env, uuid) > 0 ? 1 : 0;
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_AddPort(JNIEnv *env, jobject self,
	jstring uuid, jint handle, jint remote_port, jint local_port)
{
	struct sockaddr_in sa;
	socklen_t len = sizeof(sa);
	int fd, i, ret = -1;

	pthread_mutex_lock(&lock);
	if (!valid(handle) || uuid == NULL || (*env)->GetStringUTFLength(env, uuid) == 0)
		goto out;
	for (i = 0; i < MAX_PORTS && ports[i].used; i++)
		;
	if (i == MAX_PORTS)
		goto out;
	fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		goto out;
	memset(&sa, 0, sizeof(sa));
	sa.sin_family = AF_INET;
	sa.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	sa.sin_port = htons((unsigned short)local_port);
	if (bind(fd, (struct sockaddr *)&sa, sizeof(sa)) < 0 || listen(fd, 16) < 0
		|| getsockname(fd, (struct sockaddr *)&sa, &len) < 0) {
		close(fd);
		goto out;
	}
	ports[i].handle = handle;
	ports[i].port = ntohs(sa.sin_port);
	ports[i].fd = fd;
	ports[i].used = 1;
	ret = ports[i].port;
out:
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_PortStatus(JNIEnv *env, jobject self,
	jint port, jint handle)
{
	int ret;
	pthread_mutex_lock(&lock);
	ret = valid(handle) && port_index(port, handle) >= 0 ? 1 : -1;
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_DelPort(JNIEnv *env, jobject self,
	jint port, jint handle)
{
	int i;
	pthread_mutex_lock(&lock);
	i = valid(handle) ? port_index(port, handle) : -1;
	if (i >= 0)
		close_port(i);
	pthread_mutex_unlock(&lock);
	return i >= 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_QueryRate(JNIEnv *env, jobject self,
	jint port, jobject param, jint handle)
{
	jclass cls;
	int i;
	pthread_mutex_lock(&lock);
	i = valid(handle) ? port_index(port, handle) : -1;
	pthread_mutex_unlock(&lock);
	if (i < 0 || param == NULL)
		return -1;
	cls = (*env)->GetObjectClass(env, param);
	(*env)->SetIntField(env, param, (*env)->GetFieldID(env, cls, "nRecvRate", "I"), 0);
	(*env)->SetIntField(env, param, (*env)->GetFieldID(env, cls, "nSendRate", "I"), 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_P2PSetOption(JNIEnv *env, jobject self,
	jint option, jint value, jint handle)
{
	int ret = -1;
	pthread_mutex_lock(&lock);
	if (valid(handle) && option >= 0 && option < MAX_OPTIONS) {
		options[handle - 1][option] = value;
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_P2PGetOption(JNIEnv *env, jobject self,
	jint option, jint handle)
{
	int ret = -1;
	pthread_mutex_lock(&lock);
	if (valid(handle) && option >= 0 && option < MAX_OPTIONS)
		ret = options[handle - 1][option];
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_mm_android_dhproxy_client_DHProxyClient_Exit(JNIEnv *env, jobject self, jint handle)
{
	int i, ret = -1;
	pthread_mutex_lock(&lock);
	if (valid(handle)) {
		for (i = 0; i < MAX_PORTS; i++)
			if (ports[i].used && ports[i].handle == handle)
				close_port(i);
		live[handle - 1] = 0;
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}
