package com.pelvilor.ryzergen.machine.assembler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared geometry for the assembler: cell indexing, per-facing collision shapes, and conversion
 * from designer cells and units to world space.
 *
 * Cells are {@code (x, y, z)} in an unrotated, north-facing design with the controller at
 * {@code (1,0,0)}. Designer units are sixteen per cell. {@link #index} and {@link #cell} convert
 * between a cell and its index {@code 1..CELLS}.
 */
public final class AssemblerLayout {

    public static final int SIZE = 3;
    /**
     * 27 cells; indices run 1..27.
     */
    public static final int CELLS = SIZE * SIZE * SIZE;

    public static final BlockPos CONTROLLER = new BlockPos(1, 0, 0);

    /** The cell that holds the arm. */
    public static final BlockPos ARM = new BlockPos(1, 1, 1);

    // ---- The bay, in designer units ----

    public static final float BED_TOP = 18f;

    public static final float[] FIX_X = {19f, 24f, 29f};
    public static final float[] FIX_Z = {17f, 12f, 7f};

    public static final float IN_BELT_X = 39f;
    public static final float OUT_BELT_X = 9f;

    public static final float BELT_FRONT = 10.5f;
    public static final float BELT_BACK = 39f;
    public static final float BELT_TOP = 19.25f;

    public static final float PIVOT_X = 24f;
    public static final float PIVOT_Z = 31f;

    // ---- The arm ----

    public static final float TURRET_Y = 18.5f;
    public static final float SHOULDER_Y = 24f;

    public static final float UPPER = 15f;
    public static final float FORE = 18f;

    public static final float GRIP = 12.5f;

    public static final float PICK_Z = 31f;
    public static final float RACK_FACE = 43f;

    public static final float[] CART_X = {14f, 24f, 34f};
    public static final float[] CART_Y = {39f, 31f, 23f};

    public static final float[] STACK = {41.75f, 39.75f, 44.25f, 42.25f};
    public static final float[] STACK_Y = {34f, 36.5f, 39f};

    public enum Port {
        ENERGY(new BlockPos(2, 0, 0), true),
        ITEMS_IN(new BlockPos(2, 0, 1), true),
        ITEMS_OUT(new BlockPos(0, 0, 1), false);

        private final BlockPos cell;
        private final boolean input;

        Port(BlockPos cell, boolean input) {
            this.cell = cell;
            this.input = input;
        }

        public BlockPos cell() {
            return cell;
        }

        /** Inputs face the controller's right, outputs its left. */
        public Direction face(Direction facing) {
            // For example, facing north, ENERGY and ITEMS_IN face east and ITEMS_OUT faces west.
            return input ? facing.getClockWise() : facing.getCounterClockWise();
        }
    }

    private AssemblerLayout() {}

    /**
     * Collision of one cell in block pixels (0..16) for the north-facing design. Every other
     * facing is rotated from this by turn.
     */
    private static VoxelShape northShape(BlockPos cell) {
        // The bottom layer is solid.
        if (cell.getY() == 0) return Shapes.block();

        VoxelShape shape = Shapes.empty();

        // Corner posts.
        boolean west = cell.getX() == 0;
        boolean east = cell.getX() == AssemblerLayout.SIZE - 1;
        boolean front = cell.getZ() == 0;
        boolean back = cell.getZ() == AssemblerLayout.SIZE - 1;
        // Posts stand only on the four vertical edges of the footprint, 2x2 pixels, in the middle
        // and top layers.
        if ((west || east) && (front || back)) {
            double x = west ? 0 : 14;
            double z = front ? 0 : 14;
            shape = Shapes.or(shape, Block.box(x, 0, z, x + 2, 16, z + 2));
        }

        // Top rails along the outer edges of the top layer.
        if (cell.getY() == AssemblerLayout.SIZE - 1) {
            if (front) shape = Shapes.or(shape, Block.box(0, 13, 0, 16, 15, 2));
            if (back) shape = Shapes.or(shape, Block.box(0, 13, 14, 16, 15, 16));
            if (west) shape = Shapes.or(shape, Block.box(0, 13, 0, 2, 15, 16));
            if (east) shape = Shapes.or(shape, Block.box(14, 13, 0, 16, 15, 16));
        }

        // The back wall and the slab in front of it, cropped to this cell.
        if (back) {
            // The wall spans designer x 2..46 at depth 13.5..15.5, up to designer height 45. Cell
            // x 2 gets 0..14, and in the top layer it stops at 45 - 32 = 13.
            double wx1 = Math.max(0, 2 - cell.getX() * 16);
            double wx2 = Math.min(16, 46 - cell.getX() * 16);
            double wallTop = Math.min(16, 45 - cell.getY() * 16);
            shape = Shapes.or(shape, Block.box(wx1, 0, 13.5, wx2, wallTop, 15.5));

            // The slab spans designer x 9..39 up to height 43. Cell x 0 gets 9..16 and x 2 gets
            // 0..7; the top layer stops at 11. The guard skips a box with no width or height in
            // this cell.
            double x1 = Math.max(0, 9 - cell.getX() * 16);
            double x2 = Math.min(16, 39 - cell.getX() * 16);
            double top = Math.min(16, 43 - cell.getY() * 16);
            if (x2 > x1 && top > 0) shape = Shapes.or(shape, Block.box(x1, 0, 11, x2, top, 13));
        }

        return shape.optimize();
    }

    public static AssemblerPart partAt(BlockPos cell) {
        if (cell.equals(CONTROLLER)) return AssemblerPart.CONTROLLER;
        if (cell.equals(AssemblerLayout.ARM)) return AssemblerPart.ARM;
        return AssemblerPart.FRAME;
    }

    public static int index(BlockPos cell) {
        // x runs fastest, then z, then y. The controller (1,0,0) is 2 and the arm (1,1,1) is 14.
        return 1 + cell.getX() + SIZE * (cell.getZ() + SIZE * cell.getY());
    }

    /** The inverse of {@link #index}, for indices {@code 1..CELLS}. */
    public static BlockPos cell(int index) {
        int i = index - 1;
        // For example, 14: i is 13, giving x 1, y 13/9 = 1, and z (13/3)%3 = 1.
        return new BlockPos(i % SIZE, i / (SIZE * SIZE), (i / SIZE) % SIZE);
    }

    /** Every cell's collision, precomputed once for each horizontal facing. */
    private static final VoxelShape[][] SHAPES = new VoxelShape[CELLS + 1][4];

    static {
        // This runs after SHAPES is assigned only because it comes later in the file. Row 0 stays
        // null because indices start at 1.
        for (int index = 1; index <= CELLS; index++) {
            VoxelShape north = northShape(cell(index));
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                SHAPES[index][facing.get2DDataValue()] = turn(north, facing);
            }
        }
    }

    public static VoxelShape shape(int index, Direction facing) {
        // index must be 1..CELLS: 0 returns null and anything outside the array throws.
        return SHAPES[index][facing.get2DDataValue()];
    }

    /** Designer cell -> world, with {@code facing} = the controller's world facing. */
    public static BlockPos toWorld(BlockPos controller, Direction facing, BlockPos cell) {
        Direction right = facing.getClockWise();
        Direction back = facing.getOpposite();
        // Design x goes to the controller's right and design z away from its front. Facing north,
        // the arm (1,1,1) lands one block south and one up.
        return controller
                .relative(right, cell.getX() - CONTROLLER.getX())
                .relative(back, cell.getZ() - CONTROLLER.getZ())
                .above(cell.getY() - CONTROLLER.getY());
    }

    /** Recovers the controller's world position from a part's world position and its cell. */
    public static BlockPos controllerFrom(BlockPos pos, Direction facing, BlockPos cell) {
        Direction right = facing.getClockWise();
        Direction back = facing.getOpposite();
        // Exact inverse of toWorld for the same facing and cell.
        return pos
                .relative(right, CONTROLLER.getX() - cell.getX())
                .relative(back, CONTROLLER.getZ() - cell.getZ())
                .below(cell.getY() - CONTROLLER.getY());
    }

    /** Designer units -> world, centred on the controller and rotated by {@code facing}. */
    public static Vec3 designToWorld(BlockPos controller, Direction facing,
            double x, double y, double z) {
        // Offsets are taken from the controller cell's centre.
        double across = (x - CONTROLLER.getX() * 16) / 16.0 - 0.5;
        // PIVOT_X 24 gives across 0, and PIVOT_Z 31 gives deep 31/16 - 0.5 = 1.4375 blocks behind
        // the controller's centre. y is height above the controller's floor and is not rotated.
        double deep = (z - CONTROLLER.getZ() * 16) / 16.0 - 0.5;
        Direction right = facing.getClockWise();
        Direction back = facing.getOpposite();
        return new Vec3(
                controller.getX() + 0.5 + across * right.getStepX() + deep * back.getStepX(),
                controller.getY() + y / 16.0,
                controller.getZ() + 0.5 + across * right.getStepZ() + deep * back.getStepZ());
    }

    /**
     * Rotates about the block centre, so every box must lie inside 0..1. Min and max are re-sorted
     * because rotation swaps corners.
     */
    private static VoxelShape turn(VoxelShape shape, Direction facing) {
        VoxelShape turned = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            double[] a = turnPoint(box.minX, box.minZ, facing);
            double[] b = turnPoint(box.maxX, box.maxZ, facing);
            turned = Shapes.or(turned, Shapes.box(
                    Math.min(a[0], b[0]), box.minY, Math.min(a[1], b[1]),
                    Math.max(a[0], b[0]), box.maxY, Math.max(a[1], b[1])));
        }
        return turned.optimize();
    }

    private static double[] turnPoint(double x, double z, Direction facing) {
        return switch (facing) {
            // This matches toWorld: facing east, design x maps to world +z and design depth to
            // world -x. Any other facing, NORTH included, is left unchanged.
            case SOUTH -> new double[]{1 - x, 1 - z};
            case EAST -> new double[]{1 - z, x};
            case WEST -> new double[]{z, 1 - x};
            default -> new double[]{x, z};
        };
    }
}
