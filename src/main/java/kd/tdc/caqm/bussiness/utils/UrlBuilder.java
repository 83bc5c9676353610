/*
 * Builds a URL by appending "/?formId=" and the trimmed form id to a trimmed base address. Each
 * setParameter call then appends "&key=value" in call order, and builder returns the text built so
 * far.
 */
package kd.tdc.caqm.bussiness.utils;

/**
 * Url地址组装类
 *
 */
public class UrlBuilder {
    private final StringBuilder urlStrBuilder;
    private final static char PARAMETER_PREFIX_SEGMENT = '&';
    private final static char PARAMETER_SUFFIX_SEGMENT = '=';
    private final static String PREFIX_FORM_ID = "/?formId=";

    /**
     * 获取URL前级-指定跳转FormID
     *
     * @param domainContextUrl
     * @param formId
     */
    public UrlBuilder(String domainContextUrl, String formId) {
        this.urlStrBuilder = new StringBuilder(domainContextUrl.trim());
        urlStrBuilder.append(PREFIX_FORM_ID);
        urlStrBuilder.append(formId.trim());
    }

    /**
     * 设置URL参数
     *
     * @param parameterKey
     * @param parameterValue
     * @return
     */
    public UrlBuilder setParameter(String parameterKey, String parameterValue) {
        // Keys and values are trimmed but not encoded. For example, ("ctx", "f1") followed by
        // setParameter("k", "v") builds "ctx/?formId=f1&k=v".
        urlStrBuilder.append(PARAMETER_PREFIX_SEGMENT);
        urlStrBuilder.append(parameterKey.trim());
        urlStrBuilder.append(PARAMETER_SUFFIX_SEGMENT);
        urlStrBuilder.append(parameterValue.trim());
        // Returns this so calls can be chained. All calls write to the same builder.
        return this;
    }

    /**
     * 构造URL地址
     *
     * @return java.lang.String
     */
    public String builder() {
        return urlStrBuilder.toString();
    }
}
