/*
 * STAND-IN, not the real library: see soam.h.
 *
 * attributes.c: the named attributes of sessions, tasks and filters, the resource attribute
 * definition collections, the three resource classes, the task ID filter and the stand-in's
 * resource view. The attributes, collections and resources are counted references: init
 * gives 1, addReference adds 1, finalize takes 1 away and the last one frees the object.
 */
#include <stdlib.h>
#include <string.h>

#include "soam.h"
#include "com_platform_symphony_soam_SessionCreationAttributes.h"
#include "com_platform_symphony_soam_SessionUpdateAttributes.h"
#include "com_platform_symphony_soam_TaskSubmissionAttributes.h"
#include "com_platform_symphony_soam_SoamInternalUtils.h"
#include "com_platform_symphony_soam_TaskIdFilter.h"
#include "com_platform_symphony_soam_ResourceAttribute.h"
#include "com_platform_symphony_soam_ResourceAttributeDefinition.h"
#include "com_platform_symphony_soam_ResourcePreference.h"

void ref_add(jlong h)
{
	LOCK();
	if (h)
		P(refobj, h)->refs++;
	UNLOCK();
}

/* Called with the lock held. */
static void release_locked(refobj *r)
{
	if (r && --r->refs == 0)
		r->destroy(r);
}

void ref_release(jlong h)
{
	LOCK();
	release_locked(P(refobj, h));
	UNLOCK();
}

/* ---------------------------------------------------------------- named attributes */

static void free_attrs_strings(attrs *a)
{
	free(a->metadata);
	free(a->serviceName);
	free(a->groupFilter);
	free(a->preference);
}

static void destroy_attrs(refobj *r)
{
	free_attrs_strings((attrs *)r);
	free(r);
}

static jlong new_attrs(void)
{
	attrs *a = calloc(1, sizeof *a);

	a->ref.refs = 1;
	a->ref.destroy = destroy_attrs;
	a->services = 1;
	a->slots = 1;
	return H(a);
}

void attrs_copy(attrs *to, const attrs *from)
{
	*to = *from;
	to->ref.refs = 0;
	to->metadata = dupstr(from->metadata);
	to->serviceName = dupstr(from->serviceName);
	to->groupFilter = dupstr(from->groupFilter);
	to->preference = dupstr(from->preference);
}

static void set_string(JNIEnv *env, char **slot, jstring value)
{
	char *copy = jstr(env, value), *old;

	LOCK();
	old = *slot;
	*slot = copy;
	UNLOCK();
	free(old);
}

#define SET(h, field, value) do { LOCK(); P(attrs, h)->field = (value); UNLOCK(); } while (0)

/* ---------------------------------------------------------------- collections and resources */

typedef struct collection {
	refobj ref;
	int count;
	char **names;
} collection;

static void destroy_collection(refobj *r)
{
	collection *c = (collection *)r;
	int i;

	for (i = 0; i < c->count; i++)
		free(c->names[i]);
	free(c->names);
	free(c);
}

static jlong new_collection(void)
{
	collection *c = calloc(1, sizeof *c);

	c->ref.refs = 1;
	c->ref.destroy = destroy_collection;
	return H(c);
}

/* A resource attribute (name and value), a definition (name) or a preference (its text). */
typedef struct resource {
	refobj ref;
	char *name, *value;
} resource;

static void destroy_resource(refobj *r)
{
	free(((resource *)r)->name);
	free(((resource *)r)->value);
	free(r);
}

static jlong new_resource(JNIEnv *env, jstring name, jstring value)
{
	resource *r = calloc(1, sizeof *r);

	r->ref.refs = 1;
	r->ref.destroy = destroy_resource;
	r->name = jstr(env, name);
	r->value = jstr(env, value);
	return H(r);
}

/* Keeps the preference's text with the attributes; the session or task copies it. */
static void set_preference(jlong a, jlong preference)
{
	char *text;

	LOCK();
	text = dupstr(P(resource, preference)->name);
	free(P(attrs, a)->preference);
	P(attrs, a)->preference = text;
	UNLOCK();
}

