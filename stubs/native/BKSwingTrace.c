/*
 * Stand-in for the app's native swing-trace library libBKSwingTrace (the natives of
 * kr.velrovio.core.BKSwingTrace): a plain stand-in that decodes no frames.
 * - getAutoParameters derives the sample rate and reference interval of the three swing
 *   sections from the four pose times (ms) into S_BKSWINGINFO.
 * - runPoseTrace writes the trace video as a copy of the source, reporting progress through
 *   BKSwingTrace.EventCallback(0, done x 10, total x 10); returns 1 on success, 0 when stopped
 *   by stopPoseTrace or on a file error.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	volatile int stop;
	int hasMask, hasWatermark;
	char encKey[256], decKey[256];
} BKSwingTraceCtx;

static jfieldID ctx_field(JNIEnv *env, jobject thiz)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
}

static BKSwingTraceCtx *get_ctx(JNIEnv *env, jobject thiz)
{
	return (BKSwingTraceCtx *)(intptr_t)(*env)->GetLongField(env, thiz, ctx_field(env, thiz));
}

static void get_string(JNIEnv *env, jstring s, char *out, size_t n)
{
	out[0] = 0;
	if (s == NULL) return;
	const char *p = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, n, "%s", p);
	(*env)->ReleaseStringUTFChars(env, s, p);
}

static int clampi(long long v, int lo, int hi)
{
	return v < lo ? lo : (v > hi ? hi : (int)v);
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKSwingTrace_init(JNIEnv *env, jobject thiz)
{
	(*env)->SetLongField(env, thiz, ctx_field(env, thiz), (jlong)(intptr_t)calloc(1, sizeof(BKSwingTraceCtx)));
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKSwingTrace_release(JNIEnv *env, jobject thiz)
{
	free(get_ctx(env, thiz));
	(*env)->SetLongField(env, thiz, ctx_field(env, thiz), 0);
}

/*
 * Section i runs from pose i to pose i+1. A section of d ms samples every d/100 frames (1..10)
 * and compares against the frame twice that far back (2..20): 400 ms gives 4 and 8.
 */
JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKSwingTrace_getAutoParameters(JNIEnv *env, jobject thiz,
		jstring file, jlong t1, jlong t2, jlong t3, jlong t4, jobject info)
{
	long long t[4] = { t1, t2, t3, t4 };
	char name[32];
	jclass cls = (*env)->GetObjectClass(env, info);
	for (int i = 0; i < 3; i++) {
		long long d = t[i + 1] - t[i];
		if (d < 0) d = -d;
		int rate = clampi(d / 100, 1, 10);
		snprintf(name, sizeof(name), "samplerate%d", i + 1);
		(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, name, "I"), rate);
		snprintf(name, sizeof(name), "refinterval%d", i + 1);
		(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, name, "I"), rate * 2);
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKSwingTrace_runPoseTrace(JNIEnv *env, jobject thiz,
		jstring file, jstring outFile, jlong t1, jlong t2, jlong t3, jlong t4, jobject info)
{
	BKSwingTraceCtx *c = get_ctx(env, thiz);
	char src[1024], dst[1024];
	get_string(env, file, src, sizeof(src));
	get_string(env, outFile, dst, sizeof(dst));
	c->stop = 0;
	FILE *in = fopen(src, "rb");
	if (in == NULL) return 0;
	FILE *out = fopen(dst, "wb");
	if (out == NULL) { fclose(in); return 0; }
	fseek(in, 0, SEEK_END);
	long len = ftell(in), done = 0;
	fseek(in, 0, SEEK_SET);

	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID cb = (*env)->GetStaticMethodID(env, cls, "EventCallback", "(III)V");
	int total = 100, step = 0;
	size_t n;
	char *buf = malloc(1 << 16);
	while (!c->stop && (n = fread(buf, 1, 1 << 16, in)) > 0) {
		fwrite(buf, 1, n, out);
		done += n;
		int now = len > 0 ? (int)(done * total / len) : total;
		if (now != step) {
			step = now;
			(*env)->CallStaticVoidMethod(env, cls, cb, 0, step * 10, total * 10);
		}
	}
	free(buf);
	fclose(in);
	if (fclose(out) != 0 || c->stop)
		return 0;
	return 1;
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKSwingTrace_stopPoseTrace(JNIEnv *env, jobject thiz)
{
	BKSwingTraceCtx *c = get_ctx(env, thiz);
	if (c != NULL) c->stop = 1;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKSwingTrace_setBitmask(JNIEnv *env, jobject thiz, jobject mask)
{
	get_ctx(env, thiz)->hasMask = mask != NULL;
	return 0;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKSwingTrace_setWatermark(JNIEnv *env, jobject thiz, jobject bitmap)
{
	get_ctx(env, thiz)->hasWatermark = bitmap != NULL;
	return 0;
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKSwingTrace_setEncDecKey(JNIEnv *env, jobject thiz, jstring enc, jstring dec)
{
	BKSwingTraceCtx *c = get_ctx(env, thiz);
	get_string(env, enc, c->encKey, sizeof(c->encKey));
	get_string(env, dec, c->decKey, sizeof(c->decKey));
}
