/*
 * Stand-in for the native AES library (libAES) that JalvaRa.MyAESAlgorithm loads.
 * JNI Encrypt/Decrypt: AES-128 ECB over whole 16-byte blocks, no padding, the key being the
 * given bytes zero-padded (or cut) to 16. The cipher itself is OpenSSL's libcrypto.
 * Returns the number of bytes written, or -1 on failure.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

static jint crypt(JNIEnv *env, jbyteArray in, jbyteArray key, jbyteArray out, jint size, int enc)
{
    unsigned char k[16] = {0};
    jsize klen = (*env)->GetArrayLength(env, key);
    if (size < 0 || size % 16 != 0 || size > (*env)->GetArrayLength(env, in)
            || size > (*env)->GetArrayLength(env, out)) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, key, 0, klen < 16 ? klen : 16, (jbyte *) k);
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int len = 0, ok = ctx != NULL
            && EVP_CipherInit_ex(ctx, EVP_aes_128_ecb(), NULL, k, NULL, enc)
            && EVP_CIPHER_CTX_set_padding(ctx, 0)
            && EVP_CipherUpdate(ctx, (unsigned char *) dst, &len, (unsigned char *) src, size);
    EVP_CIPHER_CTX_free(ctx);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return ok ? len : -1;
}

JNIEXPORT jint JNICALL Java_JalvaRa_MyAESAlgorithm_Encrypt(JNIEnv *env, jclass c, jbyteArray in,
        jbyteArray key, jbyteArray out, jint size)
{
    return crypt(env, in, key, out, size, 1);
}

JNIEXPORT jint JNICALL Java_JalvaRa_MyAESAlgorithm_Decrypt(JNIEnv *env, jclass c, jbyteArray in,
        jbyteArray key, jbyteArray out, jint size)
{
    return crypt(env, in, key, out, size, 0);
}
