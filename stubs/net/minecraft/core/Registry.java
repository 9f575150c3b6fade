// Stand-in for the game's Registry: values by id and ids by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> ids = new HashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        // A repeated id or value overwrites here, where the game's registry throws.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return ids.get(value); }

    public Optional<Holder<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id)).map(Holder::direct);
    }

    public T getValue(Identifier id) { return byId.get(id); }
}
