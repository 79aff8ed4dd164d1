// Stand-in for Minecraft's host class: a fluid with a source and a flowing form.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private Fluid flowing;

    public Fluid getSource() {
        return this;
    }

    public Fluid getFlowing() {
        if (flowing == null) flowing = new Flowing(this);
        return flowing;
    }

    /** The flowing form of a source fluid. */
    public static class Flowing extends Fluid {
        private final FlowingFluid source;

        public Flowing(FlowingFluid source) {
            this.source = source;
        }

        @Override
        public boolean isSame(Fluid other) {
            return other == this || other == source;
        }
    }
}
