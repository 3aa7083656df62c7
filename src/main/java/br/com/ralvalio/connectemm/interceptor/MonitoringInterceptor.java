package br.com.ralvalio.connectemm.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Times each backend request in a Firebase Performance trace named after its path, with the HTTP
 * status as a metric.
 */
public class MonitoringInterceptor implements Interceptor {

    public MonitoringInterceptor(Context context) {
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Trace trace = FirebasePerformance.getInstance().newTrace("request" + chain.request().url().encodedPath().replace('/', '_'));
        trace.start();
        try {
            Response response = chain.proceed(chain.request());
            trace.incrementMetric("status_" + response.code(), 1);
            return response;
        } finally {
            trace.stop();
        }
    }
}
