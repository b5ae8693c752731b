/*
 * Stand-in for the EventBus copy bundled with the RongCloud IM SDK (io.rong.eventbus).
 * It is the greenrobot EventBus 2.4.0 on the class path, with its own default instance, so
 * events posted here are a separate bus from de.greenrobot.event.EventBus.getDefault().
 * Subscribers use onEvent(X) / onEventMainThread(X) as with greenrobot.
 */
package io.rong.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultBus;

    public EventBus() {
        super();
    }

    /**
     * The process-wide bus, created on first use.
     */
    public static EventBus getDefault() {
        EventBus bus = defaultBus;
        if (bus == null) {
            synchronized (EventBus.class) {
                bus = defaultBus;
                if (bus == null) {
                    bus = new EventBus();
                    defaultBus = bus;
                }
            }
        }
        return bus;
    }
}
