// Stand-in for the Base64 codec shipped in the Baidu TTS SDK (com.baidu.tts.loopj); decodes with
// the platform codec, which takes the same flags.
package com.baidu.tts.loopj;

public class Base64 {
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
