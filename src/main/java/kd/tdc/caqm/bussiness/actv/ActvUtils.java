/*
 * Edits an activity chain string where main nodes are joined by "->" and a node may carry
 * sub-nodes after "#", e.g. "A->B#x". New main nodes are added at the end, and only the tail node
 * is ever compared or removed.
 */
package kd.tdc.caqm.bussiness.actv;

import kd.hr.hbp.common.util.HRStringUtils;

public class ActvUtils {

    private static String MAIN_SP = "->";

    private static String SUB_SP = "#";

    /**
     * 添加节点
     *
     * @param actvChain
     * @param caqmPage
     * @return
     */
    public static String addNode(String actvChain, String caqmPage){
        if(HRStringUtils.isEmpty(actvChain)){
            return caqmPage;
        }
        // Only the main part of the tail is compared: adding "B" to "A->B#x" returns the chain
        // unchanged.
        if(caqmPage.equals(getLastNode(actvChain))){
            // 最后一个节点和添加的节点一样时不进行追加
            return actvChain;
        }
        return actvChain + MAIN_SP + caqmPage;
    }

    /**
     * 添加子节点
     *
     * @param actvChain
     * @param caqmPage
     * @return
     */
    public static String addSubNode(String actvChain, String caqmPage){
        if(HRStringUtils.isEmpty(actvChain)){
            // A sub-node is never attached to an empty chain; the result is empty, not the
            // sub-node alone.
            return "";
        }
        return actvChain + SUB_SP + caqmPage;
    }

    /**
     * 删除节点
     *
     * @param actvChain
     * @param caqmPage
     * @return
     */
    public static String delNode(String actvChain, String caqmPage){
        if(HRStringUtils.isEmpty(actvChain) ||
                (HRStringUtils.isEmpty(caqmPage))){
            return "";
        }

        // delNode("A->B","B") cuts the last "B" and then the trailing "->", giving "A".
        if(actvChain.endsWith(caqmPage)){
            return replaceStr(actvChain, caqmPage);
        }

        String[] nodeArr = actvChain.split(MAIN_SP);
        String lastNode = nodeArr[nodeArr.length-1];
        // A tail with sub-nodes also matches: delNode("A->B#x","B") removes "B#x" and returns "A".
        if(lastNode.startsWith(caqmPage)){
            return replaceStr(actvChain, lastNode);
        }
        return actvChain;
    }

    public static String getLastNode(String actvChain) {
        if (HRStringUtils.isEmpty(actvChain)) {
            return "";
        }

        String[] nodeArr = actvChain.split(MAIN_SP);
        String lastNode = nodeArr[nodeArr.length - 1];
        // Sub-nodes are dropped, so "A->B#x" yields "B".
        return lastNode.split(SUB_SP)[0];
    }

    private static String replaceStr(String actvChain, String lastNode){
        // Only the tail occurrence is cut, so an earlier node with the same text stays.
        String newChain = actvChain.substring(0, actvChain.lastIndexOf(lastNode));
        if(newChain.endsWith(MAIN_SP)){
            // The 2 is the length of the "->" separator that the cut leaves behind.
            return newChain.substring(0, newChain.length() - 2);
        }
        return newChain;
    }
}
