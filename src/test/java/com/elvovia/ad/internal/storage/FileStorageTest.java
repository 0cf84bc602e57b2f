/*
 * Runs one FileStorage through its whole cycle in the app's files dir. After save, load, exists,
 * length and listNames all agree on the five bytes, and after delete the name is gone.
 */
package com.elvovia.ad.internal.storage;

import static org.junit.Assert.*;

import android.content.Context;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.util.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

    @Test
    public void savesLoadsListsAndDeletesInTheAppsFilesDir() {
        Context app = RuntimeEnvironment.getApplication();
        FileStorage storage = new FileStorage(app.getFilesDir(), new ErrorReporter());
        byte[] data = {1, 2, 3, 4, 5};

        assertTrue(storage.save("movie", data).isSuccess);
        assertArrayEquals(data, storage.load("movie").value.data);
        assertTrue(storage.exists("movie").value);
        assertEquals(5, (int) storage.length("movie").value);
        // The list must hold exactly one name, so this relies on the files dir holding nothing
        // else during the test.
        assertEquals(Collections.singletonList("movie"), storage.listNames().value);

        assertTrue(storage.delete("movie").isSuccess);
        assertFalse(storage.exists("movie").value);
        // deleting a missing file succeeds
        assertTrue(storage.delete("movie").isSuccess);
        Result<FileData> missing = storage.load("movie");
        assertFalse(missing.isSuccess);
        // Loading a missing name fails with an I/O error code instead of returning empty data.
        assertEquals(AdErrorCode.FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION, missing.error.code);
    }
}
