/*
 * Checked exception whose message comes from the tdc-caqm-common resources, with the standard's
 * name filling the {0} placeholder.
 */
package kd.tdc.caqm.common.exception;

import kd.bos.dataentity.resource.ResManager;

/**
 * 任职资格标准无要求数据异常
 */
public class NoDataException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param standardName 无要求数据的标准名称
     */
    public NoDataException(String standardName) {
        super(ResManager.loadKDString("标准“{0}”没有要求数据。", "NoDataException_0", "tdc-caqm-common", standardName));
    }
}
