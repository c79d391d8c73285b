// Stand-in for Minecraft's Identifier: a namespaced id "namespace:path".
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }
    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }

    public static Identifier parse(String id) {
        int c = id.indexOf(':');
        // An empty namespace, as in ":stone", throws here; Minecraft reads it as minecraft.
        return c < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, c), id.substring(c + 1));
    }

    /** Null when the text is not a valid identifier. */
    public static Identifier tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean validNamespace(String s) {
        return !s.isEmpty() && s.chars().allMatch(ch -> ch == '_' || ch == '-' || ch == '.' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9');
    }

    private static boolean validPath(String s) {
        return !s.isEmpty() && s.chars().allMatch(ch -> ch == '/' || ch == '_' || ch == '-' || ch == '.' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9');
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof Identifier i && i.namespace.equals(namespace) && i.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * Orders by namespace then path; Minecraft's orders by path first, then namespace.
     */
    @Override public int compareTo(Identifier o) { return toString().compareTo(o.toString()); }
}
