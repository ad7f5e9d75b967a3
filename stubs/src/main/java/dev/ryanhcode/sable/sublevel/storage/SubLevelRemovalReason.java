// Stand-in for the physics library's reason a ship leaves its container.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason { REMOVED, UNLOADED }
