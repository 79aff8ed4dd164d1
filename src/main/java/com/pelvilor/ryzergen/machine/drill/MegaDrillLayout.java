package com.pelvilor.ryzergen.machine.drill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Mega Drill hull: 9 wide, 13 tall, controller on the north-middle of the base.
 *
 * <p>Cell positions are controller-north offsets; {@link #CELL_LIST} order gives each cell its
 * 1-based index. {@link #SHAPES} precomputes the four horizontal facings of every cell once.
 */
public final class MegaDrillLayout {
  public static final int SIZE = 9;
  public static final int HEIGHT = 13;

  /**
   * Hull offsets use 0..8 on x and z. The controller is x 4 on the z = 0 edge, and CENTRE is the
   * middle of the base.
   */
  public static final BlockPos CONTROLLER = new BlockPos(4, 0, 0);
  public static final BlockPos CENTRE = new BlockPos(4, 0, 4);

  public static final int LOW = -3;
  public static final int HIGH = 3;

  /** Cell shapes, authored for a north-facing controller and rotated for the other facings. */
  public enum Shape {
    /** Base floor plate. */
    PLATE(Block.box(0, 0, 0, 16, 6, 16)),
    /** Deck plate. */
    DECK(Block.box(0, 0, 0, 16, 8, 16)),
    FULL(Shapes.block()),
    /** Ladder rung box. */
    LADDER(Block.box(3, 0, 9.5, 13, 16, 11.5)),
    /** The controller's own cell: a base plate with the ladder on it. */
    FOOT(Shapes.or(Block.box(0, 0, 0, 16, 6, 16),
        Block.box(3, 0, 9.5, 13, 16, 11.5))),
    /** Catwalk railings. */
    RAIL_WEST(Block.box(14, 8, 0, 16, 24, 16)),
    RAIL_EAST(Block.box(0, 8, 0, 2, 24, 16)),
    RAIL_NORTH(Block.box(0, 8, 14, 16, 24, 16)),
    RAIL_SOUTH(Block.box(0, 8, 0, 16, 24, 2));

    private final VoxelShape north;

    Shape(VoxelShape north) {
      this.north = north;
    }

    public boolean ladder() {
      // FOOT counts as a ladder because the ladder starts on the controller's own cell.
      return this == LADDER || this == FOOT;
    }
  }

  /** Interface ports on the base ring. Input ports face the controller facing's clockwise side, the
    * output its counter-clockwise side. */
  public enum Port {
    /**
     * Inputs sit on the x = 8 side, which toWorld puts on the facing's clockwise side, so each
     * input faces out of the hull. The output mirrors this on x = 0.
     */
    ENERGY(new BlockPos(8, 0, 3), true),
    TIPS(new BlockPos(8, 0, 4), true),
    WATER(new BlockPos(8, 0, 5), true),
    OUTPUT(new BlockPos(0, 0, 4), false);

    private final BlockPos cell;
    private final boolean input;

    Port(BlockPos cell, boolean input) {
      this.cell = cell;
      this.input = input;
    }

    public BlockPos cell() {
      return cell;
    }

    public Direction face(Direction controllerFacing) {
      return input ? controllerFacing.getClockWise() : controllerFacing.getCounterClockWise();
    }
  }

  public record Cell(BlockPos pos, Shape shape) {
    /** Ground-level cells are the lit ones. */
    public boolean lit() {
      return pos.getY() == 0;
    }
  }

  /** Every hull cell, in index order. */
  public static final List<Cell> CELL_LIST;
  public static final int CELLS;

  private static final VoxelShape[][] SHAPES;

  static {
    List<Cell> cells = new ArrayList<>();
    // Base ring: plates, full blocks for the side consoles, the foot under the controller.
    for (int x = 0; x < SIZE; x++) {
      for (int z = 0; z < SIZE; z++) {
        if (x == 0 || x == SIZE - 1 || z == 0 || z == SIZE - 1) {
          BlockPos pos = new BlockPos(x, 0, z);
          // The console cells (x 0 or 8, z 3..5) include every port cell, so each port is a full
          // block.
          boolean console = (x == 0 || x == SIZE - 1) && z >= 3 && z <= 5;
          // The controller check comes first, so (4,0,0) becomes FOOT even though it lies on the
          // ring.
          cells.add(new Cell(pos, pos.equals(CONTROLLER) ? Shape.FOOT : console ? Shape.FULL : Shape.PLATE));
        }
      }
    }
    // Inner corner plates.
    for (int x : new int[] {1, SIZE - 2}) {
      for (int z : new int[] {1, SIZE - 2}) {
        cells.add(new Cell(new BlockPos(x, 0, z), Shape.PLATE));
      }
    }
    // Corner legs stepping inward up to the deck.
    for (int sx : new int[] {-1, 1}) {
      for (int sz : new int[] {-1, 1}) {
        // Each step is {inset from the edge, y}. For example, sx = 1, sz = -1 with {2, 3} gives
        // the leg at (6,3,2).
        for (int[] step : new int[][] {{1, 1}, {1, 2}, {2, 3}}) {
          int x = sx < 0 ? step[0] : SIZE - 1 - step[0];
          int z = sz < 0 ? step[0] : SIZE - 1 - step[0];
          cells.add(new Cell(new BlockPos(x, step[1], z), Shape.FULL));
        }
      }
    }
    // Ladder from the controller up to the deck.
    for (int y = 1; y <= 4; y++) {
      cells.add(new Cell(new BlockPos(CONTROLLER.getX(), y, 0), Shape.LADDER));
    }
    // Deck.
    for (int a = 1; a < SIZE - 1; a++) {
      for (int b = 1; b < SIZE - 1; b++) {
        cells.add(new Cell(new BlockPos(a, 4, b), Shape.DECK));
      }
    }
    // Deck railings on all four sides, open where the ladder arrives.
    for (int i = 1; i < SIZE - 1; i++) {
      cells.add(new Cell(new BlockPos(0, 4, i), Shape.RAIL_WEST));
      cells.add(new Cell(new BlockPos(SIZE - 1, 4, i), Shape.RAIL_EAST));
      // The north rail skips x 4, leaving (4,4,0) to the top ladder cell. That keeps every
      // position unique.
      if (i != CONTROLLER.getX()) {
        cells.add(new Cell(new BlockPos(i, 4, 0), Shape.RAIL_NORTH));
      }
      cells.add(new Cell(new BlockPos(i, 4, SIZE - 1), Shape.RAIL_SOUTH));
    }
    // Central column: a front row, then 3x3 up to y 10 and 5x5 on top.
    for (int x = 3; x <= 5; x++) {
      cells.add(new Cell(new BlockPos(x, 5, 2), Shape.FULL));
    }
    for (int y = 5; y <= 12; y++) {
      // r = 1 builds 3x3 layers for y 5..10, and r = 2 builds 5x5 layers for y 11..12.
      int r = y <= 10 ? 1 : 2;
      for (int x = 4 - r; x <= 4 + r; x++) {
        for (int z = 4 - r; z <= 4 + r; z++) {
          cells.add(new Cell(new BlockPos(x, y, z), Shape.FULL));
        }
      }
    }
    // Indices come from insertion order. Reordering or inserting cells renumbers every later cell,
    // and everything that uses those numbers.
    CELL_LIST = Collections.unmodifiableList(cells);
    // The count is 32 ring + 4 corner + 12 leg + 4 ladder + 49 deck + 27 rail + 3 front + 54 + 50
    // column = 235.
    CELLS = cells.size();
    // Each cell's shape for the four horizontal facings; index 0 is unused.
    SHAPES = new VoxelShape[CELLS + 1][4];
    for (int index = 1; index <= CELLS; index++) {
      VoxelShape north = cell(index).shape().north;
      for (Direction facing : Direction.Plane.HORIZONTAL) {
        SHAPES[index][facing.get2DDataValue()] = turn(north, facing);
      }
    }
  }

  private MegaDrillLayout() {
  }

  public static Cell cell(int index) {
    return CELL_LIST.get(index - 1);
  }

  /** 1-based index of a frame cell, 0 when the position is not part of the hull. */
  public static int index(BlockPos pos) {
    // Positions are unique, so the first match is the only one. Each call is a linear scan of up
    // to 235 cells.
    for (int i = 0; i < CELLS; i++) {
      if (CELL_LIST.get(i).pos().equals(pos)) {
        return i + 1;
      }
    }
    return 0;
  }

  public static int index(Port port) {
    return index(port.cell());
  }

  /** The cell's shape in the given horizontal facing. */
  public static VoxelShape shape(int index, Direction facing) {
    return SHAPES[index][facing.get2DDataValue()];
  }

  /** Whether a column offset from the centre lies in one of the corner footings. */
  public static boolean footing(int dx, int dz) {
    // True only in a 2x2 patch per corner. For example, (3,-4) is true and (2,3) is false.
    return Math.abs(dx) >= 3 && Math.abs(dx) <= 4 && Math.abs(dz) >= 3 && Math.abs(dz) <= 4;
  }

  /** Controller-relative offset to the world position for the hull's horizontal facing. */
  public static BlockPos toWorld(BlockPos controller, Direction horizontal, BlockPos offset) {
    Direction right = horizontal.getClockWise();
    Direction back = horizontal.getOpposite();
    // x goes clockwise from the facing, z goes away from it, and y goes up. Facing north, CENTRE
    // lands 4 blocks south of the controller.
    return controller.relative(right, offset.getX() - CONTROLLER.getX())
        .relative(back, offset.getZ() - CONTROLLER.getZ())
        .above(offset.getY() - CONTROLLER.getY());
  }

  /** World position of a frame cell -> controller position, given the cell's hull offset. */
  public static BlockPos controllerFrom(BlockPos anchor, Direction horizontal, BlockPos offset) {
    Direction right = horizontal.getClockWise();
    Direction back = horizontal.getOpposite();
    // This is the inverse of toWorld: toWorld(controllerFrom(p, h, o), h, o) equals p.
    return anchor.relative(right, CONTROLLER.getX() - offset.getX())
        .relative(back, CONTROLLER.getZ() - offset.getZ())
        .below(offset.getY() - CONTROLLER.getY());
  }

  /** Rotates a north-authored shape to the given facing. */
  private static VoxelShape turn(VoxelShape north, Direction facing) {
    VoxelShape turned = Shapes.empty();
    for (AABB box : north.toAabbs()) {
      // Rotating can swap which corner is smaller, so min and max are taken again per axis. Y is
      // left unchanged.
      double[] a = turnPoint(box.minX, box.minZ, facing);
      double[] b = turnPoint(box.maxX, box.maxZ, facing);
      turned = Shapes.or(turned, Shapes.box(Math.min(a[0], b[0]), box.minY, Math.min(a[1], b[1]),
          Math.max(a[0], b[0]), box.maxY, Math.max(a[1], b[1])));
    }
    return turned.optimize();
  }

  private static double[] turnPoint(double x, double z, Direction facing) {
    return switch (facing) {
      // This is a clockwise quarter turn in unit block coordinates, sending the north edge
      // midpoint (0.5, 0) to (1, 0.5). NORTH falls to default unchanged.
      case EAST -> new double[] {1 - z, x};
      case SOUTH -> new double[] {1 - x, 1 - z};
      case WEST -> new double[] {z, 1 - x};
      default -> new double[] {x, z};
    };
  }
}
