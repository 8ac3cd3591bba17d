// Stand-in part of the FreeWheel SDK: listeners by event type, shared by the ad context and the
// URL loader. Dispatch walks a copy, so a listener may remove itself or add others.
package tv.freewheel.utils.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;

public class EventDispatcher {
    private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();

    public synchronized void addEventListener(String type, IEventListener listener) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<IEventListener>());
        }
        listeners.get(type).add(listener);
    }

    public synchronized void removeEventListener(String type, IEventListener listener) {
        if (listeners.containsKey(type)) {
            listeners.get(type).remove(listener);
        }
    }

    protected synchronized void removeAllEventListeners() {
        listeners.clear();
    }

    public void dispatchEvent(IEvent event) {
        List<IEventListener> copy;
        synchronized (this) {
            List<IEventListener> registered = listeners.get(event.getType());
            if (registered == null) {
                return;
            }
            copy = new ArrayList<IEventListener>(registered);
        }
        for (IEventListener listener : copy) {
            listener.run(event);
        }
    }
}
