// Stand-in for the platform class kd.bos.dataentity.entity.LocaleString: a text of the current language.
package kd.bos.dataentity.entity;

import java.io.Serializable;

/**
 * A multi-language text; here only the current language is kept.
 */
public class LocaleString implements Serializable {

    private String localeValue;

    public LocaleString(String value) {
        this.localeValue = value;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocaleString && java.util.Objects.equals(localeValue, ((LocaleString) o).localeValue);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(localeValue);
    }
}
