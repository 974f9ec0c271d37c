// Stand-in for the placeholder API's PlaceholderResult: a text, or invalid.
package eu.pb4.placeholders.api;

import net.minecraft.class_2561;

public record PlaceholderResult(class_2561 text, boolean isValid) {
    public static PlaceholderResult value(class_2561 text) { return new PlaceholderResult(text, true); }
    public static PlaceholderResult invalid(String reason) { return new PlaceholderResult(null, false); }
}
