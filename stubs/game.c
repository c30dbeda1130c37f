/*
 * Stand-in for the game's native library (libgame.so), which Zuma loads. The real engine and
 * game code are not rebuilt here; this keeps only what the Java layer calls: DefinedData's
 * key/value store and CBGameJniCallback.nativePayCallback, whose code and message it stores
 * under the key "nativePayCallback" as "code:msg", so a run can read them back.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct entry
{
	char *key;
	char *value;
	struct entry *next;
};

static struct entry *entries;

static struct entry *find(const char *key)
{
	struct entry *e;
	for (e = entries; e != NULL; e = e->next)
		if (strcmp(e->key, key) == 0)
			return e;
	return NULL;
}

static void put(const char *key, const char *value)
{
	struct entry *e = find(key);
	if (e == NULL)
	{
		e = calloc(1, sizeof *e);
		e->key = strdup(key);
		e->next = entries;
		entries = e;
	}
	free(e->value);
	e->value = value ? strdup(value) : NULL;
}

JNIEXPORT void JNICALL Java_com_alnebex_platform_api_DefinedData_setDefinedData(JNIEnv *env, jclass cls,
		jstring key, jstring value, jboolean isFilter)
{
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	put(k, v);
	(*env)->ReleaseStringUTFChars(env, key, k);
	if (v)
		(*env)->ReleaseStringUTFChars(env, value, v);
}

JNIEXPORT jstring JNICALL Java_com_alnebex_platform_api_DefinedData_getDefinedData(JNIEnv *env, jclass cls,
		jstring key)
{
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	struct entry *e = find(k);
	(*env)->ReleaseStringUTFChars(env, key, k);
	return e && e->value ? (*env)->NewStringUTF(env, e->value) : NULL;
}

JNIEXPORT void JNICALL Java_com_alnebex_platform_api_CBGameJniCallback_nativePayCallback(JNIEnv *env, jclass cls,
		jint code, jstring msg)
{
	const char *m = (*env)->GetStringUTFChars(env, msg, NULL);
	char buf[512];
	snprintf(buf, sizeof buf, "%d:%s", (int) code, m);
	(*env)->ReleaseStringUTFChars(env, msg, m);
	put("nativePayCallback", buf);
}
