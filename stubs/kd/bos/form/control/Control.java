// Stand-in for the platform class kd.bos.form.control.Control: a control on a page.
package kd.bos.form.control;

/**
 * A control on a page (a view keeps it under its key).
 */
public class Control {
}
