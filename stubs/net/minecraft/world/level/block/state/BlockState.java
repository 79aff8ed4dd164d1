// Stand-in for Minecraft's host class: a block with its property values; equal by value, its behaviour from its block.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagData;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return TagData.contains("block", tag.location(), BuiltInRegistries.BLOCK.getKey(block));
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public boolean isAir() {
        return block.isAir();
    }

    public boolean canBeReplaced() {
        return block.canBeReplaced(this);
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.destroyTime();
    }

    public boolean hasBlockEntity() {
        return block instanceof net.minecraft.world.level.block.EntityBlock;
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return block.getSignal(this, level, pos, direction);
    }

    /** Tells each neighbour that this position changed shape, so it can answer with updateShape. */
    public void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags) {
        // Neighbours are visited in Direction.values() order and simply set. The game uses the
        // order west, east, north, south, down, up, and a neighbour that turns to air is destroyed
        // with its drops.
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.relative(direction);
            BlockState neighbour = level.getBlockState(next);
            BlockState updated = neighbour.getBlock().updateShape(neighbour, direction.getOpposite(), this, level, next, pos);
            if (!updated.equals(neighbour)) level.setBlock(next, updated, flags & ~Block.UPDATE_NEIGHBORS);
        }
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) {
        block.onPlace(this, level, pos, old, moved);
    }

    public void onRemove(Level level, BlockPos pos, BlockState replacement, boolean moved) {
        block.onRemove(this, level, pos, replacement, moved);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moved) {
        block.neighborChanged(this, level, pos, from, fromPos, moved);
    }

    public net.minecraft.world.InteractionResult useWithoutItem(Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.phys.BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    @Override
    public boolean equals(Object other) {
        // States are equal by block and values, and every setValue builds a new instance. In the
        // game each combination exists once, so states there can be compared with ==.
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        StringBuilder out = new StringBuilder("Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}");
        if (!values.isEmpty()) {
            StringJoiner props = new StringJoiner(",", "[", "]");
            values.forEach((p, v) -> props.add(p.getName() + "=" + ((Property) p).getName((Comparable) v)));
            out.append(props);
        }
        return out.toString();
    }
}
