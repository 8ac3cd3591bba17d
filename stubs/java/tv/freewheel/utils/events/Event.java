// Stand-in for the FreeWheel SDK's event: a type and its data.
package tv.freewheel.utils.events;

import java.util.HashMap;
import java.util.Map;

import tv.freewheel.ad.interfaces.IEvent;

public class Event implements IEvent {
    private final String type;
    private final Map<String, Object> data;

    public Event(String type) {
        this(type, new HashMap<String, Object>());
    }

    public Event(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
