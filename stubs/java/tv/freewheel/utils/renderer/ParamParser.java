// Stand-in for the FreeWheel SDK's renderer parameter parser: reads the ad context's parameters.
package tv.freewheel.utils.renderer;

import tv.freewheel.renderers.interfaces.IRendererContext;

public class ParamParser {
    private final IRendererContext context;
    private final String prefix;

    public ParamParser(IRendererContext context, String prefix) {
        this.context = context;
        this.prefix = prefix;
    }

    public boolean parseBoolean(String name, boolean defaultValue) {
        String value = context.getParameter(prefix + name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
