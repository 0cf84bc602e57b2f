package com.elvovia.ad.internal.http;

public enum RequestPriority {
    DEFAULT(0),
    PLAYING(1);

    // a higher level is served first
    public final int level;

    RequestPriority(int level) {
        this.level = level;
    }
}
