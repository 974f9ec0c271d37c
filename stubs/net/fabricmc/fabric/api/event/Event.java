// Stand-in for Fabric API's Event: a list of listeners the stand-in server calls.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    public static final List<Event<?>> ALL = new ArrayList<>(); // every event created, so the server can clear them
    public final List<T> listeners = new ArrayList<>();
    public Event() { ALL.add(this); }
    public void register(T listener) { listeners.add(listener); }
    public void clear() { listeners.clear(); }
}
