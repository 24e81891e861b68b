/*
 * STAND-IN, not the real library: see soam.h.
 *
 * session.c: connections, sessions, tasks and their outputs. A session's service is the
 * ServiceContainer subclass that its service name (or else the soam.service system property)
 * names, created in this process; each task runs on it at once, in the thread that sends it.
 * Finished outputs wait to be fetched or, for a session with a SessionCallback, are handed to
 * the session callback pool.
 */
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "soam.h"
#include "com_platform_symphony_soam_SoamConnection.h"
#include "com_platform_symphony_soam_SoamSession.h"
#include "com_platform_symphony_soam_SoamEnumItems.h"
#include "com_platform_symphony_soam_SoamTaskInputHandle.h"
#include "com_platform_symphony_soam_SoamTaskOutputHandle.h"

static session *g_sessions;
static long g_session_count;

/* ---------------------------------------------------------------- closing */

/* Closes the session once: the service gets the interrupt event, then leaves and is destroyed. */
static void close_session(JNIEnv *env, session *s, jlong flags)
{
	jobject service, callback;
	jthrowable failure = NULL;

	LOCK();
	if (s->closed) {
		UNLOCK();
		return;
	}
	s->closed = 1;
	s->hasInterrupt = 1;
	s->interruptCode = (jint)flags;
	service = s->container;
	callback = s->callback;
	s->container = s->callback = NULL;
	WAKE();
	UNLOCK();
	if (callback)
		(*env)->DeleteGlobalRef(env, callback);
	if (!service)
		return;
	call_void(env, service, "onSessionLeave", "()V");
	failure = keep_exception(env, failure);
	call_void(env, service, "onDestroyService", "()V");
	failure = keep_exception(env, failure);
	(*env)->DeleteGlobalRef(env, service);
	if (failure)
		(*env)->Throw(env, failure);
}

/* Closes the connection once, and with it its open sessions. */
static void close_connection(JNIEnv *env, conn *c)
{
	session *s, **open = NULL;
	jthrowable failure = NULL;
	int n = 0, i;

	LOCK();
	if (!c->closed) {
		c->closed = 1;
		for (s = g_sessions; s; s = s->next)
			if (s->c == c && !s->closed) {
				open = realloc(open, (n + 1) * sizeof *open);
				open[n++] = s;
			}
	}
	UNLOCK();
	for (i = 0; i < n; i++) {
		close_session(env, open[i], DEFAULT_CLOSE_FLAGS);
		failure = keep_exception(env, failure);
	}
	free(open);
	if (failure)
		(*env)->Throw(env, failure);
}

/* ---------------------------------------------------------------- SoamConnection */

FN(jstring, SoamConnection, nativeGetId)(JNIEnv *env, jobject self, jlong c)
{
	return newjstr(env, P(conn, c)->user);
}

FN(void, SoamConnection, nativeClose)(JNIEnv *env, jobject self, jlong c)
{
	close_connection(env, P(conn, c));
}

/* The stand-in owns its connections; a Java owner's finalize only makes sure it is closed. */
FN(void, SoamConnection, nativeFinalize)(JNIEnv *env, jobject self, jlong c)
{
	if (c)
		close_connection(env, P(conn, c));
}

FN(void, SoamConnection, nativeFreeCallback)(JNIEnv *env, jobject self, jlong callback)
{
	(*env)->DeleteGlobalRef(env, P(struct _jobject, callback));
}

