/*
 * Stand-in for RongCloud's bundled event bus (io.rong.eventbus, a copy of greenrobot EventBus 2),
 * which no package registry serves. A posted event is handed, on the main thread, to every
 * registered subscriber's public onEventMainThread method whose one parameter accepts it.
 */
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus defaultInstance = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public synchronized void register(Object subscriber) {
        if (subscribers.contains(subscriber)) {
            throw new IllegalStateException("Subscriber " + subscriber.getClass() + " already registered");
        }
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Delivers at once when called on the main thread, otherwise through the main looper.
     */
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.getName().equals("onEventMainThread") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
