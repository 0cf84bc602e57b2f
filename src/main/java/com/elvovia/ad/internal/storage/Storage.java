/*
 * Name-keyed file operations, each reporting its outcome as a Result or VoidResult for callers
 * such as AdStorage to check.
 */
package com.elvovia.ad.internal.storage;

import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;

import java.util.List;

// named files of the library
public interface Storage {
    VoidResult delete(String name);

    Result<Boolean> exists(String name);

    Result<Integer> length(String name);

    Result<FileData> load(String name);

    VoidResult save(String name, byte[] data);

    Result<List<String>> listNames();
}
