// Stand-in for the placeholder API's PlaceholderContext: the player a text is parsed for (nullable).
package eu.pb4.placeholders.api;

import net.minecraft.class_3222;

public record PlaceholderContext(class_3222 player) {
    public static PlaceholderContext of(class_3222 player) { return new PlaceholderContext(player); }
}
