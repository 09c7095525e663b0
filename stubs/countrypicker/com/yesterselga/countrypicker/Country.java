// Stand-in for the com.yesterselga.countrypicker library, which no registry serves: a country
// built from java.util.Locale (ISO code, English name) with its dialling code from libphonenumber
// ("+NN", or "" when the region has none). Every country uses the same placeholder flag,
// R.drawable.icon_flag.
package com.yesterselga.countrypicker;

import com.gallemex.referee.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Country {

    private static List<Country> all;

    private final String name;
    private final String code;
    private final String dialCode;

    Country(String name, String code, String dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return R.drawable.icon_flag;
    }

    /** Returns the country whose English name matches, ignoring case, or null. */
    public static Country getCountryByName(String name) {
        if (name == null) {
            return null;
        }
        for (Country country : getAllCountries()) {
            if (country.name.equalsIgnoreCase(name.trim())) {
                return country;
            }
        }
        return null;
    }

    /** All ISO countries, sorted by English name. */
    static synchronized List<Country> getAllCountries() {
        if (all == null) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Set<String> regions = phoneUtil.getSupportedRegions();
            List<Country> list = new ArrayList<>();
            for (String code : Locale.getISOCountries()) {
                String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
                String dialCode = regions.contains(code) ? "+" + phoneUtil.getCountryCodeForRegion(code) : "";
                list.add(new Country(name, code, dialCode));
            }
            Collator collator = Collator.getInstance(Locale.ENGLISH);
            list.sort((a, b) -> collator.compare(a.name, b.name));
            all = Collections.unmodifiableList(list);
        }
        return all;
    }
}
