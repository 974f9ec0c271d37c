// Stand-in for Minecraft's MutableText (intermediary class_5250): a literal node with a style and siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * toString here returns the plain string, the same as getString, unlike Minecraft's MutableText,
 * whose toString is a debug form of content, siblings and style.
 */
public class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) { this.content = content; }

    public String getContent() { return content; }
    public class_2583 getStyle() { return style; }
    public List<class_2561> getSiblings() { return siblings; }

    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }
    public class_5250 method_27693(String literal) { return method_10852(class_2561.method_43470(literal)); }
    public class_5250 method_10862(class_2583 style) { this.style = style; return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> op) { this.style = op.apply(style); return this; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public class_5250 method_27661() {
        class_5250 copy = new class_5250(content).method_10862(style);
        for (class_2561 s : siblings) copy.siblings.add(s.method_27661());
        return copy;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && content.equals(t.content) && style.equals(t.style) && siblings.equals(t.siblings);
    }
    @Override public int hashCode() { return Objects.hash(content, style, siblings); }
    @Override public String toString() { return getString(); }
}
