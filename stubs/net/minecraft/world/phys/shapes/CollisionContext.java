// Stand-in for Minecraft's host type: who is asking for a shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
