package com.ixriza.ctk.http;

import com.ixriza.ctk.http.report.ReportApiService;

import java.util.Map;

import io.reactivex.Observable;

/** One CTK request: its parameters and the call that sends them. */
public abstract class HttpRequestConfig {

    public abstract Map<String, Object> getParamsValueMap();

    public abstract Observable<HttpResultModel> getRequestObservable(ReportApiService reportApiService);
}
