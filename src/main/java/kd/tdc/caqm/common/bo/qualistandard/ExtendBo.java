/*
 * Describes one extension field by key, name and required flag. mustInput starts as FALSE but the
 * setter accepts null, and toString prints all three values.
 */
package kd.tdc.caqm.common.bo.qualistandard;

/**
 * 扩展字段描述（由扩展字段JSON解析）
 */
public class ExtendBo {

    /**
     * 字段标识
     */
    private String key;

    /**
     * 字段名称
     */
    private String name;

    /**
     * 是否必录
     */
    private Boolean mustInput = Boolean.FALSE;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null after setMustInput(null); unboxing that to boolean would throw a
     * NullPointerException.
     */
    public Boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public String toString() {
        return "ExtendBo{key=" + key + ", name=" + name + ", mustInput=" + mustInput + "}";
    }
}
