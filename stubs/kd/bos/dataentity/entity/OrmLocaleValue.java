// Stand-in for the platform class kd.bos.dataentity.entity.OrmLocaleValue: a stored multi-language value.
package kd.bos.dataentity.entity;

/**
 * A multi-language field value as read from storage.
 */
public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