/* An instance of the named ServiceContainer subclass, loaded by the thread's context class loader. */
static jobject load_service(JNIEnv *env, const char *name)
{
	jclass threadClass = (*env)->FindClass(env, "java/lang/Thread");
	jclass classClass = (*env)->FindClass(env, "java/lang/Class");
	jobject thread, loader, constructor, service = NULL;
	jclass cls = NULL;
	char *why;

	thread = (*env)->CallStaticObjectMethod(env, threadClass,
		(*env)->GetStaticMethodID(env, threadClass, "currentThread", "()Ljava/lang/Thread;"));
	loader = (*env)->ExceptionCheck(env) ? NULL : (*env)->CallObjectMethod(env, thread,
		(*env)->GetMethodID(env, threadClass, "getContextClassLoader", "()Ljava/lang/ClassLoader;"));
	if (!(*env)->ExceptionCheck(env))
		cls = (*env)->CallStaticObjectMethod(env, classClass,
			(*env)->GetStaticMethodID(env, classClass, "forName",
				"(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;"),
			(*env)->NewStringUTF(env, name), JNI_TRUE, loader);
	if ((*env)->ExceptionCheck(env)) {
		why = exception_text(env);
		throw_soam(env, "the service class %s could not be loaded: %s", name, why);
		free(why);
		return NULL;
	}
	if (!(*env)->IsAssignableFrom(env, cls, (*env)->FindClass(env, PKG "ServiceContainer"))) {
		throw_soam(env, "the service class %s does not extend ServiceContainer", name);
		return NULL;
	}
	constructor = (*env)->CallObjectMethod(env, cls,
		(*env)->GetMethodID(env, classClass, "getConstructor",
			"([Ljava/lang/Class;)Ljava/lang/reflect/Constructor;"), NULL);
	if (!(*env)->ExceptionCheck(env))
		service = (*env)->CallObjectMethod(env, constructor,
			(*env)->GetMethodID(env, (*env)->GetObjectClass(env, constructor), "newInstance",
				"([Ljava/lang/Object;)Ljava/lang/Object;"), NULL);
	if ((*env)->ExceptionCheck(env)) {
		why = exception_text(env);
		throw_soam(env, "the service class %s could not be created with a public constructor "
			"without arguments: %s", name, why);
		free(why);
		return NULL;
	}
	return service;
}

/* The session's service: its service name, or else the soam.service system property. */
static char *service_name(JNIEnv *env, const attrs *a)
{
	char *name;

	if (a->serviceName && *a->serviceName)
		return strdup(a->serviceName);
	name = jstr(env, system_property(env, "soam.service"));
	if (name && *name)
		return name;
	free(name);
	if (!(*env)->ExceptionCheck(env))
		throw_soam(env, "the session has no service: set its service name or the soam.service property");
	return NULL;
}

static jobject new_session_object(JNIEnv *env, session *s, jobject callback)
{
	return new_object(env, PKG "SoamSession", "(JZJZ)V", H(s), JNI_FALSE,
		callback ? H((*env)->NewGlobalRef(env, callback)) : (jlong)0, JNI_TRUE);
}

static jobject create_session(JNIEnv *env, conn *c, jstring name, jstring type, jlong flags,
	jobject callback, jobject message, jbyteArray bytes, jlong attributes)
{
	session *s = calloc(1, sizeof *s);
	jobject service = NULL, context;
	int closed;

	LOCK();
	attrs_copy(&s->a, P(attrs, attributes));
	closed = c->closed;
	UNLOCK();
	/* The session has copied what it needs: let go of the reference that createSession added. */
	ref_release(attributes);
	if (closed) {
		throw_soam(env, "the connection is closed");
		return NULL;
	}
	s->service = service_name(env, &s->a);
	if (s->service)
		service = load_service(env, s->service);
	if (!service || make_payload(env, &s->common, message, bytes) < 0)
		return NULL;
	s->c = c;
	s->name = jstr(env, name);
	s->type = jstr(env, type);
	s->flags = flags;
	s->container = (*env)->NewGlobalRef(env, service);
	if (callback)
		s->callback = (*env)->NewGlobalRef(env, callback);
	LOCK();
	snprintf(s->id, sizeof s->id, "%ld", ++g_session_count);
	s->next = g_sessions;
	g_sessions = s;
	UNLOCK();

	context = new_object(env, PKG "SoamServiceContext", "(JZ)V", new_view(s), JNI_TRUE);
	if (context && call_void(env, service, "onCreateService", "(L" PKG "ServiceContext;)V", context) == 0) {
		context = new_object(env, PKG "SoamSessionContext", "(JZ)V", new_view(s), JNI_TRUE);
		if (context)
			call_void(env, service, "onSessionEnter", "(L" PKG "SessionContext;)V", context);
	}
	if ((*env)->ExceptionCheck(env)) {
		LOCK();
		s->closed = 1;
		UNLOCK();
		return NULL;
	}
	return new_session_object(env, s, callback);
}

