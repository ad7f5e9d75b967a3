// Stand-in for the game's entity: an id, a level, a position and a view direction.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    public int tickCount;

    public Entity(Level level) {
        this.level = level;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public double distanceToSqr(Vec3 p) { return position.distanceToSqr(p); }
    /**
     * Always zero here; the game derives eye height from the entity's dimensions.
     */
    public float getEyeHeight() { return 0f; }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    /**
     * The class's simple name; the game gives a custom name or the type's name.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName()); }

    /** Pitch (down positive) and yaw (0 = south, 90 = west), in degrees. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        double p = Math.toRadians(xRot), y = Math.toRadians(yRot);
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public void tick() {
        tickCount++;
    }
}
