/*
 * Stores named byte arrays as files in a com.elvovia subdirectory of the given files directory,
 * implementing Storage. Every operation resolves a name against that directory and returns the
 * exceptions it catches as Result or VoidResult values carrying an AdError code. delete builds on
 * exists, and load builds on length. save writes through a temporary file and a rename, and
 * listNames returns bare names that the other methods accept. Failures when closing a stream are
 * only logged through the ErrorReporter.
 */
package com.elvovia.ad.internal.storage;

import android.util.Log;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;
import com.safedk.android.internal.partials.LINEFilesBridge;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// ファイルシステムを使ったストレージ
public class FileStorage implements Storage {
    /**
     * Every name passed to the methods is resolved relative to this directory.
     */
    public final File dataDir;
    public final ErrorReporter errorReporter;

    /**
     * The subdirectory is created up front; mkdirs leaves an already existing directory unchanged.
     */
    public FileStorage(File filesDir, ErrorReporter errorReporter) {
        this.dataDir = new File(filesDir, "com.elvovia");
        this.dataDir.mkdirs();
        this.errorReporter = errorReporter;
    }

    /**
     * Joins the name to dataDir without checking it and without touching the filesystem.
     */
    public final File resolveFile(String name) {
        return new File(dataDir, name);
    }

    @Override
    public VoidResult delete(String name) {
        // File.delete returns false both for a missing file and for a real failure, so existence
        // is checked first; only a file that exists and still cannot be deleted is reported as an
        // error.
        Result<Boolean> er = exists(name);
        if (!er.isSuccess) {
            return VoidResult.ofError(er.error);
        }
        if (!er.value) {
            // 存在しないファイルを削除する処理は成功とみなす
            return VoidResult.ofSuccess();
        }
        File file = resolveFile(name);
        try {
            if (!file.delete()) {
                return VoidResult.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_FILE_DELETE_FAILED, "File path: " + file.getAbsolutePath(), null, null));
            }
        } catch (SecurityException e) {
            return VoidResult.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_FILE_DELETE_EXCEPTION, "File path: " + file.getAbsolutePath(), e, null));
        }
        return VoidResult.ofSuccess();
    }

    @Override
    public Result<Boolean> exists(String name) {
        File file = resolveFile(name);
        try {
            return Result.ofValue(file.exists());
        } catch (SecurityException e) {
            return Result.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_FILE_EXISTS_EXCEPTION, "File path: " + file.getAbsolutePath(), e, null));
        }
    }

    @Override
    public Result<Integer> length(String name) {
        File file = resolveFile(name);
        try {
            // File.length returns 0 for a missing file, so a missing name yields success with 0
            // here; the long is narrowed to int by the cast.
            return Result.ofValue((int) file.length());
        } catch (SecurityException e) {
            return Result.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_FILE_LENGTH_EXCEPTION, "File path: " + file.getAbsolutePath(), e, null));
        }
    }

    @Override
    public Result<FileData> load(String name) {
        // The length sizes the buffer. For a missing file it is 0, so the read loop never runs,
        // and opening the FileInputStream throws FileNotFoundException, which the IOException
        // branch reports.
        Result<Integer> lengthEr = length(name);
        if (!lengthEr.isSuccess) {
            return Result.ofError(lengthEr.error);
        }

        int length = lengthEr.value; // バイト

        File file = resolveFile(name);
        BufferedInputStream is = null;
        try {
            byte[] data = new byte[length];
            is = new BufferedInputStream(new FileInputStream(file));
            int offset = 0;
            int retryCount = 0; // read() で本来の length に達していないときに再試行する回数のカウンター
            // Reads until the buffer is full, using at most 16 read calls. For example, for a
            // 1000-byte file whose stream returned 50 bytes per call, 16 calls would fill 800
            // bytes, the loop would stop, and the threshold error below would be returned.
            while (offset < length) {
                if (retryCount >= 16) {
                    break;
                }
                int remainder = length - offset; // 読み込むべき残りのバイト数
                int readCount = is.read(data, offset, remainder);
                // A negative count means the stream ended before the size measured earlier, for
                // example because the file shrank between the two calls.
                if (readCount < 0) {
                    // read() でデータの最後に達してしまった
                    return Result.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_UNEXPECTED_EOF));
                }
                // read() の返り値は読み込めたバイト数であり、length に達するまで読み込むとは限らないため
                offset += readCount;
                retryCount++;
            }
            if (offset < length) {
                return Result.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_INPUT_STREAM_READ_EXCEED_THRESHOLD));
            }
            return Result.ofValue(new FileData(data, length));
        } catch (OutOfMemoryError e) {
            // length が異常に大きい場合、OutOfMemory が発生するおそれがある
            return Result.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_OUT_OF_MEMORY, "File path: " + file.getAbsolutePath(), e, null));
        } catch (SecurityException e) {
            // SecurityException: FileInputStream でファイルを読み込むためのパーミッションがない場合
            return Result.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_SECURITY_EXCEPTION, "File path: " + file.getAbsolutePath(), e, null));
        } catch (IOException e) {
            // IOException: FileInputStream の初期化に失敗した場合、および読み込みに失敗した場合のException
            return Result.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION, "File path: " + file.getAbsolutePath(), e, null));
        } finally {
            // Runs on every return path; a close failure is only logged and does not change the
            // returned result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    errorReporter.log(Log.getStackTraceString(e));
                }
            }
        }
    }


    @Override
    public VoidResult save(String name, byte[] data) {
        File file = resolveFile(name);
        FileOutputStream fos = null;
        try {
            // 一度 dataDir に tmp ファイルを作って書き込んでから、目的のファイル名にリネームする
            File tmp = File.createTempFile("tmp", null, dataDir);
            fos = LINEFilesBridge.fileOutputStreamCtor(tmp);
            fos.write(data);
            fos.flush();
            // sync forces the bytes to the device before the rename, so once the rename succeeds
            // the target name refers to fully written data.
            fos.getFD().sync();
            if (!tmp.renameTo(file)) {
                return VoidResult.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_SAVE_DATA_RENAME_FAILED, "File path: " + file.getAbsolutePath()));
            }
            // The second argument false grants read permission to all users, not only the owner.
            if (!file.setReadable(true, false)) {
                return VoidResult.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_SAVE_DATA_SET_READABLE_FAILED, "File path: " + file.getAbsolutePath(), null, null));
            }
            return VoidResult.ofSuccess();
        } catch (SecurityException e) {
            return VoidResult.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_SAVE_DATA_SECURITY_EXCEPTION, "File path: " + file.getAbsolutePath(), e, null));
        } catch (IOException e) {
            return VoidResult.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_SAVE_DATA_IO_EXCEPTION, "File path: " + file.getAbsolutePath(), e, null));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    errorReporter.log(Log.getStackTraceString(e));
                }
            }
        }
    }

    @Override
    public Result<List<String>> listNames() {
        File[] files = null;
        try {
            // Lists only the direct entries of dataDir.
            files = dataDir.listFiles();
        } catch (SecurityException e) {
            return Result.ofError(new AdError(AdErrorCode.FIVE_DIRECTORY_FILE_LIST_FILES_EXCEPTION, "Data directory path: " + dataDir.getAbsolutePath(), e, null));
        }

        List<String> names = new ArrayList<>();
        for (File file : files) {
            // Only the bare name is kept, so each entry can be passed back to load, exists or
            // delete, which resolve it against dataDir again.
            names.add(file.getName());
        }

        return Result.ofValue(names);
    }
}
