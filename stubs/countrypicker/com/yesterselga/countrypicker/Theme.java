// Stand-in for the com.yesterselga.countrypicker library, which no registry serves: the colour
// scheme of the CountryPicker dialog.
package com.yesterselga.countrypicker;

public enum Theme {
    LIGHT,
    DARK
}
