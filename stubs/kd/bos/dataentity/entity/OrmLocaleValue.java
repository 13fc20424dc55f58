// Stand-in for the platform's stored multi-language field value (a LocaleString kept in a data object).
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }
}
