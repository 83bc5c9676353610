/*
 * Serializable bundle of one rank entry's settings inside a qualification standard. It holds the
 * validity settings (no-limit flag, period and unit), the assessment form id, the requirement
 * text, a rule condition with its tag, the capacity groups and extension values. Only the entry
 * id, the groups and configMap have setters. The other fields are fixed by the nine-argument
 * constructor, so an object made with the no-arg constructor keeps them unset for good.
 */
package kd.tdc.caqm.common.bo.qualistandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任职资格标准职级配置（传给职级配置页面）
 */
public class QuaStdRankEntryConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long quaRankEntryId;

    /**
     * 是否不限有效期
     */
    private String isLimitExDate;

    /**
     * Boxed, so null when the no-arg constructor was used; it is read together with
     * expiryDateUnit.
     */
    private Integer expiryDate;

    private String expiryDateUnit;

    /**
     * Primitive long, so it reads 0 rather than null when never given.
     */
    private long assessFormId;

    private String requireDes;

    private String ruleCondition;

    private String ruleConditionTag;

    /**
     * Starts as an empty list, but the full constructor or the setter can replace it, with null as
     * well.
     */
    private List<CapGroupInfo> capGroupInfos = new ArrayList<>();

    /**
     * 扩展字段值
     */
    private Map<String, Object> configMap = new HashMap<>();

    /**
     * Leaves the constructor-only fields null and assessFormId at 0; afterwards only the entry id,
     * the groups and configMap can be filled in.
     */
    public QuaStdRankEntryConfig() {
    }

    public QuaStdRankEntryConfig(Long quaRankEntryId, String isLimitExDate, Integer expiryDate, String expiryDateUnit,
                                 long assessFormId, String requireDes, String ruleCondition, String ruleConditionTag,
                                 List<CapGroupInfo> capGroupInfos) {
        this.quaRankEntryId = quaRankEntryId;
        this.isLimitExDate = isLimitExDate;
        this.expiryDate = expiryDate;
        this.expiryDateUnit = expiryDateUnit;
        this.assessFormId = assessFormId;
        this.requireDes = requireDes;
        this.ruleCondition = ruleCondition;
        this.ruleConditionTag = ruleConditionTag;
        // Stores the caller's list as it is, replacing the empty default; passing null leaves
        // capGroupInfos null.
        this.capGroupInfos = capGroupInfos;
    }

    public Long getQuaRankEntryId() {
        return quaRankEntryId;
    }

    public void setQuaRankEntryId(Long quaRankEntryId) {
        this.quaRankEntryId = quaRankEntryId;
    }

    public String getIsLimitExDate() {
        return isLimitExDate;
    }

    public Integer getExpiryDate() {
        return expiryDate;
    }

    public String getExpiryDateUnit() {
        return expiryDateUnit;
    }

    public long getAssessFormId() {
        return assessFormId;
    }

    public String getRequireDes() {
        return requireDes;
    }

    public String getRuleCondition() {
        return ruleCondition;
    }

    public String getRuleConditionTag() {
        return ruleConditionTag;
    }

    public List<CapGroupInfo> getCapGroupInfos() {
        return capGroupInfos;
    }

    public void setCapGroupInfos(List<CapGroupInfo> capGroupInfos) {
        this.capGroupInfos = capGroupInfos;
    }

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(Map<String, Object> configMap) {
        this.configMap = configMap;
    }
}
