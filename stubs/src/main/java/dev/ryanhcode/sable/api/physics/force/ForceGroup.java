// Stand-in for the physics library's force group: a named source of forces.
package dev.ryanhcode.sable.api.physics.force;

public record ForceGroup(String name) {
    public static final ForceGroup PROPULSION = new ForceGroup("propulsion");
}
