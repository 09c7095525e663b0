// Stand-in for the com.github.drjacky.imagepicker library, which no registry serves: a screen
// without a layout that starts the system picker named by ImagePicker.EXTRA_PROVIDER (CAMERA:
// MediaStore.ACTION_IMAGE_CAPTURE writing to cacheDir/image_picker/CAM_<time>.jpg; anything else:
// ACTION_GET_CONTENT for "image/*"). On RESULT_OK it decodes the image, scales it down to fit
// within the max width/height keeping its ratio, saves it as JPEG to
// cacheDir/image_picker/IMG_<time>.jpg and finishes with RESULT_OK and an Intent whose data is
// Uri.fromFile(thatFile). A cancel or an unreadable image finishes with RESULT_CANCELED. No crop
// screen is shown: the crop options are ignored.
package com.github.drjacky.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import com.github.drjacky.imagepicker.constant.ImageProvider;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {

    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ImageProvider.CAMERA.name().equals(getIntent().getStringExtra(ImagePicker.EXTRA_PROVIDER))) {
            cameraFile = newFile("CAM_");
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), 0);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File result = null;
        if (resultCode == RESULT_OK) {
            try (InputStream in = cameraFile != null ? new FileInputStream(cameraFile)
                    : getContentResolver().openInputStream(data.getData())) {
                result = save(BitmapFactory.decodeStream(in));
            } catch (IOException | RuntimeException e) {
                result = null;
            }
        }
        if (cameraFile != null) {
            cameraFile.delete();
        }
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(result)));
        }
        finish();
    }

    /** Scales the bitmap to fit within the max size, keeping its ratio, and writes it as JPEG. */
    private File save(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return null;
        }
        int maxWidth = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, maxWidth / (float) bitmap.getWidth());
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, maxHeight / (float) bitmap.getHeight());
        }
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File file = newFile("IMG_");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private File newFile(String prefix) {
        File dir = new File(getCacheDir(), "image_picker");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }
}