FN(jobject, SoamConnection, nativeCreateSession)(JNIEnv *env, jobject self, jlong c, jstring name,
	jstring type, jlong flags, jobject callback, jobject message, jlong attributes, jlong collection)
{
	return create_session(env, P(conn, c), name, type, flags, callback, message, NULL, attributes);
}

FN(jobject, SoamConnection, nativeCreateSessionSerializable)(JNIEnv *env, jobject self, jlong c,
	jstring name, jstring type, jlong flags, jobject callback, jbyteArray data, jlong attributes,
	jlong collection)
{
	return create_session(env, P(conn, c), name, type, flags, callback, NULL, data, attributes);
}

FN(jobject, SoamConnection, nativeOpenSession)(JNIEnv *env, jobject self, jlong c, jstring sessionId,
	jlong flags, jobject callback)
{
	char *id = jstr(env, sessionId);
	jobject old = NULL;
	session *s = NULL;
	int closed;

	LOCK();
	closed = P(conn, c)->closed;
	for (s = g_sessions; s && id; s = s->next)
		if (strcmp(s->id, id) == 0)
			break;
	if (!closed && s && !s->closed && callback) {
		old = s->callback;
		s->callback = (*env)->NewGlobalRef(env, callback);
	}
	UNLOCK();
	if (old)
		(*env)->DeleteGlobalRef(env, old);
	if (closed)
		throw_soam(env, "the connection is closed");
	else if (!s || s->closed)
		throw_soam(env, "there is no open session %s", id ? id : "(null)");
	free(id);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return new_session_object(env, s, callback);
}

/* ---------------------------------------------------------------- SoamSession */

FN(jstring, SoamSession, nativeGetId)(JNIEnv *env, jobject self, jlong s)
{
	return newjstr(env, P(session, s)->id);
}

FN(void, SoamSession, nativeClose)(JNIEnv *env, jobject self, jlong s, jlong flags)
{
	close_session(env, P(session, s), flags);
}

/* The stand-in owns its sessions; a Java owner's finalize only makes sure it is closed. */
FN(void, SoamSession, nativeFinalize)(JNIEnv *env, jobject self, jlong s)
{
	if (s)
		close_session(env, P(session, s), DEFAULT_CLOSE_FLAGS);
}

FN(void, SoamSession, nativeFreeCallback)(JNIEnv *env, jobject self, jlong callback)
{
	(*env)->DeleteGlobalRef(env, P(struct _jobject, callback));
}

