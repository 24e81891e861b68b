/*
 * STAND-IN, not the real library: see soam.h.
 *
 * stream.c: the native streams behind SoamInputStream and SoamOutputStream, and the data that
 * tasks and sessions carry. A stream is a byte buffer in which each value is written after a
 * byte that names its type; reading another type than the next one, or past the end, throws.
 * A Message is written through its onSerialize into a stream, and read back through its
 * onDeserialize; a Serializable arrives from Java as bytes.
 */
#include <stdlib.h>
#include <string.h>

#include "soam.h"
#include "com_platform_symphony_soam_SoamInputStream.h"
#include "com_platform_symphony_soam_SoamOutputStream.h"

static void buf_put(buffer *b, const void *data, size_t n)
{
	if (b->len + n > b->cap) {
		b->cap = (b->len + n) * 2 + 16;
		b->data = realloc(b->data, b->cap);
	}
	memcpy(b->data + b->len, data, n);
	b->len += n;
}

static void put(jlong stream, char type, const void *value, size_t n)
{
	buffer *b = P(buffer, stream);

	buf_put(b, &type, 1);
	buf_put(b, value, n);
}

static const char *type_name(unsigned char type)
{
	switch (type) {
	case 'S': return "short";
	case 'I': return "int";
	case 'J': return "long";
	case 'F': return "float";
	case 'D': return "double";
	case 'Z': return "boolean";
	case 'C': return "char";
	case 'T': return "String";
	case 'B': return "byte array";
	}
	return "unknown value";
}

/* The next n bytes of the stream, or NULL (with a SoamException) past its end. */
static const unsigned char *take(JNIEnv *env, buffer *b, size_t n)
{
	const unsigned char *p;

	if (b->len - b->pos < n) {
		throw_soam(env, "read past the end of the stream");
		return NULL;
	}
	p = b->data + b->pos;
	b->pos += n;
	return p;
}

/* The next value, which must be of the given type. */
static const unsigned char *get(JNIEnv *env, jlong stream, char type, size_t n)
{
	buffer *b = P(buffer, stream);

	if (b->pos >= b->len) {
		throw_soam(env, "read past the end of the stream");
		return NULL;
	}
	if (b->data[b->pos] != (unsigned char)type) {
		throw_soam(env, "the stream holds a %s here, not a %s", type_name(b->data[b->pos]), type_name(type));
		return NULL;
	}
	b->pos++;
	return take(env, b, n);
}

#define READ(jtype, name, type) \
	FN(jtype, SoamInputStream, name)(JNIEnv *env, jobject self, jlong stream) \
	{ \
		const unsigned char *p = get(env, stream, type, sizeof(jtype)); \
		jtype value = 0; \
		if (p) \
			memcpy(&value, p, sizeof value); \
		return value; \
	}

READ(jshort, nativeReadShort, 'S')
READ(jint, nativeReadInt, 'I')
READ(jlong, nativeReadLong, 'J')
READ(jfloat, nativeReadFloat, 'F')
READ(jdouble, nativeReadDouble, 'D')
READ(jboolean, nativeReadBoolean, 'Z')
READ(jchar, nativeReadChar, 'C')

/* A String or a byte array: its length (-1 for null), then its contents. */
static const unsigned char *get_array(JNIEnv *env, jlong stream, char type, size_t unit, jint *length)
{
	const unsigned char *p = get(env, stream, type, sizeof(jint));

	if (!p)
		return NULL;
	memcpy(length, p, sizeof *length);
	if (*length < 0)
		return NULL;
	return take(env, P(buffer, stream), (size_t)*length * unit);
}

FN(jstring, SoamInputStream, nativeReadString)(JNIEnv *env, jobject self, jlong stream)
{
	jint length = -1;
	const unsigned char *p = get_array(env, stream, 'T', sizeof(jchar), &length);
	jchar *chars;
	jstring s;

	if (!p)
		return NULL;
	chars = malloc(length * sizeof(jchar) + 1);
	memcpy(chars, p, length * sizeof(jchar));
	s = (*env)->NewString(env, chars, length);
	free(chars);
	return s;
}

FN(jbyteArray, SoamInputStream, nativeReadByteArray)(JNIEnv *env, jobject self, jlong stream)
{
	jint length = -1;
	const unsigned char *p = get_array(env, stream, 'B', 1, &length);
	jbyteArray array;

	if (!p)
		return NULL;
	array = (*env)->NewByteArray(env, length);
	if (array)
		(*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *)p);
	return array;
}

static void free_buffer(jlong stream)
{
	buffer *b = P(buffer, stream);

	if (b) {
		free(b->data);
		free(b);
	}
}

FN(void, SoamInputStream, nativeFinalize)(JNIEnv *env, jobject self, jlong stream)
{
	free_buffer(stream);
}

