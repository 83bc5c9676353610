// Stand-in for the platform class kd.bos.form.events.ClosedCallBackEvent: what a closed form returned.
package kd.bos.form.events;

/**
 * A closed form's action key and returned data.
 */
public class ClosedCallBackEvent {

    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(String actionId, Object returnData) {
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public Object getReturnData() {
        return returnData;
    }
}
