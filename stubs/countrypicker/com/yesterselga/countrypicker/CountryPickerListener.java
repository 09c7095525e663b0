// Stand-in for the com.yesterselga.countrypicker library, which no registry serves: called when
// a country is tapped in the CountryPicker dialog.
package com.yesterselga.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
