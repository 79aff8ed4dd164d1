// Stand-in for Minecraft's host class: a world in miniature. It holds blocks and block entities, runs their
// placement, removal and neighbour hooks and their tickers, keeps game time, redstone signal and the items
// lying about, and answers capability lookups.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Positions whose block or block entity data the client should be sent. */
    private final Set<BlockPos> toSend = new LinkedHashSet<>();
    /** Every sound played here, for the runner to report. */
    public final List<String> sounds = new ArrayList<>();
    private long gameTime;

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    /**
     * Vanilla's comes from the server's loaded data; here it is always the fixed VANILLA set.
     */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return net.minecraft.world.item.crafting.RecipeManager.VANILLA;
    }

    /**
     * Fixed here; vanilla's build limits come from the dimension type.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean isLoaded(BlockPos pos) {
        // Vanilla's also needs the chunk at the position loaded; here only the height range
        // counts.
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight();
    }

    public boolean hasChunksAt(int x0, int z0, int x1, int z1) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // Vanilla gives void air both below and above the build range; here a position at or above
        // the top reads as plain air.
        return state != null ? state : pos.getY() < getMinBuildHeight() ? Blocks.VOID_AIR.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Puts a state at a position, as a chunk does: the old state's onRemove, then the new state's onPlace
     * (both on the server only), its block entity made or told its new state, then, with flag 1, the
     * neighbours told, and with flag 2 the client sent the change.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        if (!isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!getBlockState(pos).is(state.getBlock())) return false;
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if (state.hasBlockEntity()) {
            BlockEntity existing = blockEntities.get(pos);
            if (existing == null) getBlockEntity(pos);
            else existing.setBlockState(getBlockState(pos));
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) toSend.add(pos);
        // Vanilla also updates neighbour shapes and lighting at this point; here only
        // neighbour-changed calls are made.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        return true;
    }

    /** The block entity at a position, made on first asking when the block carries one. */
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null) return existing;
        BlockState state = getBlockState(pos);
        if (!(state.getBlock() instanceof EntityBlock block)) return null;
        BlockEntity made = block.newBlockEntity(pos.immutable(), state);
        if (made != null) setBlockEntity(made);
        return made;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        toSend.add(pos.immutable());
    }

    /** Hands over, and forgets, the positions the client has not been sent yet. */
    public List<BlockPos> takeChangesForClient() {
        List<BlockPos> changes = new ArrayList<>(toSend);
        toSend.clear();
        return changes;
    }

    /**
     * Empty here; vanilla marks the chunk at the position as needing a save.
     */
    public void blockEntityChanged(BlockPos pos) {
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction direction : Direction.values()) neighborChanged(pos.relative(direction), from, pos);
    }

    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false);
    }

    public int getSignal(BlockPos pos, Direction direction) {
        // Vanilla's also takes the strongest direct signal into a redstone-conductor block; here
        // only the state's own signal counts.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) return true;
        }
        return false;
    }

    /** One game tick: time moves on and every block entity's ticker runs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity.isRemoved()) continue;
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, state, blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public List<Entity> entities() {
        return entities;
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playSound(except, BlockPos.containing(x, y, z), sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /**
     * Does nothing here; vanilla sends the event to nearby players.
     */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** The capability a block or its block entity offers at a side, or null when none does. */
    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /**
     * Empty here; NeoForge's clears cached capability lookups for the position.
     */
    public void invalidateCapabilities(BlockPos pos) {
    }
}
