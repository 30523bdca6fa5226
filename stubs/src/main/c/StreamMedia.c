/*
 * Stand-in for the native RTSP library "StreamMedia" (outside code) behind RtspClient.
 * No RTSP is spoken: start connects to the URL's host and port (554 when none is given), sends
 * one request line "PLAY <url> RTSP/1.0" with the user agent, and a reader thread passes every
 * chunk it reads to onDataCallBack. The server closing the stream gives onMessageCallBack(1), a
 * broken connection onMessageCallBack(3). With encryption set, the data is XORed with the key.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <pthread.h>
#include <sys/socket.h>

#define MSG_STREAM_END 1
#define MSG_CONNECTION_BROKEN 3

struct client {
	JavaVM *vm;
	jobject listener;
	int fd;
	int running;
	int paused;
	int has_thread;
	pthread_t thread;
	pthread_mutex_t lock;
	pthread_cond_t cond;
	char agent[128];
	char key[128];
	size_t keylen;
	size_t keypos;
};

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeStartUP(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeCleanUP(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_mm_android_stream_client_RtspClient_nativeCreateHandler(JNIEnv *env, jobject self,
	jobject listener, jint type)
{
	struct client *c = calloc(1, sizeof(*c));
	if (c == NULL || listener == NULL) {
		free(c);
		return 0;
	}
	(*env)->GetJavaVM(env, &c->vm);
	c->listener = (*env)->NewGlobalRef(env, listener);
	c->fd = -1;
	pthread_mutex_init(&c->lock, NULL);
	pthread_cond_init(&c->cond, NULL);
	return (jlong)(intptr_t)c;
}

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeSetUserAgent(JNIEnv *env, jobject self,
	jlong h, jstring agent)
{
	struct client *c = (struct client *)(intptr_t)h;
	const char *s = (*env)->GetStringUTFChars(env, agent, NULL);
	snprintf(c->agent, sizeof(c->agent), "%s", s);
	(*env)->ReleaseStringUTFChars(env, agent, s);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeSetEncrypt(JNIEnv *env, jobject self,
	jlong h, jstring pwd, jint level, jint algorithm, jint keyExchange, jint integrity)
{
	struct client *c = (struct client *)(intptr_t)h;
	const char *s;
	if (pwd == NULL)
		return -1;
	s = (*env)->GetStringUTFChars(env, pwd, NULL);
	snprintf(c->key, sizeof(c->key), "%s", s);
	c->keylen = strlen(c->key);
	c->keypos = 0;
	(*env)->ReleaseStringUTFChars(env, pwd, s);
	return 0;
}

static void message(JNIEnv *env, struct client *c, int code)
{
	jclass cls = (*env)->GetObjectClass(env, c->listener);
	(*env)->CallVoidMethod(env, c->listener, (*env)->GetMethodID(env, cls, "onMessageCallBack", "(I)V"), code);
}

static void *reader(void *arg)
{
	struct client *c = arg;
	JNIEnv *env;
	jmethodID data;
	char buf[4096];
	ssize_t n, i;

	(*c->vm)->AttachCurrentThread(c->vm, (void **)&env, NULL);
	data = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->listener), "onDataCallBack", "([BI)V");
	for (;;) {
		pthread_mutex_lock(&c->lock);
		while (c->paused && c->running)
			pthread_cond_wait(&c->cond, &c->lock);
		pthread_mutex_unlock(&c->lock);
		if (!c->running)
			break;
		n = read(c->fd, buf, sizeof(buf));
		if (!c->running)
			break;
		if (n <= 0) {
			message(env, c, n == 0 ? MSG_STREAM_END : MSG_CONNECTION_BROKEN);
			break;
		}
		for (i = 0; c->keylen > 0 && i < n; i++)
			buf[i] ^= c->key[c->keypos++ % c->keylen];
		jbyteArray array = (*env)->NewByteArray(env, (jsize)n);
		(*env)->SetByteArrayRegion(env, array, 0, (jsize)n, (jbyte *)buf);
		(*env)->CallVoidMethod(env, c->listener, data, array, (jint)n);
		(*env)->DeleteLocalRef(env, array);
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionClear(env);
	}
	(*c->vm)->DetachCurrentThread(c->vm);
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeStreamStart(JNIEnv *env, jobject self,
	jlong h, jstring url, jint socketID)
{
	struct client *c = (struct client *)(intptr_t)h;
	char host[256], port[16] = "554", request[1024];
	const char *u, *p, *end;
	struct addrinfo hints, *res = NULL, *ai;
	int fd = -1;
	size_t len;

	if (url == NULL || c->running)
		return -1;
	u = (*env)->GetStringUTFChars(env, url, NULL);
	p = strstr(u, "://");
	p = p ? p + 3 : u;
	end = p + strcspn(p, ":/");
	len = (size_t)(end - p) < sizeof(host) ? (size_t)(end - p) : sizeof(host) - 1;
	memcpy(host, p, len);
	host[len] = 0;
	if (*end == ':')
		snprintf(port, sizeof(port), "%d", atoi(end + 1));
	snprintf(request, sizeof(request), "PLAY %s RTSP/1.0\r\nUser-Agent: %s\r\n\r\n", u, c->agent);
	(*env)->ReleaseStringUTFChars(env, url, u);

	memset(&hints, 0, sizeof(hints));
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0)
		return -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		if (fd >= 0)
			close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	if (fd < 0)
		return -1;
	if (write(fd, request, strlen(request)) < 0) {
		close(fd);
		return -1;
	}
	c->fd = fd;
	c->running = 1;
	c->paused = 0;
	if (pthread_create(&c->thread, NULL, reader, c) != 0) {
		c->running = 0;
		close(fd);
		c->fd = -1;
		return -1;
	}
	c->has_thread = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeStreamPlay(JNIEnv *env, jobject self,
	jlong h, jobject param)
{
	struct client *c = (struct client *)(intptr_t)h;
	pthread_mutex_lock(&c->lock);
	c->paused = 0;
	pthread_cond_broadcast(&c->cond);
	pthread_mutex_unlock(&c->lock);
	return c->running ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeStreamPause(JNIEnv *env, jobject self, jlong h)
{
	struct client *c = (struct client *)(intptr_t)h;
	pthread_mutex_lock(&c->lock);
	c->paused = 1;
	pthread_mutex_unlock(&c->lock);
	return c->running ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeStreamPutAudio(JNIEnv *env, jobject self,
	jlong h, jbyteArray data)
{
	struct client *c = (struct client *)(intptr_t)h;
	jsize n;
	jbyte *bytes;
	ssize_t written;
	if (!c->running || data == NULL)
		return -1;
	n = (*env)->GetArrayLength(env, data);
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	written = write(c->fd, bytes, n);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return written == n ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeStreamClose(JNIEnv *env, jobject self, jlong h)
{
	struct client *c = (struct client *)(intptr_t)h;
	pthread_mutex_lock(&c->lock);
	c->running = 0;
	pthread_cond_broadcast(&c->cond);
	pthread_mutex_unlock(&c->lock);
	if (c->fd >= 0)
		shutdown(c->fd, SHUT_RDWR);
	if (c->has_thread && !pthread_equal(c->thread, pthread_self()))
		pthread_join(c->thread, NULL);
	c->has_thread = 0;
	if (c->fd >= 0)
		close(c->fd);
	c->fd = -1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mm_android_stream_client_RtspClient_nativeDestoryHandler(JNIEnv *env, jobject self, jlong h)
{
	struct client *c = (struct client *)(intptr_t)h;
	(*env)->DeleteGlobalRef(env, c->listener);
	pthread_mutex_destroy(&c->lock);
	pthread_cond_destroy(&c->cond);
	free(c);
	return 0;
}
