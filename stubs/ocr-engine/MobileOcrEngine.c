/*
 * Stand-in for libMobileOcrEngine, the native library of the bundled OCR engine
 * (com.mitavik.mobile.ocr4), which cannot be had. It serves only the natives that the app's
 * business-card path reaches up to and including the license check:
 *   RecognitionContext.tryToInstantiateNativeContext  creates a context and stores its pointer in
 *                                                     the pointerToNativeContext field;
 *   License.nativeSetLicenseData                      refuses every license (there is no engine to
 *                                                     license), so License.loadLicense throws
 *                                                     BadLicenseException and the OCR detector
 *                                                     stays off.
 * No other native is served; the engine never runs past the license check.
 *
 * Built by the Maven build (pom.xml, process-classes) with gcc for the machine it runs on into
 * target/native/libMobileOcrEngine.so, which the tests find through -Djava.library.path.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* The state of one recognition context. Nothing is recognized, so it only records its license. */
struct ocr_context {
    jboolean licensed;
};

JNIEXPORT jboolean JNICALL
Java_com_mitavik_mobile_ocr4_RecognitionContext_tryToInstantiateNativeContext(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, cls, "pointerToNativeContext", "J");
    struct ocr_context *context;

    if (field == NULL) {
        return JNI_FALSE; /* NoSuchFieldError pending */
    }
    context = calloc(1, sizeof(*context));
    if (context == NULL) {
        return JNI_FALSE;
    }
    context->licensed = JNI_FALSE;
    (*env)->SetLongField(env, thiz, field, (jlong)(intptr_t)context);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_mitavik_mobile_ocr4_License_nativeSetLicenseData(JNIEnv *env, jclass clazz, jobject recognitionContext,
                                                          jlong dataArrayPointer, jstring applicationId)
{
    (void)env;
    (void)clazz;
    (void)recognitionContext;
    (void)dataArrayPointer;
    (void)applicationId;
    /* No license is valid for the stand-in: every context stays unlicensed. */
    return JNI_FALSE;
}
