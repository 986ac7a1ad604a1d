/* Stand-in for Minecraft 1.20.1's Identifier (net.minecraft.class_2960): a namespace and a path, "ns:path". */
package net.minecraft;

public class class_2960 {
    private final String namespace, path;

    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** "ns:path", or "path" in the minecraft namespace. */
    public class_2960(String id) {
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
    }

    public String namespace() { return namespace; }
    public String path() { return path; }
    @Override public boolean equals(Object other) { return other instanceof class_2960 id && id.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
