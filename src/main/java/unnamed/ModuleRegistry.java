package unnamed;

public abstract class ModuleRegistry {
    public static final java.util.HashSet registeredModules;
    public static String moduleNames;

    static {
        java.util.HashSet<String> hs = new java.util.HashSet<>();
        registeredModules = hs;
        ModuleRegistry.moduleNames = "media3.common";
    }

    /**
     * Synchronized so concurrent registrations don't lose names. A name already present is not
     * appended again.
     */
    public static synchronized void register(String name) {
        java.util.HashSet<String> hs = ModuleRegistry.registeredModules;
        if (hs.add(name)) {
            ModuleRegistry.moduleNames = ModuleRegistry.moduleNames + ", " + name;
        }
        return;
    }
}
