/*
 * Stand-in for Firebase Storage's StorageReference: a file under the storage folder (see
 * FirebaseStorage).
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final File mFile;

    StorageReference(File file) {
        mFile = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(mFile, pathString));
    }

    /**
     * Fails when the object is missing or larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        if (!mFile.isFile()) {
            return new Task<byte[]>(null, new FileNotFoundException("Object does not exist: " + mFile));
        }
        if (mFile.length() > maxDownloadSizeBytes) {
            return new Task<byte[]>(null, new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + mFile));
        }
        try {
            return new Task<byte[]>(Files.readAllBytes(mFile.toPath()), null);
        } catch (IOException e) {
            return new Task<byte[]>(null, e);
        }
    }
}
