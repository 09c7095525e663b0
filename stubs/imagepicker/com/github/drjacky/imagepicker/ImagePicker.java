// Stand-in for the com.github.drjacky.imagepicker library, which no registry serves: a builder
// for the Intent that starts ImagePickerActivity. For ImageProvider.BOTH, createIntentFromDialog
// first shows an AlertDialog titled "Select image source" with a positive button "Camera" and a
// negative button "Gallery"; cancelling it does nothing. The crop options are only stored in the
// Intent: no crop screen exists.
package com.github.drjacky.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import com.github.drjacky.imagepicker.constant.ImageProvider;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ImagePicker {

    public static final String EXTRA_PROVIDER = "extra.image_provider";
    public static final String EXTRA_MAX_WIDTH = "extra.max_width";
    public static final String EXTRA_MAX_HEIGHT = "extra.max_height";
    public static final String EXTRA_KEEP_RATIO = "extra.keep_ratio";
    public static final String EXTRA_CROP = "extra.crop";
    public static final String EXTRA_CROP_OVAL = "extra.crop_oval";
    public static final String EXTRA_CROP_FREE_STYLE = "extra.crop_free_style";

    private ImagePicker() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private ImageProvider provider = ImageProvider.BOTH;
        private boolean crop;
        private boolean cropOval;
        private boolean cropFreeStyle;
        private int maxWidth;
        private int maxHeight;
        private boolean keepRatio;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder provider(ImageProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder crop() {
            crop = true;
            return this;
        }

        public Builder cropOval() {
            cropOval = true;
            return this;
        }

        public Builder cropFreeStyle() {
            cropFreeStyle = true;
            return this;
        }

        /** Limits the result to width x height pixels (0 means no limit); the ratio is always kept. */
        public Builder maxResultSize(int width, int height, boolean keepRatio) {
            maxWidth = width;
            maxHeight = height;
            this.keepRatio = keepRatio;
            return this;
        }

        /** Hands the Intent for ImagePickerActivity to onResult, after asking the user for BOTH. */
        public void createIntentFromDialog(Function1<? super Intent, Unit> onResult) {
            if (provider != ImageProvider.BOTH) {
                onResult.invoke(createIntent(provider));
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("Select image source")
                    .setPositiveButton("Camera", (d, which) -> onResult.invoke(createIntent(ImageProvider.CAMERA)))
                    .setNegativeButton("Gallery", (d, which) -> onResult.invoke(createIntent(ImageProvider.GALLERY)))
                    .show();
        }

        private Intent createIntent(ImageProvider source) {
            return new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_PROVIDER, source.name())
                    .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, maxHeight)
                    .putExtra(EXTRA_KEEP_RATIO, keepRatio)
                    .putExtra(EXTRA_CROP, crop)
                    .putExtra(EXTRA_CROP_OVAL, cropOval)
                    .putExtra(EXTRA_CROP_FREE_STYLE, cropFreeStyle);
        }
    }
}
