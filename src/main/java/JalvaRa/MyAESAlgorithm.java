/*
 * Wraps two native routines loaded from the "AES" library. encrypt and decrypt each return null
 * for a null input or key, allocate an output array the same length as the input, and return it
 * unless the native call reports -1. Both native methods are static synchronized, so calls to
 * either one are serialized on the class.
 */
package JalvaRa;

/*/////////////////////////////
 *AES加解密接口调用类
 *
 *
//////////////////////////////*/
public class MyAESAlgorithm {
    // 加载动态链接库
    static
    {
        // Runs once, when the class is first initialized; if the library cannot be loaded, the
        // class fails to initialize and neither method can be used.
        System.loadLibrary("AES");
    }


    // 加密接口调用
    public static byte[] encrypt(byte[] inBuf, byte[] encryKey) {
        if (inBuf == null || encryKey == null) {
            return null;
        }
        byte[] outBuf = null;
        int size = inBuf.length;
        outBuf = new byte[size];
        if (Encrypt(inBuf, encryKey, outBuf, size) != -1) {
            return outBuf;
        }
        return null;
    }

    /*
     * 解密
     * */
    public static byte[] decrypt(byte[] inBuf, byte[] encryKey) {
        if (inBuf == null || encryKey == null) {
            return null;
        }
        byte[] outBuf = null;
        int size = inBuf.length;
        outBuf = new byte[size];
        if (Decrypt(inBuf, encryKey, outBuf, size) != -1) {
            return outBuf;
        }
        return null;
    }

    public synchronized static native int Encrypt(byte[] inBuf, byte[] encryKey, byte[] outBuf, int size);

    public synchronized static native int Decrypt(byte[] inBuf, byte[] encryKey, byte[] outBuf, int size);
}
