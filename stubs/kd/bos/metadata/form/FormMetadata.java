// Stand-in for the platform class kd.bos.metadata.form.FormMetadata: a form's metadata with its controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

/**
 * Metadata of a form: its controls in order.
 */
public class FormMetadata extends AbstractMetadata {

    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() {
        return items;
    }
}
