// Stand-in for the platform class kd.bos.metadata.form.container.FlexPanelAp: a flex container of form metadata.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

/**
 * A flex container: layout settings, style and child controls.
 */
public class FlexPanelAp extends ControlAp {

    private String justifyContent;
    private String direction;
    private String alignItems;
    private Boolean wrap;
    private Integer grow;
    private Integer shrink;
    private Style style;
    private final List<ControlAp> items = new ArrayList<>();

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public List<ControlAp> getItems() {
        return items;
    }

    /**
     * The container as sent to a page: the settings made, style border top, and "items" built from
     * the children.
     */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        putIfSet(control, "justifyContent", justifyContent);
        putIfSet(control, "direction", direction);
        putIfSet(control, "alignItems", alignItems);
        putIfSet(control, "wrap", wrap);
        putIfSet(control, "grow", grow);
        putIfSet(control, "shrink", shrink);
        // Only the border's top side is sent, and "style" is left out entirely when no border is
        // set.
        if (style != null && style.getBorder() != null) {
            Map<String, Object> border = new HashMap<>();
            border.put("top", style.getBorder().getTop());
            Map<String, Object> styleMap = new HashMap<>();
            styleMap.put("border", border);
            control.put("style", styleMap);
        }
        // "items" is always put, even as an empty list.
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }
}
