/*
 * Turns a markup string into a styled class_5250 text tree and can then resolve placeholders for a
 * player. processAllFormats starts a recursive descent in parseSegment. parseSegment scans
 * characters and collects plain runs, flushing each one with the style in force at that moment. On
 * an opening tag it recurses with a derived style until the matching closing tag, then gets back
 * the child text and the index just past that tag. Ampersand codes change the style in place
 * instead of nesting. Gradient tags flatten their inner text and recolor it one character at a
 * time through applyGradient, which asks interpolateColors for each position's hex color.
 */
package org.rensalix.beconomy.utils

import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders

import net.minecraft.class_124
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_2583
import net.minecraft.class_3222
import net.minecraft.class_5250
import net.minecraft.class_5251

object CustomColorParser {

    /**
     * Parsing runs first with no parent tag, so the whole input is one segment. Placeholders are
     * resolved afterwards on the finished text, so any text they insert is never scanned for tags
     * or ampersand codes.
     */
    fun processAllFormats(input: String, player: class_3222? = null): class_5250 {
        val baseStyle = class_2583.field_24360
        var (parsed, _) = parseSegment(input, 0, baseStyle, null)
        if (player != null) {
            parsed = Placeholders.parseText(parsed, PlaceholderContext.of(player)).method_27661()
        }
        return parsed
    }

