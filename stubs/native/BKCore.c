/*
 * Stand-in for the app's native media engine libBKCore (the natives of kr.velrovio.core.BKCore
 * and kr.velrovio.core.BKARenderAL). A plain stand-in: it keeps the play state the Java side asks
 * for, reads a file's size, rotation and duration with libavformat, and decodes no frames.
 * - Play position: getCurrentTime() advances with the wall clock times the play speed (ms).
 * - Events: status changes call BKCore.SEventCallback(1, status), speed changes
 *   SEventCallback(2, speed x 1000).
 * - The attached video renderer (BKVRenderGL) is told each clip's core and size through its Java
 *   method setVideoInfo(BKCore core, int index, int width, int height) (width 0: clip stopped),
 *   index being the player index given to setConfigure.
 * - No encryption: repacking copies the file, checkEncType and enctype report 1 (plain),
 *   the key setters only store the keys.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <time.h>
#include <unistd.h>
#include <libavformat/avformat.h>
#include <libavutil/display.h>

enum { ST_NOTLOAD = 0, ST_STOPPED = 2, ST_ENDPOS = 3, ST_PLAYING = 4, ST_PAUSE = 5 };

typedef struct {
	int index;
	int status;
	float speed, defSpeed;
	long long pos, wall;		/* position (ms) at wall clock time wall (ms) */
	long long duration;
	int width, height, rotation, frameMs;
	long long pose[5];
	int poseSet;
	int secEnable, secType;
	long long secStart, secEnd;
	int rec;
	char recName[1024];
	char decKey[256], proKey[256];
	jobject rendererA, rendererV;
} BKCoreCtx;

typedef struct { float volume; } BKARenderCtx;

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static jfieldID ctx_field(JNIEnv *env, jobject thiz)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
}

static BKCoreCtx *get_ctx(JNIEnv *env, jobject thiz)
{
	return (BKCoreCtx *)(intptr_t)(*env)->GetLongField(env, thiz, ctx_field(env, thiz));
}

static void send_event(JNIEnv *env, jobject thiz, int e, int v)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "SEventCallback", "(II)V");
	if (m != NULL)
		(*env)->CallStaticVoidMethod(env, cls, m, e, v);
}

static void set_status(JNIEnv *env, jobject thiz, BKCoreCtx *c, int status)
{
	if (c->status == status) return;
	c->status = status;
	send_event(env, thiz, 1, status);
}

static void set_speed(JNIEnv *env, jobject thiz, BKCoreCtx *c, float speed)
{
	speed = roundf(speed * 10.f) / 10.f;
	if (c->speed == speed) return;
	c->speed = speed;
	send_event(env, thiz, 2, (int)(speed * 1000));
}

static void tell_renderer(JNIEnv *env, jobject thiz, BKCoreCtx *c, int w, int h)
{
	if (c->rendererV == NULL) return;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->rendererV), "setVideoInfo",
		"(Lkr/velrovio/core/BKCore;III)V");
	if (m == NULL) { (*env)->ExceptionClear(env); return; }
	(*env)->CallVoidMethod(env, c->rendererV, m, thiz, c->index, w, h);
}

/* Moves the position on by the time passed since the last update, with section replay and end. */
static void update_pos(JNIEnv *env, jobject thiz, BKCoreCtx *c)
{
	long long t = now_ms();
	if (c->status != ST_PLAYING) { c->wall = t; return; }
	c->pos += (long long)((t - c->wall) * c->speed);
	c->wall = t;
	/* section replay: type 2 turns back at either end, any other type starts over */
	if (c->secEnable && c->secEnd > c->secStart) {
		long long len = c->secEnd - c->secStart;
		if (c->speed > 0 && c->pos >= c->secEnd) {
			long long over = (c->pos - c->secEnd) % len;
			if (c->secType == 2) { c->pos = c->secEnd - over; set_speed(env, thiz, c, -c->speed); }
			else c->pos = c->secStart + over;
		} else if (c->speed < 0 && c->pos <= c->secStart) {
			long long over = (c->secStart - c->pos) % len;
			if (c->secType == 2) { c->pos = c->secStart + over; set_speed(env, thiz, c, -c->speed); }
			else c->pos = c->secEnd - over;
		}
		return;
	}
	if (c->duration > 0 && c->pos >= c->duration) {
		c->pos = c->duration;
		set_speed(env, thiz, c, 0.f);
		set_status(env, thiz, c, ST_ENDPOS);
	} else if (c->pos <= 0 && c->speed < 0) {
		c->pos = 0;
		set_speed(env, thiz, c, 0.f);
		set_status(env, thiz, c, ST_PAUSE);
	}
}

