// Stand-in for the physics library's ship render data.
package dev.ryanhcode.sable.sublevel.render;

public interface SubLevelRenderData {
    void rebuild();
}
