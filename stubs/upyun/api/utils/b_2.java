// Stand-in for the upyun Android upload SDK (upyun.api), not served by any registry: its upload client,
// under the minified name the callers use. The upload server cannot be reached from here, so every upload
// fails as an unreachable server would: the blocking form throws, the callback form reports onError.
package upyun.api.utils;

import rx.Subscriber;

public class b_2 {
    /** Uploads a local file to the given remote path and returns the stored path. */
    public static String a(String localFile, String savePath) throws UpYunException {
        throw new UpYunException(-1, "upload server unreachable: " + savePath);
    }

    /** Uploads a local file to the given remote path; the stored path arrives in onNext. */
    public static void a(String localFile, String savePath, Subscriber<? super String> subscriber) {
        try {
            subscriber.onNext(a(localFile, savePath));
            subscriber.onCompleted();
        } catch (UpYunException e) {
            subscriber.onError(e);
        }
    }
}
