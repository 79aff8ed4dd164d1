// Stand-in for Minecraft's host class: a block's shape as a union of boxes (in block units).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public VoxelShape optimize() {
        // Returns the same shape; the game rebuilds it with its boxes merged.
        return this;
    }

    public List<AABB> toAabbs() {
        return boxes;
    }
}
