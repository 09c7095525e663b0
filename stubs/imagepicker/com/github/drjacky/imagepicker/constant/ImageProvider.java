// Stand-in for the com.github.drjacky.imagepicker library, which no registry serves: where the
// picked image comes from. BOTH lets the user choose in a dialog.
package com.github.drjacky.imagepicker.constant;

public enum ImageProvider {
    GALLERY,
    CAMERA,
    BOTH
}
