package im.xingzhe.util;

import com.google.gson.Gson;

import im.xingzhe.network.ApiClient2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit services of the app server: json bodies read with Gson, and calls made as
 * {@link ApiCall}, whose execute gives the body or throws HttpException for a non-2xx reply.
 */
public class ServiceFactory {

    public interface ApiCall<T> {
        T execute() throws IOException;
    }

    private static final Gson GSON = new Gson();

    public static <S> S create(String baseUrl, Class<S> service) {
        if (ApiClient2.httpClient == null) {
            ApiClient2.init(null);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(ApiClient2.httpClient)
                .addCallAdapterFactory(new CallAdapter.Factory() {
                    @Override
                    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                        if (getRawType(returnType) != ApiCall.class) {
                            return null;
                        }
                        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
                        return new CallAdapter<Object, ApiCall<Object>>() {
                            @Override
                            public Type responseType() {
                                return bodyType;
                            }

                            @Override
                            public ApiCall<Object> adapt(final Call<Object> call) {
                                return new ApiCall<Object>() {
                                    @Override
                                    public Object execute() throws IOException {
                                        Response<Object> response = call.execute();
                                        if (!response.isSuccessful()) {
                                            throw new HttpException(response);
                                        }
                                        return response.body();
                                    }
                                };
                            }
                        };
                    }
                })
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
                        return new Converter<ResponseBody, Object>() {
                            @Override
                            public Object convert(ResponseBody body) throws IOException {
                                try {
                                    return GSON.fromJson(body.charStream(), type);
                                } finally {
                                    body.close();
                                }
                            }
                        };
                    }
                })
                .build()
                .create(service);
    }
}