/* ---------------------------------------------------------------- SessionCreationAttributes */

FN(jlong, SessionCreationAttributes, nativeInitAttributes)(JNIEnv *env, jobject self)
{
	return new_attrs();
}

FN(jlong, SessionCreationAttributes, nativeInitCollection)(JNIEnv *env, jobject self)
{
	return new_collection();
}

FN(void, SessionCreationAttributes, nativeFinalize)(JNIEnv *env, jobject self, jlong a, jlong c)
{
	ref_release(a);
	ref_release(c);
}

FN(void, SessionCreationAttributes, nativeAddReference)(JNIEnv *env, jobject self, jlong a)
{
	ref_add(a);
}

FN(void, SessionCreationAttributes, nativeSetMetadata)(JNIEnv *env, jobject self, jlong a, jstring v)
{
	set_string(env, &P(attrs, a)->metadata, v);
}

FN(void, SessionCreationAttributes, nativeSetServiceName)(JNIEnv *env, jobject self, jlong a, jstring v)
{
	set_string(env, &P(attrs, a)->serviceName, v);
}

FN(void, SessionCreationAttributes, nativeSetResourceGroupFilter)(JNIEnv *env, jobject self, jlong a,
	jstring v)
{
	set_string(env, &P(attrs, a)->groupFilter, v);
}

FN(void, SessionCreationAttributes, nativeSetSessionPriority)(JNIEnv *env, jobject self, jlong a, jint v)
{
	SET(a, priority, v);
}

FN(void, SessionCreationAttributes, nativeSetPreemptionRank)(JNIEnv *env, jobject self, jlong a, jint v)
{
	SET(a, rank, v);
}

FN(void, SessionCreationAttributes, nativeSetCompressionEnable)(JNIEnv *env, jobject self, jlong a,
	jboolean v)
{
	SET(a, compress, v);
}

FN(void, SessionCreationAttributes, nativeSetDataCompressionThreshold)(JNIEnv *env, jobject self, jlong a,
	jint v)
{
	SET(a, threshold, v);
}

FN(void, SessionCreationAttributes, nativeSetDataCompressionFlags)(JNIEnv *env, jobject self, jlong a,
	jlong v)
{
	SET(a, compressFlags, v);
}

FN(void, SessionCreationAttributes, nativeEnableDirectDataTransfer)(JNIEnv *env, jobject self, jlong a,
	jboolean v)
{
	SET(a, direct, v);
}

FN(void, SessionCreationAttributes, nativeSetDirectDataTransferFlags)(JNIEnv *env, jobject self, jlong a,
	jlong v)
{
	SET(a, directFlags, v);
}

FN(void, SessionCreationAttributes, nativeSetPreemptive)(JNIEnv *env, jobject self, jlong a, jboolean v)
{
	SET(a, preemptive, v);
}

FN(void, SessionCreationAttributes, nativeSetServiceToSlotRatio)(JNIEnv *env, jobject self, jlong a,
	jint services, jint slots)
{
	LOCK();
	P(attrs, a)->services = services;
	P(attrs, a)->slots = slots;
	UNLOCK();
}

FN(void, SessionCreationAttributes, nativeSetResourceAttributeDefaultValue)(JNIEnv *env, jobject self,
	jlong a, jdouble v)
{
	SET(a, defaultValue, v);
}

FN(void, SessionCreationAttributes, nativeSetResourcePreference)(JNIEnv *env, jobject self, jlong a,
	jlong collection, jlong preference)
{
	set_preference(a, preference);
}

FN(void, SessionCreationAttributes, nativeAddDefinition)(JNIEnv *env, jobject self, jlong c, jlong definition)
{
	collection *col = P(collection, c);
	char *name;

	LOCK();
	name = dupstr(P(resource, definition)->name);
	col->names = realloc(col->names, (col->count + 1) * sizeof *col->names);
	col->names[col->count++] = name;
	UNLOCK();
}