/* Reads size, rotation, duration and frame time of a file. Returns 0 when libavformat opens it. */
static int probe_file(const char *path, int *w, int *h, int *rot, long long *dur, int *frameMs)
{
	AVFormatContext *fmt = NULL;
	*w = *h = *rot = 0; *dur = 0; *frameMs = 33;
	if (avformat_open_input(&fmt, path, NULL, NULL) != 0)
		return -1;
	if (avformat_find_stream_info(fmt, NULL) < 0) {
		avformat_close_input(&fmt);
		return -1;
	}
	if (fmt->duration > 0)
		*dur = fmt->duration / 1000;
	int i = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
	if (i >= 0) {
		AVStream *st = fmt->streams[i];
		const int32_t *matrix = NULL;
		AVDictionaryEntry *tag = av_dict_get(st->metadata, "rotate", NULL, 0);
		*w = st->codecpar->width;
		*h = st->codecpar->height;
		if (st->avg_frame_rate.num > 0 && st->avg_frame_rate.den > 0)
			*frameMs = (int)(1000LL * st->avg_frame_rate.den / st->avg_frame_rate.num);
#if LIBAVFORMAT_VERSION_MAJOR >= 61
		const AVPacketSideData *sd = av_packet_side_data_get(st->codecpar->coded_side_data,
				st->codecpar->nb_coded_side_data, AV_PKT_DATA_DISPLAYMATRIX);
		if (sd != NULL) matrix = (const int32_t *)sd->data;
#else
		matrix = (const int32_t *)av_stream_get_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
#endif
		if (tag != NULL)
			*rot = atoi(tag->value);
		else if (matrix != NULL)
			*rot = (int)lround(-av_display_rotation_get(matrix));
		*rot = ((*rot % 360) + 360) % 360;
	}
	avformat_close_input(&fmt);
	return 0;
}

static void fill_media_info(JNIEnv *env, jobject info, int w, int h, int rot, long long dur)
{
	jclass cls = (*env)->GetObjectClass(env, info);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "width", "I"), w);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "height", "I"), h);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "rotation", "I"), rot);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "enctype", "I"), 1);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "duration", "J"), dur);
}

