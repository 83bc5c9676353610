// Stand-in for the platform class kd.bos.form.events.BeforeDoOperationEventArgs: an operation about to run, cancellable.
package kd.bos.form.events;

/**
 * An operation about to run; a handler may cancel it.
 */
public class BeforeDoOperationEventArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
