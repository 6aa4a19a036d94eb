/*
 * Forces the http cache for GET requests made while offline; everything else passes through
 * unchanged.
 */
package im.xingzhe.network;

import im.xingzhe.util.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Without a network, GET requests are answered from the http cache.
 */
public class OfflineCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if ("GET".equals(request.method()) && !NetworkUtils.isOnline()) {
            // With FORCE_CACHE OkHttp never uses the network; a request with no usable cached
            // reply gets a 504 response instead.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        return chain.proceed(request);
    }
}