static void get_string(JNIEnv *env, jstring s, char *out, size_t n)
{
	out[0] = 0;
	if (s == NULL) return;
	const char *p = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, n, "%s", p);
	(*env)->ReleaseStringUTFChars(env, s, p);
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_native_1init(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = calloc(1, sizeof(BKCoreCtx));
	c->defSpeed = 1.f;
	for (int i = 0; i < 5; i++) c->pose[i] = -1;
	(*env)->SetLongField(env, thiz, ctx_field(env, thiz), (jlong)(intptr_t)c);
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_native_1release(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	if (c == NULL) return;
	if (c->rendererA != NULL) (*env)->DeleteGlobalRef(env, c->rendererA);
	if (c->rendererV != NULL) (*env)->DeleteGlobalRef(env, c->rendererV);
	free(c);
	(*env)->SetLongField(env, thiz, ctx_field(env, thiz), 0);
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_setConfigure(JNIEnv *env, jobject thiz,
		jint index, jint w, jint h, jint mem, jint jpeg, jfloat defSpeed, jfloat syncRate)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	c->index = index;
	c->defSpeed = defSpeed;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_startFile(JNIEnv *env, jobject thiz, jstring file, jboolean hw)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	char path[1024];
	get_string(env, file, path, sizeof(path));
	if (strstr(path, "://") == NULL && access(path, R_OK) != 0)
		return -1;
	/* stream links are taken as they are (no duration); files must open in libavformat */
	if (probe_file(path, &c->width, &c->height, &c->rotation, &c->duration, &c->frameMs) != 0
			&& strstr(path, "://") == NULL)
		return -2;
	c->pos = 0;
	c->wall = now_ms();
	c->speed = 0.f;
	set_status(env, thiz, c, ST_PLAYING);
	set_speed(env, thiz, c, c->defSpeed);
	tell_renderer(env, thiz, c, c->width, c->height);
	return 0;
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_stopFile(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	if (c == NULL || c->status == ST_NOTLOAD) return;
	update_pos(env, thiz, c);
	set_status(env, thiz, c, ST_STOPPED);
	tell_renderer(env, thiz, c, 0, 0);
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_getStatus(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	update_pos(env, thiz, c);
	return c->status;
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_setPlaySpeed(JNIEnv *env, jobject thiz, jfloat speed)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	if (c->status == ST_NOTLOAD || c->status == ST_STOPPED) return;
	update_pos(env, thiz, c);
	if (c->status == ST_ENDPOS && speed > 0)
		c->pos = 0;
	set_speed(env, thiz, c, speed);
	set_status(env, thiz, c, c->speed == 0.f ? ST_PAUSE : ST_PLAYING);
}

JNIEXPORT jfloat JNICALL Java_kr_velrovio_core_BKCore_getPlaySpeed(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	update_pos(env, thiz, c);
	return c->speed;
}

JNIEXPORT jfloat JNICALL Java_kr_velrovio_core_BKCore_getDefaultSpeed(JNIEnv *env, jobject thiz)
{
	return get_ctx(env, thiz)->defSpeed;
}

JNIEXPORT jlong JNICALL Java_kr_velrovio_core_BKCore_getCurrentTime(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	update_pos(env, thiz, c);
	return c->pos;
}

static long long clamp_time(BKCoreCtx *c, long long t)
{
	if (t < 0) t = 0;
	if (c->duration > 0 && t > c->duration) t = c->duration;
	return t;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_seekTime(JNIEnv *env, jobject thiz, jlong t)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	if (c->status == ST_NOTLOAD || c->status == ST_STOPPED) return -1;
	update_pos(env, thiz, c);
	c->pos = clamp_time(c, t);
	if (c->status == ST_ENDPOS && (c->duration <= 0 || c->pos < c->duration))
		set_status(env, thiz, c, ST_PAUSE);
	return 0;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_moveStep(JNIEnv *env, jobject thiz, jint step)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	if (c->status == ST_NOTLOAD || c->status == ST_STOPPED) return -1;
	update_pos(env, thiz, c);
	set_speed(env, thiz, c, 0.f);
	c->pos = clamp_time(c, c->pos + (long long)step * c->frameMs);
	set_status(env, thiz, c, (c->duration > 0 && c->pos >= c->duration) ? ST_ENDPOS : ST_PAUSE);
	return 0;
}

JNIEXPORT jboolean JNICALL Java_kr_velrovio_core_BKCore_isEndOfStream(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	update_pos(env, thiz, c);
	return c->status == ST_ENDPOS;
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_setSectionReplay(JNIEnv *env, jobject thiz,
		jboolean enable, jlong start, jlong end, jint type)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	update_pos(env, thiz, c);
	c->secEnable = enable;
	c->secType = type;
	if (start >= 0) c->secStart = start;
	if (end >= 0) c->secEnd = end;
	if (c->secStart > c->secEnd) {
		long long t = c->secStart; c->secStart = c->secEnd; c->secEnd = t;
	}
	if (enable && c->secEnd > c->secStart && (c->pos < c->secStart || c->pos > c->secEnd))
		c->pos = c->secStart;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_getSectionReplayType(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	return c->secEnable ? c->secType : -1;
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_setPosePTS(JNIEnv *env, jobject thiz, jlongArray arr)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	jsize n = (*env)->GetArrayLength(env, arr);
	jlong v[5] = { -1, -1, -1, -1, 0 };
	(*env)->GetLongArrayRegion(env, arr, 0, n < 5 ? n : 5, v);
	c->poseSet = 1;
	for (int i = 0; i < 5; i++) c->pose[i] = v[i];
	for (int i = 0; i < 4; i++)
		if (c->pose[i] < 0 || (i > 0 && c->pose[i] < c->pose[i - 1])) c->poseSet = 0;
}

JNIEXPORT jlongArray JNICALL Java_kr_velrovio_core_BKCore_getPosePTS(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	jlongArray arr = (*env)->NewLongArray(env, 5);
	jlong v[5];
	for (int i = 0; i < 5; i++) v[i] = c->pose[i];
	(*env)->SetLongArrayRegion(env, arr, 0, 5, v);
	return arr;
}

/* True when the four pose times are set in order: the sync frame rate 0..3 runs through them. */
JNIEXPORT jboolean JNICALL Java_kr_velrovio_core_BKCore_isApplySyncData(JNIEnv *env, jobject thiz)
{
	return get_ctx(env, thiz)->poseSet;
}

/* Position as a pose rate: 0 at pose 1, 1 at pose 2, ..., 3 at pose 4, fractions in between. */
JNIEXPORT jfloat JNICALL Java_kr_velrovio_core_BKCore_getSyncFrameRate(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	update_pos(env, thiz, c);
	if (!c->poseSet) return -1.f;
	if (c->pos <= c->pose[0]) return 0.f;
	for (int i = 0; i < 3; i++)
		if (c->pos <= c->pose[i + 1])
			return i + (c->pose[i + 1] == c->pose[i] ? 1.f
				: (float)(c->pos - c->pose[i]) / (float)(c->pose[i + 1] - c->pose[i]));
	return 3.f;
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_moveSyncFrameRate(JNIEnv *env, jobject thiz, jfloat rate)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	if (!c->poseSet || c->status == ST_NOTLOAD || c->status == ST_STOPPED) return;
	if (rate < 0) rate = 0;
	if (rate > 3) rate = 3;
	int i = rate >= 3 ? 2 : (int)rate;
	update_pos(env, thiz, c);
	c->pos = clamp_time(c, c->pose[i] + (long long)((rate - i) * (c->pose[i + 1] - c->pose[i])));
	if (c->status == ST_ENDPOS) set_status(env, thiz, c, ST_PAUSE);
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_getMediaInfo(JNIEnv *env, jobject thiz, jobject info)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	if (c->status == ST_NOTLOAD) return -1;
	fill_media_info(env, info, c->width, c->height, c->rotation, c->duration);
	return 0;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_getMediaInfo2(JNIEnv *env, jobject thiz, jobject info, jboolean fast)
{
	return Java_kr_velrovio_core_BKCore_getMediaInfo(env, thiz, info);
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_getMediaInfo3(JNIEnv *env, jobject thiz, jstring file, jobject info)
{
	char path[1024];
	int w, h, rot, fms;
	long long dur;
	get_string(env, file, path, sizeof(path));
	if (probe_file(path, &w, &h, &rot, &dur, &fms) != 0) return -1;
	fill_media_info(env, info, w, h, rot, dur);
	return 0;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_attachRendererA(JNIEnv *env, jobject thiz, jobject r)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	if (c->rendererA != NULL) (*env)->DeleteGlobalRef(env, c->rendererA);
	c->rendererA = r != NULL ? (*env)->NewGlobalRef(env, r) : NULL;
	return 0;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_attachRendererV(JNIEnv *env, jobject thiz, jobject r)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	if (c->rendererV != NULL) (*env)->DeleteGlobalRef(env, c->rendererV);
	c->rendererV = r != NULL ? (*env)->NewGlobalRef(env, r) : NULL;
	return 0;
}

JNIEXPORT jstring JNICALL Java_kr_velrovio_core_BKCore_getLogString(JNIEnv *env, jobject thiz)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	char s[256];
	update_pos(env, thiz, c);
	snprintf(s, sizeof(s), "status:%d time:%lld/%lld speed:%.1f size:%dx%d rot:%d rec:%d",
		c->status, c->pos, c->duration, c->speed, c->width, c->height, c->rotation, c->rec);
	return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_startREC(JNIEnv *env, jobject thiz, jstring file, jboolean zoom)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	get_string(env, file, c->recName, sizeof(c->recName));
	c->rec = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_stopREC(JNIEnv *env, jobject thiz)
{
	get_ctx(env, thiz)->rec = 0;
	return 0;
}

JNIEXPORT jboolean JNICALL Java_kr_velrovio_core_BKCore_isREC(JNIEnv *env, jobject thiz)
{
	return get_ctx(env, thiz)->rec;
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_setEncDecKey(JNIEnv *env, jobject thiz, jstring key)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	get_string(env, key, c->decKey, sizeof(c->decKey));
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKCore_setEncProKey(JNIEnv *env, jobject thiz, jstring key)
{
	BKCoreCtx *c = get_ctx(env, thiz);
	get_string(env, key, c->proKey, sizeof(c->proKey));
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_checkEncType(JNIEnv *env, jobject thiz, jstring file, jstring uuid)
{
	char path[1024];
	get_string(env, file, path, sizeof(path));
	return access(path, R_OK) == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKCore_repacking(JNIEnv *env, jobject thiz,
		jstring src, jstring dst, jstring orgKey, jstring chkKey)
{
	char s[1024], d[1024], buf[65536];
	size_t n;
	get_string(env, src, s, sizeof(s));
	get_string(env, dst, d, sizeof(d));
	if (strcmp(s, d) == 0) return 0;
	FILE *in = fopen(s, "rb");
	if (in == NULL) return -1;
	FILE *out = fopen(d, "wb");
	if (out == NULL) { fclose(in); return -1; }
	while ((n = fread(buf, 1, sizeof(buf), in)) > 0)
		fwrite(buf, 1, n, out);
	fclose(in);
	return fclose(out) == 0 ? 0 : -1;
}

/* A black ARGB_8888 bitmap in the video's shown size, the longer side at most 512; no decoding. */
JNIEXPORT jobject JNICALL Java_kr_velrovio_core_BKCore_extractThumbnailBitmap(JNIEnv *env, jobject thiz, jstring file, jstring uuid)
{
	char path[1024];
	int w, h, rot, fms;
	long long dur;
	get_string(env, file, path, sizeof(path));
	if (probe_file(path, &w, &h, &rot, &dur, &fms) != 0 || w < 1 || h < 1)
		return NULL;
	if (rot == 90 || rot == 270) { int t = w; w = h; h = t; }
	if (w > 512 || h > 512) {
		if (w >= h) { h = h * 512 / w; w = 512; }
		else { w = w * 512 / h; h = 512; }
		if (w < 1) w = 1;
		if (h < 1) h = 1;
	}
	jclass cfgCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	jobject cfg = (*env)->GetStaticObjectField(env, cfgCls,
		(*env)->GetStaticFieldID(env, cfgCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	jclass bmpCls = (*env)->FindClass(env, "android/graphics/Bitmap");
	jobject bmp = (*env)->CallStaticObjectMethod(env, bmpCls, (*env)->GetStaticMethodID(env, bmpCls,
		"createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), w, h, cfg);
	if (bmp != NULL)
		(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, bmpCls, "eraseColor", "(I)V"), (jint)0xFF000000);
	return bmp;
}

/* BKARenderAL: the audio renderer's native side; the stand-in plays no sound. */
JNIEXPORT void JNICALL Java_kr_velrovio_core_BKARenderAL_native_1init(JNIEnv *env, jobject thiz)
{
	BKARenderCtx *a = calloc(1, sizeof(BKARenderCtx));
	a->volume = 1.f;
	(*env)->SetLongField(env, thiz, ctx_field(env, thiz), (jlong)(intptr_t)a);
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKARenderAL_native_1release(JNIEnv *env, jobject thiz)
{
	jfieldID f = ctx_field(env, thiz);
	free((void *)(intptr_t)(*env)->GetLongField(env, thiz, f));
	(*env)->SetLongField(env, thiz, f, 0);
}
