/*
 * Builds the standard's HTML table from the head, a body made of capacity groups and the fixed
 * foot, and checks its structure, escaping and the fold switch.
 */
package kd.tdc.caqm.bussiness.formservice;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.tdc.caqm.common.bo.CapacityGroupBo;
import kd.tdc.caqm.common.bo.CapacityItemBo;
import kd.tdc.caqm.common.bo.CapacityItemGradeBo;

/**
 * The standard's HTML table.
 */
public class QualiStandardHtmlTableServiceTest {

    @Test
    void headBodyAndFootOfTheGroups() {
        FormView view = new FormView(new DynamicObject());
        CapacityGroupBo skills = new CapacityGroupBo("R&D <core>", Arrays.asList(
                new CapacityItemBo("Java", Arrays.asList(new CapacityItemGradeBo("L2", "solid \"code\""),
                        new CapacityItemGradeBo("L3", "expert"))),
                new CapacityItemBo("Design", Collections.emptyList())));
        CapacityGroupBo empty = new CapacityGroupBo("Unused", Collections.emptyList());

        // An empty group is placed first to show that a group without items adds no rows.
        String html = QualiStandardHtmlTableService.getHtmlHeadStr(view)
                + QualiStandardHtmlTableService.appendHtmlBody(Arrays.asList(empty, skills))
                + QualiStandardHtmlTableService.htmlFoot;

        assertTrue(html.startsWith("<!DOCTYPE html>"));
        assertTrue(html.endsWith("</table></body></html>"));
        assertTrue(html.contains("white-space: nowrap;"));
        assertFalse(html.contains("${"));
        String body = html.substring(html.indexOf("达标等级描述</td></tr>") + "达标等级描述</td></tr>".length(), html.indexOf("</table>"));
        // The group cell spans both items and the first item shares the group's row. Only Java's
        // first grade appears, an item without grades gets a row with just its name, and &, <, >
        // and quotes are escaped.
        assertEquals("<tr><td class=\"juzhong\" rowspan=\"2\">R&amp;D &lt;core&gt;</td>"
                + "<td class=\"juzhong\" style=\"height:50px;\">Java</td>"
                + "<td class=\"juzhong\" style=\"height:50px;\">L2</td><td>solid &quot;code&quot;</td></tr>"
                + "<tr><td class=\"juzhong\" style=\"height:50px;\">Design</td></tr>", body);

        // A foldStatus of "1" in the page cache drops the nowrap style from the head.
        view.getPageCache().put("foldStatus", "1");
        String folded = QualiStandardHtmlTableService.getHtmlHeadStr(view);
        assertFalse(folded.contains("nowrap"));
        assertFalse(folded.contains("${"));
    }
}
