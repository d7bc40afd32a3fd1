/*
 * Keeps a set of registered module names and a comma-separated string of them that begins with
 * media3.common; synchronized registration keeps both in step and ignores repeats.
 */
package unnamed;

import java.util.HashSet;

public abstract class ModuleRegistry {
    public static final HashSet registeredModules;
    public static String moduleNames;

    static {
        registeredModules = new HashSet<String>();
        moduleNames = "media3.common";
    }

    public static synchronized void register(String name) {
        if (registeredModules.add(name)) {
            moduleNames = moduleNames + ", " + name;
        }
    }
}
