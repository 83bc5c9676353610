// Stand-in for the platform class kd.bos.metadata.form.control.FieldAp: a field control of form metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * A field control of form metadata.
 */
public class FieldAp extends ControlAp {
}