    /**
     * Returns the text built from start onward and the index where scanning stopped. That index is
     * just past the closing tag matching parentTag, or text.length if none matches, so an unclosed
     * tag takes the rest of the input. literalStart marks the start of the plain run not yet
     * emitted, and every branch that consumes markup resets it to the new index.
     */
    private fun parseSegment(
        text: String,
        start: Int,
        incomingStyle: class_2583,
        parentTag: String?
    ): Pair<class_5250, Int> {
        var i = start
        var literalStart = i
        var currentStyle = incomingStyle
        val result = class_2561.method_43470("")

        // reusable flush function
        fun flushLiteral(end: Int) {
            // This is called before every style change or nested child, so pending text keeps the
            // style that was in force while it was read.
            if (end > literalStart) {
                val content = text.substring(literalStart, end)
                if (content.isNotEmpty()) {
                    result.method_10852(
                        class_2561.method_43470(content).method_10862(currentStyle)
                    )
                }
            }
        }

        while (i < text.length) {
            // closing tag
            if (text.startsWith("</", i)) {
                val endI = text.indexOf('>', i + 2)
                if (endI != -1) {
                    val tagName = text.substring(i + 2, endI)
                    // A closing tag whose name differs from parentTag is not handled here. It
                    // falls through to the tag branch below, where a name such as /b matches
                    // nothing and the tag is dropped.
                    if (tagName == parentTag) {
                        flushLiteral(i)
                        return result to (endI + 1)
                    }
                }
            }

            when {
                text[i] == '<' -> {
                    flushLiteral(i)
                    val endI = text.indexOf('>', i + 1)
                    // With no later '>', the '<' is kept: the run restarts at it and scanning
                    // moves on, so it is emitted as literal text.
                    if (endI == -1) {
                        literalStart = i
                        i++
                        continue
                    }
                    // The tag body ends at the first '>', so tag values such as URLs or hover text
                    // cannot contain '>'.
                    val rawTag = text.substring(i + 1, endI).trim()
                    i = endI + 1

                    when {
                        rawTag == "reset" || rawTag == "r" -> {
                            // The ampersand reset code returns to incomingStyle, but this tag goes
                            // back to class_2583.field_24360. It opens no nested segment, so it
                            // needs no closing tag.
                            currentStyle = class_2583.field_24360
                            literalStart = i
                            continue
                        }
                        rawTag in setOf("b", "i", "u", "strike", "obf") -> {
                            val newStyle = when (rawTag) {
                                "b" -> currentStyle.method_10982(true)
                                "i" -> currentStyle.method_10978(true)
                                "u" -> currentStyle.method_30938(true)
                                "strike" -> currentStyle.method_36140(true)
                                "obf" -> currentStyle.method_36141(true)
                                else -> currentStyle
                            }
                            // The child ends at the matching closing tag, such as </b>, so the
                            // style change applies only inside it.
                            val (child, newIndex) = parseSegment(text, i, newStyle, rawTag)
                            i = newIndex
                            result.method_10852(child)
                            literalStart = i
                            continue
                        }
                        // A tag of '#' plus six hex digits. For example, <#FF8800>
                        // gives colorHex FF8800, which becomes 0xFF8800. Its closing tag is </#>
                        // because '#' is passed as the parent name.
                        rawTag.matches("#[A-Fa-f0-9]{6}".toRegex()) -> {
                            val colorHex = rawTag.substring(1)
                            val color = class_5251.method_27717(colorHex.toInt(16))
                            val newStyle = currentStyle.method_27703(color)
                            val (child, newIndex) = parseSegment(text, i, newStyle, "#")
                            i = newIndex
                            result.method_10852(child)
                            literalStart = i
                            continue
                        }
                        rawTag.startsWith("gradient:") -> {
                            val hexRegex = "^#?[A-Fa-f0-9]{6}$".toRegex()
                            // Entries that are not six hex digits, with or without '#', are
                            // skipped, and the rest are given a leading '#'. For example,
                            // gradient:FF0000:zz:#0000FF yields [#FF0000, #0000FF].
                            val colors = rawTag.removePrefix("gradient:")
                                .split(":")
                                .map { it.trim() }
                                .filter { it.matches(hexRegex) }
                                .map { if (it.startsWith("#")) it else "#$it" }

                            val (child, newIndex) = parseSegment(text, i, currentStyle, "gradient")
                            // Only the child's plain string is kept, so styles or events set
                            // inside the gradient are replaced by currentStyle plus the color for
                            // each character.
                            val textContent = child.string
                            val gradientText = applyGradient(colors, textContent, currentStyle)
                            result.method_10852(gradientText)
                            i = newIndex
                            literalStart = i
                            continue
                        }
                        rawTag.startsWith("click:") -> {
                            // The value must be wrapped in single quotes, and the greedy group
                            // takes everything up to the last quote in the tag.
                            val regex = "(run_command|suggest_command|open_url|copy_to_clipboard):'(.+)'".toRegex()
                            val match = regex.find(rawTag.removePrefix("click:"))
                            if (match != null) {
                                val action = match.groupValues[1]
                                val value = match.groupValues[2]

                                val clickEvent = when (action) {
                                    "run_command" -> class_2558(class_2558.class_2559.field_11750, value)
                                    "suggest_command" -> class_2558(class_2558.class_2559.field_11745, value)
                                    "open_url" -> class_2558(class_2558.class_2559.field_11749, value)
                                    "copy_to_clipboard" -> class_2558(class_2558.class_2559.field_21462, value)
                                    else -> null
                                }

                                val newStyle = if (clickEvent != null) currentStyle.method_10958(clickEvent) else currentStyle
                                val (child, newIndex) = parseSegment(text, i, newStyle, "click")
                                i = newIndex
                                result.method_10852(child)
                                literalStart = i
                                continue
                            }
                            // malformed click tag, dropped
                            literalStart = i
                            continue
                        }
                        rawTag.startsWith("hover:show_text:") -> {
                            val regex = "show_text:'(.+)'".toRegex()
                            // Removing only the hover: prefix leaves show_text:'...', which the
                            // regex expects. The captured text becomes a plain
                            // class_2561.method_43470 hover text, so markup inside it is not
                            // parsed.
                            val match = regex.find(rawTag.removePrefix("hover:"))
                            if (match != null) {
                                val content = match.groupValues[1]
                                val hoverEvent = class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(content))
                                val newStyle = currentStyle.method_10949(hoverEvent)
                                val (child, newIndex) = parseSegment(text, i, newStyle, "hover")
                                i = newIndex
                                result.method_10852(child)
                                literalStart = i
                                continue
                            }
                            // malformed hover tag, dropped
                            literalStart = i
                            continue
                        }
                        rawTag.startsWith("link:") -> {
                            // The whole remainder is the URL, unquoted and unchecked, and it uses
                            // the same action constant as open_url.
                            val url = rawTag.removePrefix("link:")
                            val clickEvent = class_2558(class_2558.class_2559.field_11749, url)
                            val newStyle = currentStyle.method_10958(clickEvent)

                            val (child, newIndex) = parseSegment(text, i, newStyle, "link")
                            i = newIndex
                            result.method_10852(child)
                            literalStart = i
                            continue
                        }
                        else -> {
                            // unknown tag, dropped from the output
                            literalStart = i
                            continue
                        }
                    }
                }

                // vanila formatting
                text[i] == '&' && i + 1 < text.length -> {
                    // A trailing '&' with nothing after it fails the length check and stays as
                    // literal text. Otherwise both characters are always consumed, so an
                    // unrecognised code such as &z disappears and leaves the style unchanged.
                    // field_1070 restores incomingStyle, the style this segment started with, and
                    // any other code is merged into the current style.
                    flushLiteral(i)
                    val code = text[i + 1]
                    val formatting = class_124.method_544(code)
                    currentStyle = when (formatting) {
                        null -> currentStyle
                        class_124.field_1070 -> incomingStyle
                        else -> currentStyle.method_27706(formatting) ?: currentStyle
                    }
                    i += 2
                    literalStart = i
                }

                else -> {
                    i++
                }
            }
        }

