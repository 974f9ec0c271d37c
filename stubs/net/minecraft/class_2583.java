// Stand-in for Minecraft's Style (intermediary class_2583): immutable, only what the mod calls.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);
    /**
     * Holds no insertion or font, unlike Minecraft's Style, so equals and hashCode ignore both.
     */
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;
    private final class_5251 color;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated,
                       class_5251 color, class_2558 clickEvent, class_2568 hoverEvent) {
        this.bold = bold; this.italic = italic; this.underlined = underlined; this.strikethrough = strikethrough;
        this.obfuscated = obfuscated; this.color = color; this.clickEvent = clickEvent; this.hoverEvent = hoverEvent;
    }

    public Boolean getBold() { return bold; }
    public Boolean getItalic() { return italic; }
    public Boolean getUnderlined() { return underlined; }
    public Boolean getStrikethrough() { return strikethrough; }
    public Boolean getObfuscated() { return obfuscated; }
    public class_5251 getColor() { return color; }
    public class_2558 getClickEvent() { return clickEvent; }
    public class_2568 getHoverEvent() { return hoverEvent; }

    public class_2583 method_10982(Boolean v) { return new class_2583(v, italic, underlined, strikethrough, obfuscated, color, clickEvent, hoverEvent); }
    public class_2583 method_10978(Boolean v) { return new class_2583(bold, v, underlined, strikethrough, obfuscated, color, clickEvent, hoverEvent); }
    public class_2583 method_30938(Boolean v) { return new class_2583(bold, italic, v, strikethrough, obfuscated, color, clickEvent, hoverEvent); }
    public class_2583 method_36140(Boolean v) { return new class_2583(bold, italic, underlined, v, obfuscated, color, clickEvent, hoverEvent); }
    public class_2583 method_36141(Boolean v) { return new class_2583(bold, italic, underlined, strikethrough, v, color, clickEvent, hoverEvent); }
    public class_2583 method_27703(class_5251 v) { return new class_2583(bold, italic, underlined, strikethrough, obfuscated, v, clickEvent, hoverEvent); }
    public class_2583 method_10958(class_2558 v) { return new class_2583(bold, italic, underlined, strikethrough, obfuscated, color, v, hoverEvent); }
    public class_2583 method_10949(class_2568 v) { return new class_2583(bold, italic, underlined, strikethrough, obfuscated, color, clickEvent, v); }

    public class_2583 method_27706(class_124 f) {
        if (f.rgb != null) return method_27703(class_5251.method_27717(f.rgb));
        return switch (f.code) {
            case 'k' -> method_36141(true);
            case 'l' -> method_10982(true);
            case 'm' -> method_36140(true);
            case 'n' -> method_30938(true);
            case 'o' -> method_10978(true);
            default -> field_24360;
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
            && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
            && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(color, s.color)
            && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent);
    }
    @Override public int hashCode() { return Objects.hash(bold, italic, underlined, strikethrough, obfuscated, color, clickEvent, hoverEvent); }
}
