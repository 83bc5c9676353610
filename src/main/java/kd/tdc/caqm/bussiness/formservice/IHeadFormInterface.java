package kd.tdc.caqm.bussiness.formservice;

import java.util.Map;

import kd.bos.form.IFormView;

/**
 * Hook for head forms: adjusts parameters when a menu node is chosen and converts status values.
 */
public interface IHeadFormInterface {

    /**
     * 节点选择时，加参数校验
     * @param openedFormView 打开的菜单所在view
     * @param menuId 菜单id
     * @param customParams 参数
     * @return 校验后的参数
     */
    Map<String, Object> buildCustomParams(IFormView openedFormView, String menuId, Map<String, Object> customParams);


    /**
     * 状态转换
     * @param status 待转换的状态
     * @return 转换后的状态
     */
    String matchStatus(String status);
}