/* Stores the task, runs it on the service, and keeps its output for a fetch or the callback. */
static jobject send_task(JNIEnv *env, session *s, jobject message, jbyteArray bytes, jboolean priority,
	jlong attributes)
{
	task *t = calloc(1, sizeof *t);
	jobject service = NULL, context;
	char *error = NULL;

	t->s = s;
	t->priority = priority;
	t->state = SUBMIT_PENDING;
	if (make_payload(env, &t->input, message, bytes) == 0) {
		LOCK();
		t->tag = dupstr(P(attrs, attributes)->metadata);
		t->preference = dupstr(P(attrs, attributes)->preference);
		if (!s->closed) {
			service = (*env)->NewLocalRef(env, s->container);
			snprintf(t->id, sizeof t->id, "%ld", ++s->ntasks);
			t->state = SUBMIT_COMPLETED;
			if (s->last)
				s->last->next = t;
			else
				s->tasks = t;
			s->last = t;
		}
		UNLOCK();
		if (!service)
			throw_soam(env, "session %s is closed", s->id);
	}
	/* The task has copied what it needs: let go of the reference that sendTaskInput added. */
	ref_release(attributes);
	if (!service) {
		free_payload(&t->input);
		free(t->tag);
		free(t->preference);
		free(t);
		return NULL;
	}

	context = new_object(env, PKG "SoamTaskContext", "(JZ)V", new_view(t), JNI_TRUE);
	if (context)
		call_void(env, service, "onInvoke", "(L" PKG "TaskContext;)V", context);
	if ((*env)->ExceptionCheck(env))
		error = exception_text(env);
	LOCK();
	t->done = 1;
	t->success = error == NULL;
	t->error = error;
	if (s->callback) {
		post_response(env, s->callback, t);
		t->delivered = 1;
	}
	WAKE();
	UNLOCK();
	return new_object(env, PKG "SoamTaskInputHandle", "(JZ)V", new_view(t), JNI_TRUE);
}

FN(jobject, SoamSession, nativeSendTaskInput)(JNIEnv *env, jobject self, jlong s, jobject data,
	jboolean priority, jlong attributes, jlong collection)
{
	return send_task(env, P(session, s), data, NULL, priority, attributes);
}

FN(jobject, SoamSession, nativeSendTaskInputBytes)(JNIEnv *env, jobject self, jlong s, jbyteArray data,
	jboolean priority, jlong attributes, jlong collection)
{
	return send_task(env, P(session, s), NULL, data, priority, attributes);
}

/* ---------------------------------------------------------------- fetching outputs */

/* The time, for pthread_cond_timedwait, that lies the given milliseconds from now. */
static void deadline_after(struct timespec *deadline, jint ms)
{
	long long ns;

	clock_gettime(CLOCK_REALTIME, deadline);
	ns = deadline->tv_nsec + (long long)(ms > 0 ? ms : 0) * 1000000LL;
	deadline->tv_sec += ns / 1000000000LL;
	deadline->tv_nsec = ns % 1000000000LL;
}

typedef struct items {
	long count, pos;
	task **tasks;
} items;

/* Called with the lock held. */
static task *find_task(session *s, const char *id)
{
	task *t;

	for (t = s->tasks; t; t = t->next)
		if (strcmp(t->id, id) == 0)
			return t;
	return NULL;
}

/* Called with the lock held: the filter's IDs whose outputs are neither ready nor fetched. */
static int filter_pending(session *s, filter *f)
{
	int i, pending = 0;
	task *t;

	for (i = 0; i < f->count; i++) {
		if (f->fetched[i])
			continue;
		t = find_task(s, f->ids[i]);
		if (t && t->delivered)
			f->fetched[i] = 1;
		else if (!t || !t->done)
			pending++;
	}
	return pending;
}

/* Called with the lock held. */
static long ready_count(session *s)
{
	long n = 0;
	task *t;

	for (t = s->tasks; t; t = t->next)
		if (t->done && !t->delivered)
			n++;
	return n;
}

/*
 * Waits until n outputs are ready (or, with a filter, every ID of it), or the timeout runs out,
 * then takes the ready ones, each once, in task order.
 */
