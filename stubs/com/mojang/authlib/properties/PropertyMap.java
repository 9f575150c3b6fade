// Stand-in for authlib's PropertyMap: profile properties by name, several per name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PropertyMap {
    private final Map<String, List<Property>> byName = new LinkedHashMap<>();

    public void put(String name, Property property) {
        byName.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }

    public Collection<Property> get(String name) {
        return byName.getOrDefault(name, List.of());
    }

    public List<Property> values() {
        return byName.values().stream().flatMap(List::stream).toList();
    }
}
