// Stand-in for the FreeWheel SDK's event listener interface.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
