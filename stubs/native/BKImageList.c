/*
 * Stand-in for the app's native image list library libBKImageList (the natives of
 * kr.velrovio.core.BKImageList): a plain stand-in that reads and writes the ".big" ghost image
 * list in a simple format of its own, all numbers 4-byte little endian:
 *   "BKBIGLST", title length, title (UTF-8), description length, description,
 *   then per image: length, the image file's bytes as they are (PNG/JPEG, not decoded).
 * makeBig(image, big) creates big titled after its file name with that one image;
 * makebig_empty(big, desc) creates it empty with a description; open() reads one back and
 * addBody()/addBody_big() append images. Thumbnails are the images themselves.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char path[1024];
	char *title, *desc;
	int count;
	long *offsets;
	int *lengths;
} BKImageListCtx;

static jfieldID ctx_field(JNIEnv *env, jobject thiz)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
}

static BKImageListCtx *get_ctx(JNIEnv *env, jobject thiz)
{
	return (BKImageListCtx *)(intptr_t)(*env)->GetLongField(env, thiz, ctx_field(env, thiz));
}

static void get_string(JNIEnv *env, jstring s, char *out, size_t n)
{
	out[0] = 0;
	if (s == NULL) return;
	const char *p = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, n, "%s", p);
	(*env)->ReleaseStringUTFChars(env, s, p);
}

static int read_u32(FILE *f, unsigned int *v)
{
	unsigned char b[4];
	if (fread(b, 1, 4, f) != 4) return -1;
	*v = b[0] | (b[1] << 8) | (b[2] << 16) | ((unsigned int)b[3] << 24);
	return 0;
}

static void write_u32(FILE *f, unsigned int v)
{
	unsigned char b[4] = { v & 0xFF, (v >> 8) & 0xFF, (v >> 16) & 0xFF, (v >> 24) & 0xFF };
	fwrite(b, 1, 4, f);
}

static char *read_text(FILE *f)
{
	unsigned int n;
	if (read_u32(f, &n) != 0 || n > (1 << 20)) return NULL;
	char *s = calloc(n + 1, 1);
	if (fread(s, 1, n, f) != n) { free(s); return NULL; }
	return s;
}

static void clear_ctx(BKImageListCtx *c)
{
	free(c->title); free(c->desc); free(c->offsets); free(c->lengths);
	c->title = c->desc = NULL; c->offsets = NULL; c->lengths = NULL;
	c->count = 0;
	c->path[0] = 0;
}

/* Reads the header and the index of images of path into c. */
static int scan(BKImageListCtx *c, const char *path)
{
	char magic[8];
	unsigned int n;
	clear_ctx(c);
	FILE *f = fopen(path, "rb");
	if (f == NULL) return -1;
	if (fread(magic, 1, 8, f) != 8 || memcmp(magic, "BKBIGLST", 8) != 0
			|| (c->title = read_text(f)) == NULL || (c->desc = read_text(f)) == NULL) {
		fclose(f);
		clear_ctx(c);
		return -1;
	}
	while (read_u32(f, &n) == 0) {
		long off = ftell(f);
		if (fseek(f, n, SEEK_CUR) != 0 || ftell(f) != off + (long)n) break;
		c->offsets = realloc(c->offsets, sizeof(long) * (c->count + 1));
		c->lengths = realloc(c->lengths, sizeof(int) * (c->count + 1));
		c->offsets[c->count] = off;
		c->lengths[c->count] = n;
		c->count++;
	}
	fclose(f);
	snprintf(c->path, sizeof(c->path), "%s", path);
	return 0;
}

static int write_header(const char *path, const char *title, const char *desc)
{
	FILE *f = fopen(path, "wb");
	if (f == NULL) return -1;
	fwrite("BKBIGLST", 1, 8, f);
	write_u32(f, strlen(title));
	fwrite(title, 1, strlen(title), f);
	write_u32(f, strlen(desc));
	fwrite(desc, 1, strlen(desc), f);
	return fclose(f) == 0 ? 0 : -1;
}

/* The file title of a path: "/a/b/swing.big" gives "swing". */
static void file_title(const char *path, char *out, size_t n)
{
	const char *p = strrchr(path, '/');
	snprintf(out, n, "%s", p != NULL ? p + 1 : path);
	char *dot = strrchr(out, '.');
	if (dot != NULL) *dot = 0;
}

static int append_image(BKImageListCtx *c, const char *image)
{
	char buf[65536];
	size_t n;
	if (c->path[0] == 0) return -1;
	FILE *in = fopen(image, "rb");
	if (in == NULL) return -1;
	fseek(in, 0, SEEK_END);
	long len = ftell(in);
	fseek(in, 0, SEEK_SET);
	FILE *out = fopen(c->path, "ab");
	if (out == NULL || len <= 0) { fclose(in); if (out) fclose(out); return -1; }
	write_u32(out, (unsigned int)len);
	while ((n = fread(buf, 1, sizeof(buf), in)) > 0)
		fwrite(buf, 1, n, out);
	fclose(in);
	fclose(out);
	char path[1024];
	snprintf(path, sizeof(path), "%s", c->path);
	return scan(c, path);
}

