/*
 * Stand-in for Firebase Storage, which the registries here don't serve and whose server is not
 * here: buckets are served from the folder that the system property firebase.storage.dir names,
 * so gs://BUCKET/a/b is the file BUCKET/a/b under that folder.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private final File mRoot;

    private FirebaseStorage(File root) {
        mRoot = root;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(new File(System.getProperty("firebase.storage.dir"), url.replaceFirst("^gs://", "")));
    }

    public StorageReference getReference() {
        return new StorageReference(mRoot);
    }
}
