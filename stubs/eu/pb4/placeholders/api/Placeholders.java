// Stand-in for the placeholder API's Placeholders: a registry of handlers and %namespace:path% replacement.
package eu.pb4.placeholders.api;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class Placeholders {
    private static final Map<class_2960, PlaceholderHandler> HANDLERS = new HashMap<>();
    private static final Pattern PATTERN = Pattern.compile("%([a-z0-9_.-]+):([a-z0-9_./-]+)%");

    public static void register(class_2960 id, PlaceholderHandler handler) { HANDLERS.put(id, handler); }

    // Each literal node becomes a node with the same style whose content is the text before the first
    // placeholder, followed by siblings: each result text and the literal text after it, then the
    // node's own siblings, parsed the same way.
    public static class_2561 parseText(class_2561 text, PlaceholderContext ctx) {
        class_5250 node = (class_5250) text;
        String content = node.getContent();
        Matcher m = PATTERN.matcher(content);
        class_5250 out = null;
        int last = 0;
        StringBuilder pending = new StringBuilder();
        while (m.find()) {
            PlaceholderHandler handler = HANDLERS.get(class_2960.method_60655(m.group(1), m.group(2)));
            PlaceholderResult result = handler == null ? null : handler.onPlaceholderRequest(ctx, null);
            pending.append(content, last, m.start());
            last = m.end();
            if (result == null || !result.isValid()) { pending.append(m.group()); continue; }
            if (out == null) out = class_2561.method_43470(pending.toString());
            else if (pending.length() > 0) out.method_27693(pending.toString());
            pending.setLength(0);
            out.method_10852(result.text());
        }
        pending.append(content.substring(last));
        if (out == null) out = class_2561.method_43470(pending.toString());
        else if (pending.length() > 0) out.method_27693(pending.toString());
        out.method_10862(node.getStyle());
        for (class_2561 sibling : node.getSiblings()) out.method_10852(parseText(sibling, ctx));
        return out;
    }
}
