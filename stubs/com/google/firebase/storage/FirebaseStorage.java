/* Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served here): the
 * "bucket" is a local folder, named by the system property firebase.storage.dir. */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "firebase-storage")));
    }
}
