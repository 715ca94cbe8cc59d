/*
 * Stand-in for the game's native core (libphotoroid), which is not rebuilt here. It works only
 * from what DrawView's natives hand it: it keeps the images, the save data, the last touch, the
 * rank and the purchase answer, and paints image 0 stretched over the 480x800 frame with image 1
 * centred on the last touch point.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_W 480
#define FRAME_H 800
#define MAX_IMAGES 1500

static jint *images[MAX_IMAGES];
static int imageW[MAX_IMAGES];
static int imageH[MAX_IMAGES];
static int imageCount = 0;
static jint saveData[100];
static int touched = 0, touchX = 0, touchY = 0, touchState = 0;
static int surfaceW = 0, surfaceH = 0;
static jint rank[400];
static jint buyResult = 0;

JNIEXPORT void JNICALL Java_com_seltevan_PhotoroidFree_DrawView_ImageLoading(JNIEnv *env,
		jobject thiz, jintArray pixels, jint w, jint h, jint index) {
	if (index < 0 || index >= MAX_IMAGES)
		return;
	if (images[index] == NULL)
		imageCount++;
	free(images[index]);
	images[index] = malloc(sizeof(jint) * w * h);
	(*env)->GetIntArrayRegion(env, pixels, 0, w * h, images[index]);
	imageW[index] = w;
	imageH[index] = h;
}

JNIEXPORT void JNICALL Java_com_seltevan_PhotoroidFree_DrawView_ImgNull(JNIEnv *env, jobject thiz) {
	for (int i = 0; i < MAX_IMAGES; i++) {
		free(images[i]);
		images[i] = NULL;
	}
	imageCount = 0;
}

JNIEXPORT void JNICALL Java_com_seltevan_PhotoroidFree_DrawView_nativeInit(JNIEnv *env, jobject thiz,
		jintArray data) {
	jsize n = (*env)->GetArrayLength(env, data);
	(*env)->GetIntArrayRegion(env, data, 0, n < 100 ? n : 100, saveData);
	touched = 0;
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jint count = (*env)->GetIntField(env, thiz, (*env)->GetFieldID(env, cls, "imgCount", "I"));
	jmethodID load = (*env)->GetMethodID(env, cls, "JniLoadImage", "(I)V");
	for (jint i = 0; i < count && !(*env)->ExceptionCheck(env); i++)
		(*env)->CallVoidMethod(env, thiz, load, i);
}

JNIEXPORT void JNICALL Java_com_seltevan_PhotoroidFree_DrawView_nativeTouch(JNIEnv *env, jobject thiz,
		jint x, jint y, jint state) {
	touched = 1;
	touchX = x;
	touchY = y;
	touchState = state;
}

JNIEXPORT jint JNICALL Java_com_seltevan_PhotoroidFree_DrawView_nativePress(JNIEnv *env, jobject thiz,
		jint keyCode) {
	return 1;
}

JNIEXPORT void JNICALL Java_com_seltevan_PhotoroidFree_DrawView_nativeResize(JNIEnv *env, jobject thiz,
		jint w, jint h) {
	surfaceW = w;
	surfaceH = h;
}

JNIEXPORT void JNICALL Java_com_seltevan_PhotoroidFree_DrawView_GetRankC(JNIEnv *env, jobject thiz,
		jintArray data) {
	jsize n = (*env)->GetArrayLength(env, data);
	(*env)->GetIntArrayRegion(env, data, 0, n < 400 ? n : 400, rank);
}

JNIEXPORT void JNICALL Java_com_seltevan_PhotoroidFree_DrawView_GetBuyC(JNIEnv *env, jobject thiz,
		jint result) {
	buyResult = result;
}

JNIEXPORT jboolean JNICALL Java_com_seltevan_PhotoroidFree_DrawView_nativeResumeApp(JNIEnv *env,
		jobject thiz) {
	return imageCount == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_seltevan_PhotoroidFree_DrawView_paintC(JNIEnv *env, jobject thiz,
		jintArray pixels) {
	jint *frame = (*env)->GetIntArrayElements(env, pixels, NULL);
	if (images[0] != NULL) {
		for (int y = 0; y < FRAME_H; y++)
			for (int x = 0; x < FRAME_W; x++)
				frame[y * FRAME_W + x] = images[0][(y * imageH[0] / FRAME_H) * imageW[0]
						+ x * imageW[0] / FRAME_W];
	}
	if (touched && images[1] != NULL) {
		int left = touchX - imageW[1] / 2, top = touchY - imageH[1] / 2;
		for (int y = 0; y < imageH[1]; y++)
			for (int x = 0; x < imageW[1]; x++)
				if (left + x >= 0 && left + x < FRAME_W && top + y >= 0 && top + y < FRAME_H)
					frame[(top + y) * FRAME_W + left + x] = images[1][y * imageW[1] + x];
	}
	(*env)->ReleaseIntArrayElements(env, pixels, frame, 0);
}
