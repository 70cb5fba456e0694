// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.event;

/**
 * Something that happened on the server, handed to listeners by the plugin manager.
 */
public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    /**
     * An asynchronous event is fired off the main thread.
     */
    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }
}
