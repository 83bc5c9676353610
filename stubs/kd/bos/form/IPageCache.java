// Stand-in for the platform class kd.bos.form.IPageCache: string values kept per page.
package kd.bos.form;

/**
 * String values kept for the life of one page.
 */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
