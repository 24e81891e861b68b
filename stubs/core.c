/*
 * STAND-IN, not the real library: see soam.h.
 *
 * core.c: the shared helpers, SoamFactory (initialize, connect) and the callback pools.
 * One queue per callback type; each worker of a pool waits on it and takes one event at a time.
 */
#include <errno.h>
#include <pwd.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "soam.h"
#include "com_platform_symphony_soam_SoamFactory.h"
#include "com_platform_symphony_soam_SoamCallbackThreadPool.h"
#include "com_platform_symphony_soam_SoamCallbackWorkerThread.h"

pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;

/* The callback types of SoamCallbackThreadPool that the stand-in posts to. */
#define SESSION_CALLBACK_TYPE "SessionCallbackType"
#define SECURITY_CALLBACK_TYPE "SecurityConnectionCallbackType"

char *dupstr(const char *s)
{
	return s ? strdup(s) : NULL;
}

char *jstr(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (!s)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (!chars)
		return NULL;
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

jstring newjstr(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

void throw_soam(JNIEnv *env, const char *fmt, ...)
{
	char message[1024];
	va_list ap;
	jclass cls;

	va_start(ap, fmt);
	vsnprintf(message, sizeof message, fmt, ap);
	va_end(ap);
	cls = (*env)->FindClass(env, PKG "SoamException");
	if (cls)
		(*env)->ThrowNew(env, cls, message);
}

/* A SoamException of the failure type, for a task whose service threw. */
jobject failure_exception(JNIEnv *env, const char *message)
{
	jclass cls = (*env)->FindClass(env, PKG "SoamException");
	jfieldID type;

	if (!cls)
		return NULL;
	type = (*env)->GetStaticFieldID(env, cls, "s_ERROR_TYPE_FAILURE_EXCEPTION", "Ljava/lang/String;");
	if (!type)
		return NULL;
	return new_object(env, PKG "SoamException", "(Ljava/lang/String;ILjava/lang/String;)V",
		newjstr(env, message), (jint)0, (*env)->GetStaticObjectField(env, cls, type));
}

/* Clears the pending exception and returns its message (or, without one, its text). */
char *exception_text(JNIEnv *env)
{
	jthrowable t = (*env)->ExceptionOccurred(env);
	jclass cls;
	jstring text = NULL;
	char *result = NULL;

	(*env)->ExceptionClear(env);
	cls = (*env)->FindClass(env, "java/lang/Throwable");
	if (t && cls) {
		text = (*env)->CallObjectMethod(env, t,
			(*env)->GetMethodID(env, cls, "getMessage", "()Ljava/lang/String;"));
		if (!text && !(*env)->ExceptionCheck(env))
			text = (*env)->CallObjectMethod(env, t,
				(*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;"));
		(*env)->ExceptionClear(env);
		result = jstr(env, text);
	}
	return result ? result : strdup("unknown error");
}

/* Clears the pending exception, if any, and returns the first one seen. */
jthrowable keep_exception(JNIEnv *env, jthrowable first)
{
	jthrowable t = (*env)->ExceptionOccurred(env);

	if (t) {
		(*env)->ExceptionClear(env);
		if (!first)
			return t;
	}
	return first;
}

jobject new_object(JNIEnv *env, const char *cls, const char *sig, ...)
{
	jclass c = (*env)->FindClass(env, cls);
	jmethodID init;
	jobject obj;
	va_list ap;

	if (!c)
		return NULL;
	init = (*env)->GetMethodID(env, c, "<init>", sig);
	if (!init)
		return NULL;
	va_start(ap, sig);
	obj = (*env)->NewObjectV(env, c, init, ap);
	va_end(ap);
	(*env)->DeleteLocalRef(env, c);
	return obj;
}

/* Calls a void method of a Java object; returns -1 when it threw (the exception stays pending). */
int call_void(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID method;
	va_list ap;

	if (!obj) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), name);
		return -1;
	}
	cls = (*env)->GetObjectClass(env, obj);
	method = (*env)->GetMethodID(env, cls, name, sig);
	if (!method)
		return -1;
	va_start(ap, sig);
	(*env)->CallVoidMethodV(env, obj, method, ap);
	va_end(ap);
	(*env)->DeleteLocalRef(env, cls);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

jstring system_property(JNIEnv *env, const char *name)
{
	jclass cls = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, cls, "getProperty",
		"(Ljava/lang/String;)Ljava/lang/String;");

	jstring value = (*env)->CallStaticObjectMethod(env, cls, get, (*env)->NewStringUTF(env, name));

	return (*env)->ExceptionCheck(env) ? NULL : value;
}

/*
 * A view is a small native object that a Java wrapper owns (and its finalize frees) and that
 * points at a session or task, which the stand-in owns.
 */
jlong new_view(void *target)
{
	void **view = malloc(sizeof *view);

	*view = target;
	return H(view);
}

void *view_of(jlong view)
{
	return *P(void *, view);
}

void free_view(jlong view)
{
	free(P(void *, view));
}

/* ---------------------------------------------------------------- callback pools */

enum { SECURITY_EVENT, RESPONSE_EVENT };

typedef struct event {
	struct event *next;
	int kind;
	jobject target;     /* global reference: the security callback or the session callback */
	task *t;            /* a response's task */
	char *result, *error;
	int done;           /* a security question is answered (the connecting thread owns it) */
} event;

typedef struct pool pool;
typedef struct worker {
	pool *owner;
} worker;

struct pool {
	pool *next;
	char *type;
	int shutdown, workers, handed;
	worker *syncs;
	event *head, *tail;
};

static pool *g_pools;
static int g_initialized;

/* Called with the lock held. */
static pool *find_pool(const char *type)
{
	pool *p;

	for (p = g_pools; p; p = p->next)
		if (strcmp(p->type, type) == 0)
			return p;
	return NULL;
}

/* Called with the lock held; returns -1 when no pool of that type runs. */
static int post_event(const char *type, event *ev)
{
	pool *p = find_pool(type);

	if (!p || p->shutdown)
		return -1;
	ev->next = NULL;
	if (p->tail)
		p->tail->next = ev;
	else
		p->head = ev;
	p->tail = ev;
	WAKE();
	return 0;
}

int post_response(JNIEnv *env, jobject callback, task *t)
{
	event *ev = calloc(1, sizeof *ev);

	ev->kind = RESPONSE_EVENT;
	ev->target = (*env)->NewGlobalRef(env, callback);
	ev->t = t;
	if (post_event(SESSION_CALLBACK_TYPE, ev) == 0)
		return 0;
	(*env)->DeleteGlobalRef(env, ev->target);
	free(ev);
	return -1;
}

FN(void, SoamCallbackThreadPool, nativeCreateCallbackManager)(JNIEnv *env, jobject self,
	jint numThreads, jstring callbackType)
{
	char *type = jstr(env, callbackType);
	pool *p;

	if (!type) {
		throw_soam(env, "no callback type");
		return;
	}
	LOCK();
	p = find_pool(type);
	if (!p) {
		p = calloc(1, sizeof *p);
		p->type = type;
		p->next = g_pools;
		g_pools = p;
	} else {
		free(type);
	}
	p->shutdown = 0;
	p->workers = numThreads > 0 ? numThreads : 0;
	p->handed = 0;
	p->syncs = calloc(p->workers + 1, sizeof *p->syncs);
	UNLOCK();
}

FN(jlong, SoamCallbackThreadPool, nativeGetNextSyncObj)(JNIEnv *env, jobject self, jstring callbackType)
{
	char *type = jstr(env, callbackType);
	worker *w = NULL;
	pool *p;

	LOCK();
	p = type ? find_pool(type) : NULL;
	if (p && p->handed < p->workers) {
		w = &p->syncs[p->handed++];
		w->owner = p;
	}
	UNLOCK();
	free(type);
	return H(w);
}

FN(void, SoamCallbackThreadPool, nativeShutdownCallbackManager)(JNIEnv *env, jobject self,
	jstring callbackType)
{
	char *type = jstr(env, callbackType);
	event *ev, *next;
	pool *p;

	LOCK();
	p = type ? find_pool(type) : NULL;
	if (p) {
		p->shutdown = 1;
		for (ev = p->head; ev; ev = next) {
			next = ev->next;
			if (ev->kind == SECURITY_EVENT) {
				ev->error = strdup("the security callback pool was shut down");
				ev->done = 1;
			} else {
				(*env)->DeleteGlobalRef(env, ev->target);
				free(ev);
			}
		}
		p->head = p->tail = NULL;
		WAKE();
	}
	UNLOCK();
	free(type);
}

FN(void, SoamCallbackWorkerThread, nativeWaitForCallbackEvent)(JNIEnv *env, jobject self, jlong syncObj)
{
	worker *w = P(worker, syncObj);

	if (!w) {
		throw_soam(env, "the callback worker has no sync object");
		return;
	}
	LOCK();
	while (!w->owner->shutdown && !w->owner->head)
		pthread_cond_wait(&g_cond, &g_lock);
	UNLOCK();
}

static void answer_security(JNIEnv *env, event *ev)
{
	jclass cls = (*env)->GetObjectClass(env, ev->target);
	jmethodID get = (*env)->GetMethodID(env, cls, "getUserName", "()Ljava/lang/String;");
	jstring name = get ? (*env)->CallObjectMethod(env, ev->target, get) : NULL;
	char *result = NULL, *error = NULL;

	if ((*env)->ExceptionCheck(env))
		error = exception_text(env);
	else
		result = jstr(env, name);
	LOCK();
	ev->result = result;
	ev->error = error;
	ev->done = 1;
	WAKE();
	UNLOCK();
}

static void deliver_response(JNIEnv *env, event *ev)
{
	jobject handle = new_object(env, PKG "SoamTaskOutputHandle", "(JZ)V", new_view(ev->t), JNI_TRUE);

	if (handle)
		call_void(env, ev->target, "onResponse", "(L" PKG "TaskOutputHandle;)V", handle);
	/* An exception of the application's callback ends with its call; the pool serves on. */
	(*env)->ExceptionClear(env);
	(*env)->DeleteGlobalRef(env, ev->target);
	free(ev);
}

FN(void, SoamCallbackWorkerThread, nativeProcessNextCallbackEvent)(JNIEnv *env, jobject self,
	jstring callbackType, jlong syncObj)
{
	worker *w = P(worker, syncObj);
	event *ev = NULL;

	if (!w)
		return;
	LOCK();
	ev = w->owner->head;
	if (ev) {
		w->owner->head = ev->next;
		if (!w->owner->head)
			w->owner->tail = NULL;
	}
	UNLOCK();
	if (!ev)
		return;
	if (ev->kind == SECURITY_EVENT)
		answer_security(env, ev);
	else
		deliver_response(env, ev);
}

/* ---------------------------------------------------------------- SoamFactory */

FN(void, SoamFactory, nativeInitialize)(JNIEnv *env, jclass cls)
{
	LOCK();
	g_initialized = 1;
	UNLOCK();
}

FN(void, SoamFactory, nativeUninitialize)(JNIEnv *env, jclass cls)
{
	LOCK();
	g_initialized = 0;
	UNLOCK();
}

/* Asks the security callback for the user name, on the security callback pool's thread. */
static char *ask_user_name(JNIEnv *env, jobject callback)
{
	event ev;

	memset(&ev, 0, sizeof ev);
	ev.kind = SECURITY_EVENT;
	ev.target = (*env)->NewGlobalRef(env, callback);
	LOCK();
	if (post_event(SECURITY_CALLBACK_TYPE, &ev) != 0) {
		ev.error = strdup("the security callback pool is not running");
		ev.done = 1;
	}
	while (!ev.done)
		pthread_cond_wait(&g_cond, &g_lock);
	UNLOCK();
	(*env)->DeleteGlobalRef(env, ev.target);
	if (ev.error) {
		throw_soam(env, "the connection security callback failed: %s", ev.error);
		free(ev.error);
		free(ev.result);
		return NULL;
	}
	if (!ev.result || !*ev.result) {
		throw_soam(env, "the connection security callback gave no user name");
		free(ev.result);
		return NULL;
	}
	return ev.result;
}

static char *os_user(JNIEnv *env)
{
	struct passwd *pw = getpwuid(geteuid());
	const char *name = pw ? pw->pw_name : getenv("USER");

	if (!name || !*name) {
		throw_soam(env, "the user that this process runs as has no name");
		return NULL;
	}
	return strdup(name);
}

static jobject connect_as(JNIEnv *env, jstring consumerId, jstring selection, jobject callback)
{
	conn *c;
	char *user;
	int initialized;

	LOCK();
	initialized = g_initialized;
	UNLOCK();
	if (!initialized) {
		throw_soam(env, "the API is not initialized: call SoamFactory.initialize() first");
		return NULL;
	}
	user = callback ? ask_user_name(env, callback) : os_user(env);
	if (!user)
		return NULL;
	c = calloc(1, sizeof *c);
	c->user = user;
	c->consumerId = jstr(env, consumerId);
	c->selection = jstr(env, selection);
	return new_object(env, PKG "SoamConnection", "(JZJZ)V", H(c), JNI_FALSE,
		callback ? H((*env)->NewGlobalRef(env, callback)) : (jlong)0, JNI_TRUE);
}

FN(jobject, SoamFactory, nativeConnect)(JNIEnv *env, jclass cls, jstring consumerId, jobject callback)
{
	return connect_as(env, consumerId, NULL, callback);
}

FN(jobject, SoamFactory, nativeSelectiveConnect)(JNIEnv *env, jclass cls, jstring consumerId,
	jstring selectionCriteria, jobject callback)
{
	return connect_as(env, consumerId, selectionCriteria, callback);
}
