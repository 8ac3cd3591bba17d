// Stand-in for the FreeWheel SDK's event interface, with the members the project calls.
package tv.freewheel.ad.interfaces;

import java.util.Map;

public interface IEvent {
    String getType();

    Map<String, Object> getData();
}
