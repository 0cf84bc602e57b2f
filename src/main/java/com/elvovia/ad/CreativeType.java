package com.elvovia.ad;

// the kind of an ad's creative
public enum CreativeType {
    MOVIE,
    IMAGE,
}
