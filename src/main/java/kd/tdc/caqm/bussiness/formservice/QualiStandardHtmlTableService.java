/*
 * Renders a capacity standard as an HTML page with a table whose columns are capacity group, item,
 * required grade and grade description. A page is built by joining getHtmlHeadStr, appendHtmlBody
 * and htmlFoot in that order; the head opens the table and its header row, and the foot closes
 * them. Templates are filled with String.replace on ${...} placeholders, and text from the
 * business objects is HTML-escaped before it is inserted.
 */
package kd.tdc.caqm.bussiness.formservice;

import java.util.List;

import com.google.common.html.HtmlEscapers;

import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.tdc.caqm.common.bo.CapacityGroupBo;
import kd.tdc.caqm.common.bo.CapacityItemBo;
import kd.tdc.caqm.common.utils.CommUtils;

public class QualiStandardHtmlTableService {
	
    /**
     * The group cell spans the rows of all the items in its group.
     */
    private static String firstTd = "<td class=\"juzhong\" rowspan=\"${rowspan}\">${firstTd}</td>";
    
    private static String middleColumnTd = "<td class=\"juzhong\" style=\"height:50px;\">${middleColumnTd}</td>";
    
    private static String lastColumnTd = "<td>${lastColumnTd}</td>";
    
    private static String htmlHead =
    							"<!DOCTYPE html>" +
			                	"<html><head> <meta charset=\"utf-8\"> <title>stand</title> " +
			                	"\t<style type=\"text/css\">" + "\t .juzhong{" + "\t\ttext-align:center;" + "\t\tvertical-align:middle;" + "\t }" +
			                	"\t   table {" + "     border: solid 1px #f2f2f2;" + "\t table-layout:fixed;"
			                	+ "\t width:100%   }" + "   tr, td {" +
			                	"     border: none;" + "   }" +
			                	"   td {" + 
			                	"     border-right: 0.5px solid #f2f2f2;" + 
			                	"     border-bottom: 0.5px solid #f2f2f2; " +
			                	"     ${singleRowCssStyle}" +
			                	"          " + " }" + "\t</style></head><body>"
			                	+ "<table style =\"border-collapse:collapse;font-size:12px;\" align=\"center\">"
			                	+ "<tr style=\"background-color:#fafafa;\">"
			                	+ "  <td class=\"juzhong\" style=\"width:55px; height:30px;\">能力组</td>"
			                	+ "  <td class=\"juzhong\" style=\"width:55px\">能力项</td>"
			                	+ "  <td class=\"juzhong\" style=\"width:55px\">达标等级</td>"
			                	+ "  <td class=\"juzhong\">达标等级描述</td>" + "</tr>";
    
    private static final String singleRowCssStyle = "white-space: nowrap;" + "\t overflow: hidden;" + "\t text-overflow: ellipsis;";

    public static final String htmlFoot = "</table></body></html>";

    /**
     * When "foldStatus" is empty in the page cache, cells are kept to one line with an ellipsis;
     * otherwise the placeholder is removed and cells wrap.
     */
    public static String getHtmlHeadStr(IFormView view){
        if(StringUtils.isEmpty(view.getPageCache().get("foldStatus"))){
            return htmlHead.replace("${singleRowCssStyle}",singleRowCssStyle);
        }else{
            return htmlHead.replace("${singleRowCssStyle}","");
        }
    }


    /**
     * For each group, only the first item's row carries the group cell; later rows omit it. A
     * group with 3 items gives a first row with rowspan="3" and two rows of item cells only. An
     * empty list returns "".
     */
    public static String appendHtmlBody(List <CapacityGroupBo> groupBoList){
        String htmlBody ="";
        for(CapacityGroupBo groupBo :groupBoList){
            // A group with no items builds a cell with rowspan "0", but no row uses it, so that
            // group does not appear.
            String groupNameStr = firstTd.replace("${rowspan}",groupBo.getCapacityItems().size()+"").replace("${firstTd}",escapeHtml(groupBo.getCapacityName()));
            List <CapacityItemBo> capacityItems = groupBo.getCapacityItems();
            for(int i=0;i<capacityItems.size();i++){
                String htmlBodyTr = "<tr>";
                String itemNameStr = middleColumnTd.replace("${middleColumnTd}",escapeHtml(capacityItems.get(i).getItemName()));
                String rankName = "";
                String rankDesc = "";
                //达标等级先取第一个
                if(!CollectionUtils.isEmpty(capacityItems.get(i).getItemGrades())){
                    rankName = middleColumnTd.replace("${middleColumnTd}",escapeHtml(capacityItems.get(i).getItemGrades().get(0).getItemGradeName()));
                    rankDesc = lastColumnTd.replace("${lastColumnTd}",escapeHtml(capacityItems.get(i).getItemGrades().get(0).getItemGradeDesc()));
                }
                String htmlBodyLastTr = "</tr>";
                if(i==0){
                    htmlBody = CommUtils.appendStr(htmlBody,htmlBodyTr,groupNameStr,itemNameStr,rankName,
                            rankDesc,htmlBodyLastTr);
                }else{
                    htmlBody = CommUtils.appendStr(htmlBody,htmlBodyTr,itemNameStr,rankName,rankDesc,htmlBodyLastTr);
                }
            }
        }
        return htmlBody;
    }

    /**
     * Uses Guava's HTML escaper, which turns characters such as <, >, &, and quotes into entities,
     * so names cannot break the table markup.
     */
    private static String escapeHtml(String text) {
        return HtmlEscapers.htmlEscaper().escape(text);
    }


}
