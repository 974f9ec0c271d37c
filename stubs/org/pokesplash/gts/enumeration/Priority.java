// Stand-in for GTS's Priority.
package org.pokesplash.gts.enumeration;

public enum Priority { LOWEST, LOW, NORMAL, HIGH, HIGHEST }
