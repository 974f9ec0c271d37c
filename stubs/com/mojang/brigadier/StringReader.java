// Stand-in for Brigadier's StringReader: a cursor over the command input, with the readers argument types use.
package com.mojang.brigadier;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
/**
 * Syntax errors here carry only a message, unlike Brigadier, whose exceptions also record the
 * input and cursor position.
 */
public class StringReader {
    private final String string;
    private int cursor;
    public StringReader(String string) { this.string = string; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }
    public static boolean isQuotedStringStart(char c) { return c == '"' || c == '\''; }
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }
    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        if (!isQuotedStringStart(peek())) throw new CommandSyntaxException("Expected quote to start a string");
        return readStringUntil(read());
    }
    private String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != terminator && c != '\\') { cursor--; throw new CommandSyntaxException("Invalid escape sequence '" + c + "' in quoted string"); }
                sb.append(c);
                escaped = false;
            } else if (c == '\\') escaped = true;
            else if (c == terminator) return sb.toString();
            else sb.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }
    public String readString() throws CommandSyntaxException {
        if (canRead() && isQuotedStringStart(peek())) return readStringUntil(read());
        return readUnquotedString();
    }
    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '.' || peek() == '-')) skip();
        if (start == cursor) throw new CommandSyntaxException("Expected " + kind);
        return string.substring(start, cursor);
    }
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber("integer");
        try { return Integer.parseInt(number); }
        catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid integer '" + number + "'"); }
    }
    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber("double");
        try { return Double.parseDouble(number); }
        catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid double '" + number + "'"); }
    }
}
