// Stand-in for the loader's three-way answer.
package net.neoforged.neoforge.common.util;

public enum TriState { TRUE, DEFAULT, FALSE }
