// Stand-in for GTS's GtsEconomyProvider: keeps the economy given with the highest priority so far.
package org.pokesplash.gts.api.economy;

import org.pokesplash.gts.enumeration.Priority;

public final class GtsEconomyProvider {
    private static Priority priority;
    private static GtsEconomy economy;

    public static void putEconomy(Priority p, GtsEconomy e) {
        if (economy == null || p.compareTo(priority) > 0) { priority = p; economy = e; }
    }
    public static GtsEconomy getHighestEconomy() { return economy; }
}
