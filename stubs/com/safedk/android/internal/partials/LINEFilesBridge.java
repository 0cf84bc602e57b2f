// Stand-in for SafeDK's LINEFilesBridge, the file-access bridge the library is built with:
// it opens the stream itself, as the bridge does after its bookkeeping.
package com.safedk.android.internal.partials;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class LINEFilesBridge {
    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }
}
