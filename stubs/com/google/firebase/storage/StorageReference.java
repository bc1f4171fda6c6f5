/* Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served here): a path
 * in the local folder that FirebaseStorage names. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /**
     * Reads the whole file on a background thread; the task fails when the file is missing or
     * larger than maxDownloadSizeBytes. Its listeners run on the main thread.
     */
    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        final TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!file.isFile()) {
                        throw new IOException("Object does not exist at location: " + file);
                    }
                    if (file.length() > maxDownloadSizeBytes) {
                        throw new IOException("The maximum allowed buffer size was exceeded: " + file);
                    }
                    source.setResult(Files.readAllBytes(file.toPath()));
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        }).start();
        return source.getTask();
    }
}
