// Stand-in for the mod loader's event bus implementation.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * A plain synchronous event bus. Listeners run in priority order (HIGHEST first), and in
 * registration order within one priority. A listener hears every event that is an instance of
 * its type, so a listener on a superclass also hears subclasses.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled,
            Consumer<Event> action) {
    }

    /** Sorted by priority; replaced as a whole on every change so posting needs no lock. */
    private volatile List<Listener> listeners = List.of();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        // A target with no listeners registers nothing without error; NeoForge throws in that
        // case.
        for (Method method : type.getMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            // A static method on an instance, or vice versa, is skipped here; NeoForge throws for
            // that mismatch instead.
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method
                        + " must take exactly one Event parameter");
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(new Listener(params[0], sub.priority(), sub.receiveCanceled(), event -> invoke(method, receiver, event)));
        }
    }

    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, type, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
            Consumer<T> listener) {
        if (priority == null || type == null || listener == null) {
            throw new NullPointerException("priority, type and listener are required");
        }
        add(new Listener(type, priority, receiveCanceled, event -> listener.accept((T) event)));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event)) {
                continue;
            }
            if (!listener.receiveCanceled() && event instanceof ICancellableEvent c && c.isCanceled()) {
                continue;
            }
            listener.action().accept(event);
        }
        return event;
    }

    private synchronized void add(Listener listener) {
        List<Listener> copy = new ArrayList<>(listeners);
        int index = copy.size();
        while (index > 0 && copy.get(index - 1).priority().ordinal() > listener.priority().ordinal()) {
            index--;
        }
        copy.add(index, listener);
        listeners = List.copyOf(copy);
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call listener " + method, e);
        }
    }
}
