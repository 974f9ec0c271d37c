/*
 * A slot over one inventory index whose method_7680 and method_7674 return false for every stack
 * and every player.
 */
package org.rensalix.beconomy.utils

import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1735
import net.minecraft.class_1799

internal class GuiLockedSlot(inventory: class_1263, index: Int, x: Int, y: Int) :
    class_1735(inventory, index, x, y) {

    override fun method_7680(stack: class_1799): Boolean = false
    override fun method_7674(player: class_1657): Boolean = false
}
