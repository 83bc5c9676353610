// Stand-in for the platform class kd.bos.form.events.CustomEventArgs: an event raised by a custom control.
package kd.bos.form.events;

/**
 * An event raised by a custom control: its name and its argument text.
 */
public class CustomEventArgs {

    private final String eventName;
    private final String eventArgs;

    public CustomEventArgs(String eventName, String eventArgs) {
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
