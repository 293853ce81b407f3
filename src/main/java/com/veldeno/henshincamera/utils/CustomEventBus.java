package com.veldeno.henshincamera.utils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.EBean;

/**
 * The app's one event bus. Subscribers receive events in their public onEvent(X) methods, on the
 * thread that posts them.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CustomEventBus {
    private final EventBus bus = new EventBus();

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
