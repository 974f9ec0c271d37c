// Stand-in for Minecraft's Identifier (intermediary class_2960): a checked "namespace:path".
package net.minecraft;

public final class class_2960 {
    private final String namespace, path;

    private class_2960(String namespace, String path) {
        // A bad character throws IllegalArgumentException in this stub, where Minecraft throws its
        // own InvalidIdentifierException.
        if (!namespace.matches("[a-z0-9_.-]*")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of " + namespace + ":" + path);
        if (!path.matches("[a-z0-9_./-]*")) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of " + namespace + ":" + path);
        this.namespace = namespace; this.path = path;
    }

    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        if (i < 0) return new class_2960("minecraft", id);
        return new class_2960(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
    }
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    @Override public boolean equals(Object o) { return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
