package com.elvovia.ad.internal.cache;

public class CacheConfig {
    // bytes a streaming ad's download takes in one request
    public final int cacheLimit;

    public CacheConfig(int cacheLimit) {
        this.cacheLimit = cacheLimit;
    }
}