static jobject fetch(JNIEnv *env, session *s, long n, filter *f, const attrs *fa, jint timeout,
	jboolean infinite)
{
	items *e = calloc(1, sizeof *e);
	struct timespec deadline;
	const char *unknown = NULL;
	task *t;
	int i;

	deadline_after(&deadline, timeout);
	LOCK();
	for (i = 0; f && fa && fa->validation && i < f->count && !unknown; i++)
		if (!find_task(s, f->ids[i]))
			unknown = f->ids[i];
	while (!unknown && !s->closed && (f ? filter_pending(s, f) > 0 : ready_count(s) < n)) {
		if (infinite)
			pthread_cond_wait(&g_cond, &g_lock);
		else if (pthread_cond_timedwait(&g_cond, &g_lock, &deadline) == ETIMEDOUT)
			break;
	}
	for (t = s->tasks; t && !unknown; t = t->next) {
		if (!t->done || t->delivered)
			continue;
		i = f ? filter_index(f, t->id) : 0;
		if (f ? i < 0 || f->fetched[i] : e->count >= n)
			continue;
		if (f)
			f->fetched[i] = 1;
		t->delivered = 1;
		e->tasks = realloc(e->tasks, (e->count + 1) * sizeof *e->tasks);
		e->tasks[e->count++] = t;
	}
	UNLOCK();
	if (unknown) {
		throw_soam(env, "task %s is not a task of session %s", unknown, s->id);
		free(e);
		return NULL;
	}
	return new_object(env, PKG "SoamEnumItems", "(JZ)V", H(e), JNI_TRUE);
}

FN(jobject, SoamSession, nativeFetchTaskOutput__JJIZ)(JNIEnv *env, jobject self, jlong s, jlong count,
	jint timeout, jboolean infinite)
{
	return fetch(env, P(session, s), (long)count, NULL, NULL, timeout, infinite);
}

FN(jobject, SoamSession, nativeFetchTaskOutput__JJJIZ)(JNIEnv *env, jobject self, jlong s, jlong f,
	jlong namedAttributes, jint timeout, jboolean infinite)
{
	return fetch(env, P(session, s), 0, P(filter, f), P(attrs, namedAttributes), timeout, infinite);
}

FN(void, SoamSession, nativeThrowInvalidFilterException)(JNIEnv *env, jobject self)
{
	throw_soam(env, "the task output filter is null");
}

/* ---------------------------------------------------------------- updates */

static void update_session(JNIEnv *env, session *s, jobject message, jbyteArray bytes, jlong attributes)
{
	payload np;
	jobject service, context;
	jboolean has;

	LOCK();
	has = P(attrs, attributes)->hasUpdate;
	UNLOCK();
	memset(&np, 0, sizeof np);
	if (has && make_payload(env, &np, message, bytes) < 0)
		return;
	LOCK();
	service = s->closed ? NULL : (*env)->NewLocalRef(env, s->container);
	if (service) {
		if (has)
			replace_payload(&s->common, &np);
		s->updated = has ? UPDATE_COMMON_DATA : 0;
	}
	UNLOCK();
	free_payload(&np);
	if (!service) {
		throw_soam(env, "session %s is closed", s->id);
		return;
	}
	context = new_object(env, PKG "SoamSessionContext", "(JZ)V", new_view(s), JNI_TRUE);
	if (context)
		call_void(env, service, "onSessionUpdate", "(L" PKG "SessionContext;)V", context);
}

FN(void, SoamSession, nativeUpdateSession)(JNIEnv *env, jobject self, jlong s, jobject commonData,
	jlong namedAttributes)
{
	update_session(env, P(session, s), commonData, NULL, namedAttributes);
}

FN(void, SoamSession, nativeUpdateSessionSerializable)(JNIEnv *env, jobject self, jlong s,
	jbyteArray commonData, jlong namedAttributes)
{
	update_session(env, P(session, s), NULL, commonData, namedAttributes);
}

FN(void, SoamSession, nativeUpdatePriority)(JNIEnv *env, jobject self, jlong s, jint priority)
{
	LOCK();
	P(session, s)->a.priority = priority;
	UNLOCK();
}

/* ---------------------------------------------------------------- SoamEnumItems */

FN(jobject, SoamEnumItems, nativeGetNext)(JNIEnv *env, jobject self, jlong h)
{
	items *e = P(items, h);

	if (e->pos >= e->count)
		return NULL;
	return new_object(env, PKG "SoamTaskOutputHandle", "(JZ)V", new_view(e->tasks[e->pos++]), JNI_TRUE);
}

