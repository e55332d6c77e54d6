/* Stand-in for the Fabric API (or Loader) type of this name: not Fabric itself; it really holds and calls what is registered. Only the members this project calls. */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** An event: registered listeners in order, called through one invoker. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) { invoker = invokerFactory.apply(listeners); }

    public void register(T listener) { listeners.add(listener); }

    /** Calls every listener; the host fires the event through this. */
    public T invoker() { return invoker; }
}