/* ---------------------------------------------------------------- SessionUpdateAttributes */

FN(jlong, SessionUpdateAttributes, nativeInitAttributes)(JNIEnv *env, jobject self)
{
	return new_attrs();
}

FN(void, SessionUpdateAttributes, nativeFinalize)(JNIEnv *env, jobject self, jlong a)
{
	ref_release(a);
}

FN(void, SessionUpdateAttributes, nativeSetHasUpdate)(JNIEnv *env, jobject self, jlong a, jboolean has)
{
	SET(a, hasUpdate, has);
}

/* ---------------------------------------------------------------- TaskSubmissionAttributes */

FN(jlong, TaskSubmissionAttributes, nativeInitAttributes)(JNIEnv *env, jobject self)
{
	return new_attrs();
}

FN(jlong, TaskSubmissionAttributes, nativeInitCollection)(JNIEnv *env, jobject self)
{
	return new_collection();
}

FN(void, TaskSubmissionAttributes, nativeSetMetadata)(JNIEnv *env, jobject self, jlong a, jstring tag)
{
	set_string(env, &P(attrs, a)->metadata, tag);
}

FN(void, TaskSubmissionAttributes, nativeFinalize)(JNIEnv *env, jobject self, jlong a, jlong c)
{
	ref_release(a);
	ref_release(c);
}

FN(void, TaskSubmissionAttributes, nativeAddReference)(JNIEnv *env, jobject self, jlong a)
{
	ref_add(a);
}

FN(void, TaskSubmissionAttributes, nativeSetResourcePreference)(JNIEnv *env, jobject self, jlong a,
	jlong collection, jlong preference)
{
	set_preference(a, preference);
}

/* ---------------------------------------------------------------- resources */

FN(jlong, ResourceAttribute, nativeInit)(JNIEnv *env, jobject self, jstring name, jstring value)
{
	return new_resource(env, name, value);
}

FN(void, ResourceAttribute, nativeFinalize)(JNIEnv *env, jobject self, jlong r)
{
	ref_release(r);
}

FN(void, ResourceAttribute, nativeAddReference)(JNIEnv *env, jobject self, jlong r)
{
	ref_add(r);
}

FN(jlong, ResourceAttributeDefinition, nativeInit)(JNIEnv *env, jobject self, jstring name)
{
	return new_resource(env, name, NULL);
}

FN(void, ResourceAttributeDefinition, nativeFinalize)(JNIEnv *env, jobject self, jlong r)
{
	ref_release(r);
}

FN(jlong, ResourcePreference, nativeInit)(JNIEnv *env, jobject self, jstring preference)
{
	return new_resource(env, preference, NULL);
}

FN(void, ResourcePreference, nativeFinalize)(JNIEnv *env, jobject self, jlong r)
{
	ref_release(r);
}

/* The stand-in's resource view: the published attributes, by name. */
typedef struct published {
	struct published *next;
	resource *r;
	jboolean isAuto;
} published;

static published *g_published;

/* Called with the lock held. */
static published **find_published(const char *name)
{
	published **p;

	for (p = &g_published; *p; p = &(*p)->next)
		if ((*p)->r->name && name && strcmp((*p)->r->name, name) == 0)
			return p;
	return NULL;
}

/* The view keeps the reference that the caller added for it. */
void resource_publish(JNIEnv *env, jlong h, jboolean isAuto)
{
	resource *r = P(resource, h);
	published **found, *entry;

	LOCK();
	found = find_published(r->name);
	if (found) {
		release_locked(&(*found)->r->ref);
		(*found)->r = r;
		(*found)->isAuto = isAuto;
	} else {
		entry = calloc(1, sizeof *entry);
		entry->r = r;
		entry->isAuto = isAuto;
		entry->next = g_published;
		g_published = entry;
	}
	UNLOCK();
}

