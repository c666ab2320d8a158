// Stand-in for the GalleryFinal photo picker (not served): the gallery gives the newest image in
// the device's Pictures folder; the camera writes a plain image there and gives it.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The gallery picks the newest .jpg, .jpeg or .png in the public Pictures folder, and the camera
 * writes a 64x64 gray JPEG there. Neither opens a screen, unlike GalleryFinal, which shows its
 * picker. Both report failure until init is called, and preview only calls the image loader.
 */
public class GalleryFinal {
    private static CoreConfig config;

    public static void init(CoreConfig coreConfig) {
        config = coreConfig;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        if (config == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal is not initialised");
            return;
        }
        File newest = null;
        File[] files = picturesDir().listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.US);
                boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                if (image && f.isFile() && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        if (newest == null) {
            callback.onHanlderFailure(requestCode, "No image in " + picturesDir());
            return;
        }
        deliver(requestCode, newest, callback);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        if (config == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal is not initialised");
            return;
        }
        File dir = picturesDir();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File photo = new File(dir, "IMG_" + stamp + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(photo);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("could not encode the photo");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            callback.onHanlderFailure(requestCode, "Camera could not write " + photo + ": " + e.getMessage());
            return;
        }
        deliver(requestCode, photo, callback);
    }

    private static File picturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private static void deliver(int requestCode, File photo, OnHanlderResultCallback callback) {
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(photo.getAbsolutePath());
        FunctionConfig fc = config.functionConfig;
        if (fc != null && fc.enablePreview) {
            Activity activity = config.context instanceof Activity ? (Activity) config.context : null;
            config.imageLoader.displayImage(activity, info.getPhotoPath(), new ImageView(config.context), null,
                    fc.cropWidth, fc.cropHeight);
        }
        if (config.debug) {
            Log.d("GalleryFinal", "picked " + info.getPhotoPath());
        }
        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
        list.add(info);
        callback.onHanlderSuccess(requestCode, list);
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
