// Stand-in for the xxf app framework (not served): holds the host app's Context and builds the
// Retrofit services of the API interfaces from their annotations. When the system property
// XXF.PROPERTY_API_HOST is set (e.g. "http://127.0.0.1:8080"), every request goes to that host
// instead of the one its URL names; path and query stay.
package com.xxf.arch;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.xxf.arch.annotation.BaseUrl;
import com.xxf.arch.annotation.GsonInterceptor;
import com.xxf.arch.annotation.RxHttpCacheProvider;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class XXF {
    public static final String PROPERTY_API_HOST = "xxf.api.host";
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static volatile Context application;
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static final Logger LOGGER = new Logger();

    private XXF() {
    }

    /**
     * Called once by the host app before it uses the SDK.
     */
    public static void init(Context context) {
        application = context;
    }

    public static Context getApplication() {
        if (application == null) {
            throw new IllegalStateException("XXF.init(context) was not called");
        }
        return application;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getApiService(Class<T> service) {
        return (T) SERVICES.computeIfAbsent(service, XXF::createApiService);
    }

    private static Object createApiService(Class<?> service) {
        try {
            GsonBuilder gsonBuilder = service.getAnnotation(GsonInterceptor.class).value()
                    .getDeclaredConstructor().newInstance().apply(new GsonBuilder());
            OkHttpClient client = new OkHttpClient.Builder()
                    .cache(new Cache(service.getAnnotation(RxHttpCacheProvider.class).value()
                            .getDeclaredConstructor().newInstance().call(), CACHE_SIZE))
                    .addInterceptor(new HostInterceptor())
                    .build();
            return new Retrofit.Builder()
                    .baseUrl(service.getAnnotation(BaseUrl.class).value())
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                    .build()
                    .create(service);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the api service " + service.getName(), e);
        }
    }

    private static final class HostInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String host = System.getProperty(PROPERTY_API_HOST);
            if (host != null && !host.isEmpty()) {
                HttpUrl target = HttpUrl.get(host);
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }

    public static final class Logger {
        public void d(String message) {
            Log.d("XXF", message);
        }
    }
}
