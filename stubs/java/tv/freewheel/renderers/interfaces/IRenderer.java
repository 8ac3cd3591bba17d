// Stand-in for the FreeWheel SDK's renderer interface: the calls a slot makes on a renderer.
package tv.freewheel.renderers.interfaces;

public interface IRenderer {
    void load(IRendererContext context);

    void start();

    void stop();

    void pause();

    void resume();

    void setVolume(float volume);
}
