// Stand-in for the gallero native library, which can't be had: the JNI glue of
// TextOrientationRecognizer and TldrPdfRenderer, handing the work on to Tesseract and Leptonica.
#include <jni.h>
#include <unistd.h>
#include <string>
#include <tesseract/baseapi.h>
#include <tesseract/renderer.h>
#include <leptonica/allheaders.h>

#define RECOGNIZER(type, name) extern "C" JNIEXPORT type JNICALL Java_io_gallero_textorientation_TextOrientationRecognizer_##name
#define RENDERER(type, name) extern "C" JNIEXPORT type JNICALL Java_io_gallero_ocr_pdf_TldrPdfRenderer_##name

using tesseract::TessBaseAPI;

struct Pdf {
    TessBaseAPI api;
    tesseract::TessPDFRenderer *renderer = nullptr;
    std::string base, path;
};

static std::string str(JNIEnv *env, jstring s) {
    const char *c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

static std::string field(JNIEnv *env, jobject o, const char *name) {
    return str(env, (jstring) env->GetObjectField(o, env->GetFieldID(env->GetObjectClass(o), name, "Ljava/lang/String;")));
}

static Pix *readJpeg(JNIEnv *env, jbyteArray jpeg) {
    if (!jpeg) return nullptr;
    jbyte *b = env->GetByteArrayElements(jpeg, nullptr);
    Pix *pix = pixReadMem((l_uint8 *) b, env->GetArrayLength(jpeg));
    env->ReleaseByteArrayElements(jpeg, b, JNI_ABORT);
    return pix;
}

static jobject page(JNIEnv *env, jlong ptr, Pix *pix, int orientation) {
    auto *p = (Pdf *) ptr;
    jobject r = nullptr;
    if (pix && p->renderer) {
        Pix *upright = pixRotateOrth(pix, (4 - orientation / 90) % 4);
        p->api.ProcessPage(upright, 0, nullptr, nullptr, 0, p->renderer);
        pixDestroy(&upright);
        char *text = p->api.GetUTF8Text();
        jclass c = env->FindClass("io/gallero/ocr/model/OcrPage");
        r = env->NewObject(c, env->GetMethodID(c, "<init>", "(Ljava/lang/String;)V"), env->NewStringUTF(text));
        delete[] text;
    }
    pixDestroy(&pix);
    return r;
}

RECOGNIZER(jlong, ctor)(JNIEnv *env, jobject, jstring tessDataPath) {
    auto *api = new TessBaseAPI();
    if (!api->Init(str(env, tessDataPath).c_str(), "osd")) return (jlong) api;
    delete api;
    return 0;
}

RECOGNIZER(void, dtor)(JNIEnv *, jobject, jlong ptr) {
    delete (TessBaseAPI *) ptr;
}

RECOGNIZER(jint, recognizeJPEGNative)(JNIEnv *env, jobject, jlong ptr, jbyteArray jpeg, jint, jint, jfloat requestedConfidence) {
    auto *api = (TessBaseAPI *) ptr;
    Pix *pix = readJpeg(env, jpeg);
    int degrees;
    float confidence;
    bool found = api && pix && (api->SetImage(pix), api->DetectOrientationScript(&degrees, &confidence, nullptr, nullptr));
    pixDestroy(&pix);
    return !found ? -2 : confidence < requestedConfidence ? -1 : degrees;
}

RENDERER(jlong, ctor)(JNIEnv *, jobject) {
    return (jlong) new Pdf();
}

RENDERER(void, dtor)(JNIEnv *, jobject, jlong ptr) {
    delete ((Pdf *) ptr)->renderer;
    delete (Pdf *) ptr;
}

RENDERER(void, beginRenderToFilePath)(JNIEnv *env, jobject, jlong ptr, jstring pdfFilePath, jobject pdfConfig) {
    auto *p = (Pdf *) ptr;
    std::string tessDataPath = field(env, pdfConfig, "tessDataPath");
    if (p->api.Init(tessDataPath.c_str(), field(env, pdfConfig, "language").c_str())) return;
    p->path = pdfFilePath ? str(env, pdfFilePath) : "";
    p->base = "/tmp/gallero" + std::to_string(getpid()) + "_" + std::to_string(ptr);
    p->renderer = new tesseract::TessPDFRenderer(p->base.c_str(), tessDataPath.c_str());
    p->renderer->BeginDocument("");
}

RENDERER(jobject, addPageJPEG)(JNIEnv *env, jobject, jlong ptr, jbyteArray jpeg, jint orientation) {
    return page(env, ptr, readJpeg(env, jpeg), orientation);
}

RENDERER(jobject, addPageImagePath)(JNIEnv *env, jobject, jlong ptr, jstring imagePath) {
    return page(env, ptr, pixRead(str(env, imagePath).c_str()), 0);
}

RENDERER(jbyteArray, endRender)(JNIEnv *env, jobject, jlong ptr) {
    auto *p = (Pdf *) ptr;
    if (!p->renderer) return nullptr;
    p->renderer->EndDocument();
    delete p->renderer;
    p->renderer = nullptr;
    std::string file = p->base + ".pdf";
    size_t n;
    l_uint8 *bytes = l_binaryRead(file.c_str(), &n);
    remove(file.c_str());
    jbyteArray r = p->path.empty() ? env->NewByteArray(n) : nullptr;
    if (r) env->SetByteArrayRegion(r, 0, n, (jbyte *) bytes);
    else l_binaryWrite(p->path.c_str(), "w", bytes, n);
    lept_free(bytes);
    return r;
}
