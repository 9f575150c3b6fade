// Stand-in for the game's block state properties: a name and the values it may take, the first being the default.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public final class Property<T> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    public String getName(Object value) { return value.toString().toLowerCase(Locale.ROOT); }

    /** The value printed as text, or null when the property has no such value. */
    public T getValue(String text) {
        for (T v : values) if (getName(v).equals(text)) return v;
        return null;
    }

    @Override public String toString() { return name; }
}
