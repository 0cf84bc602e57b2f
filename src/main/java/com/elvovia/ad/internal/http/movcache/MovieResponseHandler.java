package com.elvovia.ad.internal.http.movcache;

// handed to sinks with each response
public interface MovieResponseHandler {
}
