// Stand-in for the platform class kd.bos.metadata.form.control.EntryFieldAp: a field control inside an entry.
package kd.bos.metadata.form.control;

/**
 * A field control inside an entry grid.
 */
public class EntryFieldAp extends FieldAp {
}