FN(void, SoamEnumItems, nativeReset)(JNIEnv *env, jobject self, jlong h)
{
	P(items, h)->pos = 0;
}

FN(void, SoamEnumItems, nativeSkip)(JNIEnv *env, jobject self, jlong h, jlong n)
{
	items *e = P(items, h);

	e->pos = n > e->count - e->pos ? e->count : e->pos + n;
	if (e->pos < 0)
		e->pos = 0;
}

FN(jlong, SoamEnumItems, nativeGetCount)(JNIEnv *env, jobject self, jlong h)
{
	return P(items, h)->count;
}

FN(void, SoamEnumItems, nativeFinalize)(JNIEnv *env, jobject self, jlong h)
{
	items *e = P(items, h);

	if (e) {
		free(e->tasks);
		free(e);
	}
}

/* ---------------------------------------------------------------- task handles */

FN(jstring, SoamTaskInputHandle, nativeGetId)(JNIEnv *env, jobject self, jlong h)
{
	return newjstr(env, ((task *)view_of(h))->id);
}

static jint submission_state(jlong h)
{
	jint state;

	LOCK();
	state = ((task *)view_of(h))->state;
	UNLOCK();
	return state;
}

FN(jint, SoamTaskInputHandle, nativeGetSubmissionState)(JNIEnv *env, jobject self, jlong h)
{
	return submission_state(h);
}

/*
 * A handle is made only once sendTaskInput has stored its task, so its submission has already
 * ended: there is nothing to wait for.
 */
FN(jint, SoamTaskInputHandle, nativeWaitForSubmissionComplete)(JNIEnv *env, jobject self, jlong h,
	jint timeoutMs, jboolean infinite, jboolean throwOnCancel)
{
	return submission_state(h);
}

FN(jthrowable, SoamTaskInputHandle, nativeGetException)(JNIEnv *env, jobject self, jlong h)
{
	task *t = view_of(h);

	return t->state == SUBMIT_FAILED ? failure_exception(env, "the task was not submitted") : NULL;
}

FN(void, SoamTaskInputHandle, nativeFinalize)(JNIEnv *env, jobject self, jlong h)
{
	free_view(h);
}

FN(jstring, SoamTaskOutputHandle, nativeGetId)(JNIEnv *env, jobject self, jlong h)
{
	return newjstr(env, ((task *)view_of(h))->id);
}

FN(jboolean, SoamTaskOutputHandle, nativeIsSuccessful)(JNIEnv *env, jobject self, jlong h)
{
	return ((task *)view_of(h))->success ? JNI_TRUE : JNI_FALSE;
}

/* A failed task has no output: reading it throws the task's failure. */
static int check_success(JNIEnv *env, task *t)
{
	jobject failure;

	if (t->success)
		return 0;
	failure = failure_exception(env, t->error);
	if (failure)
		(*env)->Throw(env, failure);
	return -1;
}

FN(void, SoamTaskOutputHandle, nativePopulateMessage)(JNIEnv *env, jobject self, jlong h, jobject message)
{
	task *t = view_of(h);

	if (check_success(env, t) == 0)
		payload_message(env, &t->output, message, "task output");
}

FN(jbyteArray, SoamTaskOutputHandle, nativeGetTaskOutputObjectBytes)(JNIEnv *env, jobject self, jlong h)
{
	task *t = view_of(h);

	return check_success(env, t) == 0 ? payload_object(env, &t->output, "task output") : NULL;
}

FN(jthrowable, SoamTaskOutputHandle, nativeGetException)(JNIEnv *env, jobject self, jlong h)
{
	task *t = view_of(h);

	return t->success ? NULL : failure_exception(env, t->error);
}

FN(void, SoamTaskOutputHandle, nativeFinalize)(JNIEnv *env, jobject self, jlong h)
{
	free_view(h);
}
