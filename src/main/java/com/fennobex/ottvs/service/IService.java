/*
 * Sends the HTTP request that a Call builds and turns the reply into an object of the call's class
 * type, all as RxJava Observables. The fetch method runs the request asynchronously on the shared
 * client and emits the response with its body bytes. The serialize method maps that pair, rejects
 * non-2xx status codes and parses the body as JSON with Gson. The execute method chains the two
 * steps. Each failure goes to OTTVS's error handler before it is emitted or thrown.
 */
package com.fennobex.ottvs.service;

import android.util.Range;

import com.fennobex.ottvs.OTTVS;
import com.fennobex.ottvs.call.Call;
import com.fennobex.ottvs.exceptions.OTTVSFailedToSerializeDataException;
import com.fennobex.ottvs.exceptions.OTTVSHTTPStatusCodeException;
import com.fennobex.ottvs.exceptions.OTTVSInvalidParametersException;
import com.fennobex.ottvs.exceptions.OTTVSNoInternetConnectionException;
import com.fennobex.ottvs.exceptions.OTTVSOkHttpException;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public interface IService {

  /**
   * Interface fields are static, so every implementation shares this client and its 30-second
   * limit on a whole call.
   */
  OkHttpClient client = new OkHttpClient.Builder()
          .dispatcher(getDispatcher())
          .callTimeout(30, TimeUnit.SECONDS)
          .build();

  OkHttpClient debugClient = new OkHttpClient.Builder()
          .addInterceptor(getLoggingInterceptor())
          .addNetworkInterceptor(new StethoInterceptor())
          .dispatcher(getDispatcher())
          .callTimeout(30, TimeUnit.SECONDS)
          .build();

  /**
   * Each call builds a new Dispatcher, so the two clients do not share request queues; the limit
   * of 50 raises OkHttp's default of 5 requests per host.
   */
  static Dispatcher getDispatcher() {
    Dispatcher dispatcher = new Dispatcher();
    dispatcher.setMaxRequestsPerHost(50);
    return dispatcher;
  }

  static Interceptor getLoggingInterceptor() {
    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
    interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    return interceptor;
  }

  /**
   * The request is built here, but nothing is sent until the Observable is subscribed.
   */
  default <T> Observable<T> execute(Call<T> call) {
    return this.serialize(fetch(call), call);
  }

  default <T> Observable<T> serialize(Observable<Pair<Response, byte[]>> responseBundle, Call<T> call) {
    return responseBundle.map(it -> {
      Response response = it.getFirst();
      byte[] bodyAsBytes = it.getSecond();
      int httpCode = response.code();
      // The range is inclusive, so 204 passes and 300 fails.
      boolean isInsideSuccessRange = Range.create(200, 299).contains(httpCode);

      if (!isInsideSuccessRange) {
        OTTVSHTTPStatusCodeException exception = new OTTVSHTTPStatusCodeException(httpCode);
        OTTVS.getErrorHandler().invoke(exception);
        throw exception;
      }

      // The bytes are decoded with the platform default charset, and any Gson exception becomes a
      // serialization failure.
      try {
        return new Gson()
                .fromJson(new String(bodyAsBytes), call.getClassType());
      } catch (Exception e) {
        OTTVSFailedToSerializeDataException exception = new OTTVSFailedToSerializeDataException();
        OTTVS.getErrorHandler().invoke(exception);
        throw exception;
      }
    });
  }

  default <T> Observable<Pair<Response, byte[]>> fetch(Call<T> call) {
    Request request = call.bundle();
    OkHttpClient client = IService.client;

    // A null request fails at once with an error Observable and makes no network call.
    if (request != null) {
      // The enqueue runs on subscribe, so each subscription sends its own request.
      return Observable.create(emitter -> {
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
          @Override
          public void onFailure(okhttp3.Call call, IOException e) {
            // A DNS lookup failure is reported as having no internet connection, and other I/O
            // errors are wrapped as OkHttp failures.
            if (UnknownHostException.class.isInstance(e)) {
              OTTVSNoInternetConnectionException exception = new OTTVSNoInternetConnectionException(e);
              OTTVS.getErrorHandler().invoke(exception);
              emitter.onError(exception);
            } else {
              OTTVSOkHttpException exception = new OTTVSOkHttpException(e);
              OTTVS.getErrorHandler().invoke(exception);
              emitter.onError(exception);
            }

            emitter.onComplete();
          }

          @Override
          public void onResponse(okhttp3.Call call, final Response response) {
            try {
              // This reads the whole body into memory. Error status codes are emitted too, because
              // serialize checks the status.
              Pair resultPair = new Pair(response, response.body().bytes());
              emitter.onNext(resultPair);
            } catch (IOException e) {
              // A failed body read is passed on as the raw IOException, without wrapping.
              OTTVS.getErrorHandler().invoke(e);
              emitter.onError(e);
            }
            emitter.onComplete();
          }
        });
      });
    } else {
      OTTVSInvalidParametersException exception = new OTTVSInvalidParametersException();
      OTTVS.getErrorHandler().invoke(exception);
      return Observable.error(exception);
    }
  }
}
