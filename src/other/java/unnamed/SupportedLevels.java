/*
 * Holds a fixed set of four request methods: GET, HEAD, OPTIONS and a TRACE built from its name.
 */
package unnamed;

import java.util.Set;

public abstract class SupportedLevels {
    public static final Set<RequestMethod> LEVELS;

    static {
        RequestMethod[] methods = new RequestMethod[]{RequestMethod.GET, RequestMethod.HEAD, RequestMethod.OPTIONS, new RequestMethod("TRACE")};
        LEVELS = ArrayUtil.toSet(methods);
    }
}