static jbyteArray item_data(JNIEnv *env, BKImageListCtx *c, int i)
{
	if (i < 0 || i >= c->count) return NULL;
	FILE *f = fopen(c->path, "rb");
	if (f == NULL) return NULL;
	char *buf = malloc(c->lengths[i]);
	fseek(f, c->offsets[i], SEEK_SET);
	size_t n = fread(buf, 1, c->lengths[i], f);
	fclose(f);
	jbyteArray arr = NULL;
	if (n == (size_t)c->lengths[i]) {
		arr = (*env)->NewByteArray(env, n);
		(*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *)buf);
	}
	free(buf);
	return arr;
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKImageList_native_1init(JNIEnv *env, jobject thiz)
{
	(*env)->SetLongField(env, thiz, ctx_field(env, thiz), (jlong)(intptr_t)calloc(1, sizeof(BKImageListCtx)));
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKImageList_native_1release(JNIEnv *env, jobject thiz)
{
	BKImageListCtx *c = get_ctx(env, thiz);
	if (c == NULL) return;
	clear_ctx(c);
	free(c);
	(*env)->SetLongField(env, thiz, ctx_field(env, thiz), 0);
}

/* 0 when path is a .big list; vset (append or read) needs nothing more here. */
JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_open(JNIEnv *env, jobject thiz, jstring file, jstring desc, jboolean vset)
{
	char path[1024];
	get_string(env, file, path, sizeof(path));
	return scan(get_ctx(env, thiz), path);
}

JNIEXPORT void JNICALL Java_kr_velrovio_core_BKImageList_closefiles(JNIEnv *env, jobject thiz)
{
	clear_ctx(get_ctx(env, thiz));
}

JNIEXPORT jstring JNICALL Java_kr_velrovio_core_BKImageList_getTitle(JNIEnv *env, jobject thiz)
{
	BKImageListCtx *c = get_ctx(env, thiz);
	return c->title != NULL ? (*env)->NewStringUTF(env, c->title) : NULL;
}

JNIEXPORT jstring JNICALL Java_kr_velrovio_core_BKImageList_getDesc(JNIEnv *env, jobject thiz)
{
	BKImageListCtx *c = get_ctx(env, thiz);
	return c->desc != NULL ? (*env)->NewStringUTF(env, c->desc) : NULL;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_getLength(JNIEnv *env, jobject thiz)
{
	return get_ctx(env, thiz)->count;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_getRealLength(JNIEnv *env, jobject thiz)
{
	return get_ctx(env, thiz)->count;
}

/* One kind of list: 0, images. */
JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_getType(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_kr_velrovio_core_BKImageList_getItemData(JNIEnv *env, jobject thiz, jint i)
{
	return item_data(env, get_ctx(env, thiz), i);
}

/* The list's thumbnail: its first image. */
JNIEXPORT jbyteArray JNICALL Java_kr_velrovio_core_BKImageList_getThumbItemData(JNIEnv *env, jobject thiz)
{
	return item_data(env, get_ctx(env, thiz), 0);
}

JNIEXPORT jbyteArray JNICALL Java_kr_velrovio_core_BKImageList_getThumbItemData2(JNIEnv *env, jobject thiz, jint i)
{
	return item_data(env, get_ctx(env, thiz), i);
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_getThumbCount(JNIEnv *env, jobject thiz)
{
	return get_ctx(env, thiz)->count;
}

/* The image a thumbnail stands for: thumbnail i is image i. */
JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_getThumbItemData_1index(JNIEnv *env, jobject thiz, jint i)
{
	return (i >= 0 && i < get_ctx(env, thiz)->count) ? i : -1;
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_addBody(JNIEnv *env, jobject thiz, jstring file)
{
	char path[1024];
	get_string(env, file, path, sizeof(path));
	return append_image(get_ctx(env, thiz), path);
}

/* Appended as it is: the stand-in does not re-encode to the given JPEG width. */
JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_addBody_1big(JNIEnv *env, jobject thiz, jstring file, jint width)
{
	return Java_kr_velrovio_core_BKImageList_addBody(env, thiz, file);
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_makeBig(JNIEnv *env, jobject thiz, jstring image, jstring big)
{
	BKImageListCtx *c = get_ctx(env, thiz);
	char src[1024], dst[1024], title[1024];
	get_string(env, image, src, sizeof(src));
	get_string(env, big, dst, sizeof(dst));
	file_title(dst, title, sizeof(title));
	if (write_header(dst, title, "") != 0 || scan(c, dst) != 0)
		return -1;
	return append_image(c, src);
}

JNIEXPORT jint JNICALL Java_kr_velrovio_core_BKImageList_makebig_1empty(JNIEnv *env, jobject thiz, jstring big, jstring desc)
{
	BKImageListCtx *c = get_ctx(env, thiz);
	char dst[1024], title[1024], d[1024];
	get_string(env, big, dst, sizeof(dst));
	get_string(env, desc, d, sizeof(d));
	file_title(dst, title, sizeof(title));
	if (write_header(dst, title, d) != 0)
		return -1;
	return scan(c, dst);
}
