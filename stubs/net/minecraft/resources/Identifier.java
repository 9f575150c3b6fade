// Stand-in for the game's Identifier: a namespaced id, "namespace:path".
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        // No check here, where the game throws on characters ids can't hold.
        return new Identifier(namespace, path);
    }

    public static Identifier parse(String id) {
        Identifier parsed = tryParse(id);
        if (parsed == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + id);
        return parsed;
    }

    /** "path" alone is in the minecraft namespace; null when either part holds a character ids can't. */
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        // ":stone" gives null here, while the game reads an empty namespace as minecraft.
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new Identifier(namespace, path) : null;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}
