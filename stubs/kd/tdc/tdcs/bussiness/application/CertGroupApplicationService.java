// Stand-in for the platform class kd.tdc.tdcs.bussiness.application.CertGroupApplicationService: the tdcs cert group service (no member used).
package kd.tdc.tdcs.bussiness.application;

/**
 * Certification group service of tdcs; the module only holds a reference to it.
 */
public class CertGroupApplicationService {
}
