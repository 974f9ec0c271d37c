// Stand-in for Minecraft's ScreenHandlerType (intermediary class_3917): the generic chest screens by row count.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1703> field_18664 = new class_3917<>(1), field_18665 = new class_3917<>(2),
        field_17326 = new class_3917<>(3), field_18666 = new class_3917<>(4), field_18667 = new class_3917<>(5), field_17327 = new class_3917<>(6);
    public final int rows;
    private class_3917(int rows) { this.rows = rows; }
    @Override public String toString() { return "generic_9x" + rows; }
}
