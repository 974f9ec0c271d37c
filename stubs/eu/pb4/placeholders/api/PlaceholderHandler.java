// Stand-in for the placeholder API's PlaceholderHandler: computes one placeholder's text.
package eu.pb4.placeholders.api;

@FunctionalInterface
public interface PlaceholderHandler {
    PlaceholderResult onPlaceholderRequest(PlaceholderContext ctx, String argument);
}