#define WRITE(jtype, suffix, type) \
	FN(void, SoamOutputStream, nativeWrite__J##suffix)(JNIEnv *env, jobject self, jlong stream, jtype value) \
	{ \
		put(stream, type, &value, sizeof value); \
	}

WRITE(jshort, S, 'S')
WRITE(jint, I, 'I')
WRITE(jlong, J, 'J')
WRITE(jfloat, F, 'F')
WRITE(jdouble, D, 'D')
WRITE(jboolean, Z, 'Z')
WRITE(jchar, C, 'C')

FN(void, SoamOutputStream, nativeWrite__JLjava_lang_String_2)(JNIEnv *env, jobject self, jlong stream,
	jstring value)
{
	jint length = value ? (*env)->GetStringLength(env, value) : -1;
	jchar *chars = malloc(length > 0 ? length * sizeof(jchar) : 1);

	if (length > 0)
		(*env)->GetStringRegion(env, value, 0, length, chars);
	put(stream, 'T', &length, sizeof length);
	if (length > 0)
		buf_put(P(buffer, stream), chars, length * sizeof(jchar));
	free(chars);
}

FN(void, SoamOutputStream, nativeWriteBytes)(JNIEnv *env, jobject self, jlong stream, jbyteArray value,
	jint index, jint count)
{
	jint length = value ? count : -1;
	jbyte *bytes = malloc(length > 0 ? length : 1);

	if (value) {
		(*env)->GetByteArrayRegion(env, value, index, count, bytes);
		if ((*env)->ExceptionCheck(env)) {
			free(bytes);
			return;
		}
	}
	put(stream, 'B', &length, sizeof length);
	if (length > 0)
		buf_put(P(buffer, stream), bytes, length);
	free(bytes);
}

FN(void, SoamOutputStream, nativeFinalize)(JNIEnv *env, jobject self, jlong stream)
{
	free_buffer(stream);
}

/* ---------------------------------------------------------------- payloads */

/* Fills p (not yet shared) from a Message, through its onSerialize, or from bytes. */
int make_payload(JNIEnv *env, payload *p, jobject message, jbyteArray bytes)
{
	buffer *b;
	jobject stream;
	jint n;

	memset(p, 0, sizeof *p);
	if (message) {
		b = calloc(1, sizeof *b);
		stream = new_object(env, PKG "SoamOutputStream", "(JZ)V", H(b), JNI_TRUE);
		if (!stream) {
			free(b);
			return -1;
		}
		if (call_void(env, message, "onSerialize", "(L" PKG "OutputStream;)V", stream) < 0)
			return -1;
		p->kind = MESSAGE_DATA;
		buf_put(&p->buf, b->data, b->len);
	} else if (bytes) {
		n = (*env)->GetArrayLength(env, bytes);
		p->kind = OBJECT_DATA;
		p->buf.data = malloc(n > 0 ? n : 1);
		p->buf.len = p->buf.cap = n;
		(*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)p->buf.data);
	}
	return 0;
}

/* Called with the lock held: dst takes np's data, and np the old data, to be freed. */
void replace_payload(payload *dst, payload *np)
{
	payload old = *dst;

	*dst = *np;
	*np = old;
}

void free_payload(payload *p)
{
	free(p->buf.data);
	memset(p, 0, sizeof *p);
}

/* A copy of src's data, in a new buffer, taken under the lock; kind tells what it was. */
static buffer *copy_payload(const payload *src, int *kind)
{
	buffer *b = calloc(1, sizeof *b);

	LOCK();
	*kind = src->kind;
	buf_put(b, src->buf.data, src->buf.len);
	UNLOCK();
	return b;
}

static int check_kind(JNIEnv *env, int kind, int wanted, const char *what)
{
	if (kind == NO_DATA)
		throw_soam(env, "there is no %s", what);
	else if (kind != wanted)
		throw_soam(env, "the %s was given as a %s", what, kind == MESSAGE_DATA ? "Message" : "Serializable");
	return kind == wanted ? 0 : -1;
}

jbyteArray payload_object(JNIEnv *env, const payload *src, const char *what)
{
	int kind;
	buffer *b = copy_payload(src, &kind);
	jbyteArray bytes = NULL;

	if (check_kind(env, kind, OBJECT_DATA, what) == 0) {
		bytes = (*env)->NewByteArray(env, (jint)b->len);
		if (bytes)
			(*env)->SetByteArrayRegion(env, bytes, 0, (jint)b->len, (const jbyte *)b->data);
	}
	free_buffer(H(b));
	return bytes;
}

void payload_message(JNIEnv *env, const payload *src, jobject message, const char *what)
{
	int kind;
	buffer *b = copy_payload(src, &kind);
	jobject stream;

	if (check_kind(env, kind, MESSAGE_DATA, what) < 0) {
		free_buffer(H(b));
		return;
	}
	stream = new_object(env, PKG "SoamInputStream", "(JZ)V", H(b), JNI_TRUE);
	if (!stream) {
		free_buffer(H(b));
		return;
	}
	call_void(env, message, "onDeserialize", "(L" PKG "InputStream;)V", stream);
}