/* Takes the attribute of that name out of the view, and lets go of the caller's reference. */
void resource_unpublish(JNIEnv *env, jlong h, jboolean isAuto)
{
	resource *r = P(resource, h);
	published **found, *entry = NULL;

	LOCK();
	found = find_published(r->name);
	if (found) {
		entry = *found;
		*found = entry->next;
		release_locked(&entry->r->ref);
		free(entry);
	}
	UNLOCK();
	if (!entry)
		throw_soam(env, "resource attribute %s is not published", r->name ? r->name : "(null)");
	ref_release(h);
}

/* ---------------------------------------------------------------- filters */

FN(jlong, SoamInternalUtils, nativeAllocateNamedAttributes)(JNIEnv *env, jclass cls)
{
	return new_attrs();
}

FN(void, SoamInternalUtils, nativeDestroyNamedAttributes)(JNIEnv *env, jclass cls, jlong a)
{
	ref_release(a);
}

static void clear_filter(filter *f)
{
	int i;

	for (i = 0; i < f->count; i++)
		free(f->ids[i]);
	f->count = 0;
}

FN(void, SoamInternalUtils, nativeDestroyFilter)(JNIEnv *env, jclass cls, jlong h)
{
	filter *f = P(filter, h);

	if (!f)
		return;
	clear_filter(f);
	free(f->ids);
	free(f->fetched);
	free(f);
}

FN(jlong, TaskIdFilter, nativeAllocateFilter)(JNIEnv *env, jobject self)
{
	return H(calloc(1, sizeof(filter)));
}

/* Called with the lock held. */
int filter_index(const filter *f, const char *id)
{
	int i;

	for (i = 0; i < f->count; i++)
		if (strcmp(f->ids[i], id) == 0)
			return i;
	return -1;
}

FN(jboolean, TaskIdFilter, nativeAddId)(JNIEnv *env, jobject self, jlong h, jstring key)
{
	filter *f = P(filter, h);
	char *id = jstr(env, key);
	jboolean added = JNI_FALSE;

	if (!id)
		return JNI_FALSE;
	LOCK();
	if (filter_index(f, id) < 0) {
		f->ids = realloc(f->ids, (f->count + 1) * sizeof *f->ids);
		f->fetched = realloc(f->fetched, f->count + 1);
		f->ids[f->count] = id;
		f->fetched[f->count++] = 0;
		added = JNI_TRUE;
	}
	UNLOCK();
	if (!added)
		free(id);
	return added;
}

FN(jboolean, TaskIdFilter, nativeRemoveId)(JNIEnv *env, jobject self, jlong h, jstring key)
{
	filter *f = P(filter, h);
	char *id = jstr(env, key);
	int i = -1;

	if (!id)
		return JNI_FALSE;
	LOCK();
	i = filter_index(f, id);
	if (i >= 0) {
		free(f->ids[i]);
		f->count--;
		memmove(f->ids + i, f->ids + i + 1, (f->count - i) * sizeof *f->ids);
		memmove(f->fetched + i, f->fetched + i + 1, f->count - i);
	}
	UNLOCK();
	free(id);
	return i >= 0;
}

FN(void, TaskIdFilter, nativeReset)(JNIEnv *env, jobject self, jlong h)
{
	LOCK();
	clear_filter(P(filter, h));
	UNLOCK();
}

FN(jboolean, TaskIdFilter, nativeIsSatisfied)(JNIEnv *env, jobject self, jlong h)
{
	filter *f = P(filter, h);
	int i, satisfied = 1;

	LOCK();
	for (i = 0; i < f->count; i++)
		if (!f->fetched[i])
			satisfied = 0;
	UNLOCK();
	return satisfied ? JNI_TRUE : JNI_FALSE;
}

FN(void, TaskIdFilter, nativeEnableValidation)(JNIEnv *env, jobject self, jlong a, jboolean enabled)
{
	SET(a, validation, enabled);
}
