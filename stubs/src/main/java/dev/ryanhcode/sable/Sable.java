// Stand-in for the physics library's entry point: its lookup helper.
package dev.ryanhcode.sable;

public final class Sable {
    public static final SubLevelHelper HELPER = new SubLevelHelper();

    private Sable() {}
}
