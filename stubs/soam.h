/*
 * STAND-IN, not the real library. This folder replaces the grid's native API library
 * (jnativesoamapi) and the cluster behind it, which can't be had here. Connections, sessions,
 * tasks and services all live in the calling process: each task runs on its session's service
 * at once, in the thread that sends it. It is a plain stand-in that lets the Java API run, not
 * a scheduler.
 *
 * soam.h: what the stand-in's files share.
 */
#ifndef SOAM_STAND_IN_H
#define SOAM_STAND_IN_H

#include <jni.h>
#include <pthread.h>
#include <stddef.h>
#include <stdint.h>

#define PKG "com/platform/symphony/soam/"
#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_com_platform_symphony_soam_##cls##_##name
#define H(p) ((jlong)(intptr_t)(p))
#define P(type, h) ((type *)(intptr_t)(h))

/* TaskInputHandle.SUBMIT_PENDING, SUBMIT_COMPLETED and SUBMIT_FAILED */
#define SUBMIT_PENDING 2
#define SUBMIT_COMPLETED 3
#define SUBMIT_FAILED 4
/* SessionUpdateTypes.COMMON_DATA */
#define UPDATE_COMMON_DATA 0x1
/* The flags of Session.close(), used when a connection closes its sessions. */
#define DEFAULT_CLOSE_FLAGS 1

/* The one lock of the stand-in's state, and the condition that every wait uses. */
extern pthread_mutex_t g_lock;
extern pthread_cond_t g_cond;
#define LOCK() pthread_mutex_lock(&g_lock)
#define UNLOCK() pthread_mutex_unlock(&g_lock)
#define WAKE() pthread_cond_broadcast(&g_cond)

/* core.c: strings, objects and exceptions */
char *dupstr(const char *s);
char *jstr(JNIEnv *env, jstring s);
jstring newjstr(JNIEnv *env, const char *s);
void throw_soam(JNIEnv *env, const char *fmt, ...);
jobject failure_exception(JNIEnv *env, const char *message);
char *exception_text(JNIEnv *env);
jthrowable keep_exception(JNIEnv *env, jthrowable first);
jobject new_object(JNIEnv *env, const char *cls, const char *sig, ...);
int call_void(JNIEnv *env, jobject obj, const char *name, const char *sig, ...);
jstring system_property(JNIEnv *env, const char *name);
jlong new_view(void *target);
void *view_of(jlong view);
void free_view(jlong view);

/* attributes.c: reference-counted native objects */
typedef struct refobj {
	int refs;
	void (*destroy)(struct refobj *self);
} refobj;
void ref_add(jlong h);
void ref_release(jlong h);

typedef struct attrs {
	refobj ref;
	char *metadata, *serviceName, *groupFilter, *preference;
	jint priority, rank, threshold, services, slots;
	jboolean compress, direct, preemptive, hasUpdate, validation;
	jlong compressFlags, directFlags;
	jdouble defaultValue;
} attrs;
/* Copies what a session keeps of its attributes; called with the lock held. */
void attrs_copy(attrs *to, const attrs *from);

typedef struct filter {
	int count;
	char **ids;
	char *fetched;
} filter;
int filter_index(const filter *f, const char *id);

void resource_publish(JNIEnv *env, jlong resource, jboolean isAuto);
void resource_unpublish(JNIEnv *env, jlong resource, jboolean isAuto);

/* stream.c: byte buffers, and the data that a task or session carries */
typedef struct buffer {
	unsigned char *data;
	size_t len, cap, pos;
} buffer;
enum { NO_DATA, MESSAGE_DATA, OBJECT_DATA };
typedef struct payload {
	int kind;
	buffer buf;
} payload;
int make_payload(JNIEnv *env, payload *p, jobject message, jbyteArray bytes);
void replace_payload(payload *dst, payload *np);
void free_payload(payload *p);
jbyteArray payload_object(JNIEnv *env, const payload *src, const char *what);
void payload_message(JNIEnv *env, const payload *src, jobject message, const char *what);

/* session.c: connections, sessions and tasks; they live until the process ends */
typedef struct conn {
	char *user, *consumerId, *selection;
	int closed;
} conn;

typedef struct task task;
typedef struct session {
	struct session *next;
	char id[24];
	conn *c;
	char *name, *type, *service;
	jlong flags;
	attrs a;
	jobject callback, container;
	payload common;
	int updated, closed, hasInterrupt;
	jint interruptCode, controlCode;
	task *tasks, *last;
	long ntasks;
} session;

struct task {
	task *next;
	session *s;
	char id[24];
	jboolean priority;
	char *tag, *preference;
	payload input, output;
	int state, done, success, delivered;
	char *error;
};

/* core.c: hands a finished output to the session callback pool; called with the lock held */
int post_response(JNIEnv *env, jobject callback, task *t);

#endif
