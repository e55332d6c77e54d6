/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.render.dynamic_shade;

public final class SableDynamicDirectionalShading {
    public static boolean enabled;

    public static boolean isEnabled() { return enabled; }
}
