/*
 * STAND-IN, not the real library: see soam.h.
 *
 * context.c: what a service sees of the cluster: its service context, its session's context
 * and each task's context. Each context is a view that its Java object owns.
 */
#include <limits.h>
#include <stdlib.h>
#include <unistd.h>

#include "soam.h"
#include "com_platform_symphony_soam_SoamServiceContext.h"
#include "com_platform_symphony_soam_SoamSessionContext.h"
#include "com_platform_symphony_soam_SoamTaskContext.h"

#define SESSION(h) ((session *)view_of(h))
#define TASK(h) ((task *)view_of(h))

/* ---------------------------------------------------------------- SoamServiceContext */

FN(jstring, SoamServiceContext, nativeGetServiceName)(JNIEnv *env, jobject self, jlong h)
{
	return newjstr(env, SESSION(h)->service);
}

FN(jstring, SoamServiceContext, nativeGetApplicationName)(JNIEnv *env, jobject self, jlong h)
{
	return newjstr(env, SESSION(h)->type);
}

FN(jstring, SoamServiceContext, nativeGetConsumerId)(JNIEnv *env, jobject self, jlong h)
{
	return newjstr(env, SESSION(h)->c->consumerId);
}

/* The service is deployed where the process runs. */
FN(jstring, SoamServiceContext, nativeGetDeployDirectory)(JNIEnv *env, jobject self, jlong h)
{
	char dir[PATH_MAX];

	if (!getcwd(dir, sizeof dir)) {
		throw_soam(env, "the working directory is not known");
		return NULL;
	}
	return newjstr(env, dir);
}

FN(jstring, SoamServiceContext, nativeGetLogDirectory)(JNIEnv *env, jobject self, jlong h)
{
	return system_property(env, "java.io.tmpdir");
}

FN(jobject, SoamServiceContext, nativeGetServiceToSlotRatio)(JNIEnv *env, jobject self, jlong h)
{
	session *s = SESSION(h);

	return new_object(env, PKG "ServiceToSlotRatio", "(II)V", s->a.services, s->a.slots);
}

FN(jobject, SoamServiceContext, nativeGetLastInterruptEvent)(JNIEnv *env, jobject self, jlong h)
{
	session *s = SESSION(h);
	int has;
	jint code;

	LOCK();
	has = s->hasInterrupt;
	code = s->interruptCode;
	UNLOCK();
	return has ? new_object(env, PKG "SoamInterruptEvent", "(JI)V", (jlong)0, code) : NULL;
}

/* Kept for the cluster, which would act on it. */
FN(void, SoamServiceContext, nativeSetControlCode)(JNIEnv *env, jobject self, jlong h, jint code)
{
	LOCK();
	SESSION(h)->controlCode = code;
	UNLOCK();
}

FN(void, SoamServiceContext, nativePublish)(JNIEnv *env, jobject self, jlong h, jlong attr, jboolean isAuto)
{
	resource_publish(env, attr, isAuto);
}

FN(void, SoamServiceContext, nativeUnpublish)(JNIEnv *env, jobject self, jlong h, jlong attr,
	jboolean isAuto)
{
	resource_unpublish(env, attr, isAuto);
}

FN(void, SoamServiceContext, nativeFinalize)(JNIEnv *env, jobject self, jlong h)
{
	free_view(h);
}

/* ---------------------------------------------------------------- SoamSessionContext */

FN(jstring, SoamSessionContext, nativeGetSessionId)(JNIEnv *env, jobject self, jlong h)
{
	return newjstr(env, SESSION(h)->id);
}

FN(void, SoamSessionContext, nativePopulateCommonData)(JNIEnv *env, jobject self, jlong h, jobject message)
{
	payload_message(env, &SESSION(h)->common, message, "common data");
}

FN(jbyteArray, SoamSessionContext, nativeGetCommonDataBytes)(JNIEnv *env, jobject self, jlong h)
{
	return payload_object(env, &SESSION(h)->common, "common data");
}

static void discard(payload *p)
{
	payload none = { NO_DATA };

	LOCK();
	replace_payload(p, &none);
	UNLOCK();
	free_payload(&none);
}

FN(void, SoamSessionContext, nativeDiscardCommonData)(JNIEnv *env, jobject self, jlong h)
{
	discard(&SESSION(h)->common);
}

FN(jboolean, SoamSessionContext, nativeIsUpdated)(JNIEnv *env, jobject self, jlong h, jint bits)
{
	int updated;

	LOCK();
	updated = SESSION(h)->updated;
	UNLOCK();
	return (updated & bits) != 0;
}

FN(void, SoamSessionContext, nativeDeleteSessionContext)(JNIEnv *env, jobject self, jlong h)
{
	free_view(h);
}

/* ---------------------------------------------------------------- SoamTaskContext */

FN(jstring, SoamTaskContext, nativeGetSessionId)(JNIEnv *env, jobject self, jlong h)
{
	return newjstr(env, TASK(h)->s->id);
}

FN(jstring, SoamTaskContext, nativeGetTaskId)(JNIEnv *env, jobject self, jlong h)
{
	return newjstr(env, TASK(h)->id);
}

FN(jbyteArray, SoamTaskContext, nativeGetInputObjectBytes)(JNIEnv *env, jobject self, jlong h)
{
	return payload_object(env, &TASK(h)->input, "task input");
}

FN(void, SoamTaskContext, nativePopulateTaskInput)(JNIEnv *env, jobject self, jlong h, jobject message)
{
	payload_message(env, &TASK(h)->input, message, "task input");
}

static void set_output(JNIEnv *env, task *t, jobject message, jbyteArray bytes)
{
	payload np;

	if (make_payload(env, &np, message, bytes) < 0)
		return;
	LOCK();
	replace_payload(&t->output, &np);
	UNLOCK();
	free_payload(&np);
}

FN(void, SoamTaskContext, nativeSetOutputObjectBytes)(JNIEnv *env, jobject self, jlong h, jbyteArray bytes)
{
	set_output(env, TASK(h), NULL, bytes);
}

FN(void, SoamTaskContext, nativeSetTaskOutput)(JNIEnv *env, jobject self, jlong h, jobject message)
{
	set_output(env, TASK(h), message, NULL);
}

FN(void, SoamTaskContext, nativeDiscardTaskInput)(JNIEnv *env, jobject self, jlong h)
{
	discard(&TASK(h)->input);
}

FN(void, SoamTaskContext, nativeDeleteTaskContext)(JNIEnv *env, jobject self, jlong h)
{
	free_view(h);
}
