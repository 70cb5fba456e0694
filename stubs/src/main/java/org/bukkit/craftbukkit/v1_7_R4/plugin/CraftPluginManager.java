// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Keeps the registered @EventHandler methods and hands each event to those taking its class.
 */
public class CraftPluginManager implements PluginManager {
    private final List<RegisteredHandler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // A disabled plugin gets an IllegalStateException here, while Bukkit throws
        // IllegalPluginAccessException, which is not a subclass of it.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>();
        for (Method method : listener.getClass().getMethods()) {
            methods.add(method);
        }
        for (Method method : listener.getClass().getDeclaredMethods()) {
            methods.add(method);
        }
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                System.out.println("[CONSOLE] " + plugin.getName() + " attempted to register an invalid EventHandler"
                        + " method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new RegisteredHandler(plugin, listener, method, parameters[0].asSubclass(Event.class),
                    annotation));
        }
    }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() && Bukkit.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName()
                    + " cannot be triggered asynchronously from primary server thread.");
        }
        List<RegisteredHandler> matching = new ArrayList<>();
        for (RegisteredHandler handler : handlers) {
            // Any handler whose parameter type is a supertype of the event matches here. Bukkit
            // dispatches through the event's own HandlerList, so a handler for a parent event
            // class gets subclass events only when they share that list.
            if (handler.eventClass.isInstance(event)) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparing(handler -> handler.annotation.priority()));
        for (RegisteredHandler handler : matching) {
            if (!handler.plugin.isEnabled()) {
                continue;
            }
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                System.out.println("[CONSOLE] Could not pass event " + event.getEventName() + " to " + handler.plugin);
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Drops every handler the plug-in registered.
     */
    public void unregisterAll(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    private static final class RegisteredHandler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final Class<? extends Event> eventClass;
        final EventHandler annotation;

        RegisteredHandler(Plugin plugin, Listener listener, Method method, Class<? extends Event> eventClass,
                EventHandler annotation) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.eventClass = eventClass;
            this.annotation = annotation;
        }
    }
}
