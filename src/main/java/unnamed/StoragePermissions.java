/*
 * Tells whether the app may write external storage by checking the runtime grant on API 23 and
 * later; the context is kept only for that check.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class StoragePermissions {
    private final Context context;

    public StoragePermissions(Context context) {
        this.context = context;
    }

    public boolean isGranted() {
        // Before API 23 storage permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
