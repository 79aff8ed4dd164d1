// Stand-in for Minecraft's host class: a fluid with a source and a flowing form.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    public Fluid getSource() {
        // Every flowing fluid is its own source in this stub; the game's flowing forms return a
        // separate source fluid.
        return this;
    }
}
