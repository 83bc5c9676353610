/*
 * Mutable carrier for one certification-group member: the member entry id, the employee id and the
 * user id, each a boxed Long with a plain getter and setter.
 */
package kd.tdc.caqm.common.bo;

/**
 * 认证组成员人员信息
 */
public class CertificationPersonBo {

    /**
     * 成员分录id
     */
    private Long certificationEntityId;

    /**
     * 人员id，非员工成员为空
     */
    private Long employeeId;

    /**
     * 用户id
     */
    private Long bosUserId;

    public Long getCertificationEntityId() {
        return certificationEntityId;
    }

    public void setCertificationEntityId(Long certificationEntityId) {
        this.certificationEntityId = certificationEntityId;
    }

    /**
     * Null for members who are not employees, so callers must check before unboxing.
     */
    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getBosUserId() {
        return bosUserId;
    }

    public void setBosUserId(Long bosUserId) {
        this.bosUserId = bosUserId;
    }
}
