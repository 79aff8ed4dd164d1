// Stand-in for Minecraft's host class: something in the world with a position and a facing.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private final CompoundTag persistentData = new CompoundTag();

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal way the entity looks: yaw 0 is south, 90 west, 180 north, 270 east. */
    public Direction getDirection() {
        return Direction.from2DDataValue(Math.floorMod(Math.round(yRot / 90f), 4));
    }

    /** The mod's own saved data on this entity (NeoForge); "PlayerPersisted" within it survives respawning. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }
}