        // At the end of input with no matching closing tag, the pending run is emitted and
        // text.length is reported.
        flushLiteral(i)
        return result to i
    }

    private fun applyGradient(colors: List<String>, text: String, style: class_2583): class_5250 {
        val result = class_2561.method_43470("")
        // Dividing by length - 1 gives the first character ratio 0 and the last exactly 1, and
        // coerceAtLeast(1) keeps a one-character text from dividing by zero. For "abc" the ratios
        // are 0, 0.5 and 1.0.
        val lastIndex = text.length - 1
        for (j in text.indices) {
            val ratio = j.toFloat() / lastIndex.coerceAtLeast(1)
            val interpolated = interpolateColors(colors, ratio)
            // The interpolated string always starts with '#', so substring(1) leaves six hex
            // digits.
            val color = class_5251.method_27717(interpolated.substring(1).toInt(16))
            val styledChar = class_2561.method_43470(text[j].toString()).method_10862(style.method_27703(color))
            result.method_10852(styledChar)
        }
        return result
    }

    private fun interpolateColors(colors: List<String>, ratio: Float): String {
        // With no valid colors every character gets #FFFFFF, and a single color is used unchanged
        // at every position.
        if (colors.isEmpty()) return "#FFFFFF"
        if (colors.size == 1) return colors[0]
        // The ratio is spread over colors.size - 1 spans: index picks the span and localRatio the
        // position inside it. With three colors and ratio 0.75, the scaled value is 1.5, giving
        // index 1 and localRatio 0.5. At ratio 1.0 the index would be 2, so coerceIn pulls it back
        // to 1 and localRatio becomes 1.0, landing exactly on the last color.
        val index = (ratio * (colors.size - 1)).toInt().coerceIn(0, colors.size - 2)
        val localRatio = ratio * (colors.size - 1) - index

        val startColor = colors[index].parseHex()
        val endColor = colors[index + 1].parseHex()

        // Because localRatio stays in 0..1, each channel stays between its two endpoints, and
        // truncation keeps it a whole number that fits two hex digits.
        val r = (startColor.first + (endColor.first - startColor.first) * localRatio).toInt()
        val g = (startColor.second + (endColor.second - startColor.second) * localRatio).toInt()
        val b = (startColor.third + (endColor.third - startColor.third) * localRatio).toInt()

        return String.format("#%02X%02X%02X", r, g, b)
    }

    private fun String.parseHex(): Triple<Int, Int, Int> {
        // Accepts the value with or without '#', and the shifts and masks split the 24-bit number
        // into its three byte channels.
        val hex = removePrefix("#").toInt(16)
        return Triple((hex shr 16) and 0xFF, (hex shr 8) and 0xFF, hex and 0xFF)
    }
}
