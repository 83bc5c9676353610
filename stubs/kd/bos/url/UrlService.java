// Stand-in for the platform class kd.bos.url.UrlService: the domain URL prefix from a system property.
package kd.bos.url;

/**
 * Site URLs. The prefix is the system property "domain.contextUrl" a host sets (empty when unset).
 */
public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "");
    }
}
