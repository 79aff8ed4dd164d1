/*
 * Holds the station's runner and sound switch, ticks the runner on the server and a hum spin on
 * the client, and serves the terminal menu. The client gets very little: getUpdateTag sends only
 * the status ordinal and the sound, loadAdditional turns the status into a running flag, and
 * clientTick eases spin toward that flag for the hum. A block update goes out only when the
 * running state flips. Port block capabilities are resolved by searching the four facings for a
 * formed core whose port sits at the queried position.
 */
package com.pelvilor.ryzergen.machine.fission;

import com.pelvilor.ryzergen.client.StationHumSound;
import com.pelvilor.ryzergen.machine.Announcer;
import com.pelvilor.ryzergen.machine.SoundSwitch;
import com.pelvilor.ryzergen.machine.StructureBlock;
import com.pelvilor.ryzergen.registry.ModBlockEntities;
import com.pelvilor.ryzergen.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * The station core's block entity: it holds the {@link StationRunner}, ticks it while the station
 * stands, opens the Station Control Terminal and lends the runner's ports to the port blocks.
 */
@EventBusSubscriber(modid = "ryzergen", bus = EventBusSubscriber.Bus.MOD)
public class StationCoreBlockEntity extends BlockEntity implements MenuProvider, SoundSwitch.Holder, Announcer {
    /** The middle of the station's floor plan, where its hum sits. */
    private static final BlockPos MIDDLE = new BlockPos(0, 0, 3);

    private final StationRunner runner = new StationRunner(this);
    private final SoundSwitch sound = new SoundSwitch(this);
    /** The client's hum while one plays; only the hum reads it. */
    public Object clientHum;
    /** On the client: whether the core runs, and the spin the hum follows. */
    private boolean running;
    /**
     * Runs from 0 to 1, and is eased each client tick.
     */
    private float spin;

    public StationCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STATION_CORE.get(), pos, state);
    }

    public StationRunner runner() {
        return runner;
    }

    public Direction facing() {
        return getBlockState().getValue(StationCoreBlock.FACING);
    }

    public boolean isFormed() {
        return getBlockState().getValue(StructureBlock.FORMED);
    }

    /** The horizontal middle of the station: x and z. */
    public double[] centre() {
        BlockPos at = StationLayout.toWorld(worldPosition, facing(), MIDDLE);
        // Adds 0.5 to reach the block's centre, so a block at x = 10 gives 10.5.
        return new double[] {at.getX() + 0.5, at.getZ() + 0.5};
    }

    public float spin() {
        return spin;
    }

    @Override
    public SoundSwitch sound() {
        return sound;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, StationCoreBlockEntity core) {
        // The running state is kept from before the tick, so a change during it can be seen.
        boolean was = core.runner.status().running();
        // The runner ticks every server tick and is told whether the station stands.
        core.runner.tick((ServerLevel) level, pos, core.facing(), core.isFormed());
        // A change sends the update packet, which carries the new status so the client's running
        // flag and hum follow.
        if (was != core.runner.status().running()) level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        // Marked changed every tick, so the runner's state is saved.
        core.setChanged();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, StationCoreBlockEntity core) {
        // Moves 5% of the remaining gap each tick: starting from 0 while running, spin is 0.05
        // after one tick and about 0.64 after twenty.
        core.spin += ((core.running ? 1f : 0f) - core.spin) * 0.05f;
        StationHumSound.update(core);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ryzergen.station_control");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The server's menu reads this core live, and its access points at this level and
        // position, so button presses and the range check find this core.
        return new StationControlMenu(containerId, inventory, StationControlMenu.data(this),
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The runner and the sound write into one tag, so their keys must not collide.
        runner.save(tag, registries);
        sound.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The client's update tag carries only what it shows: the running flag and the sound.
        if (tag.contains("plan")) runner.load(tag, registries);
        // Clamped, so a bad ordinal does not throw; a tag with no status reads as status 0.
        running = StationRunner.Status.values()[Math.clamp(tag.getInt("status"), 0, StationRunner.Status.values().length - 1)].running();
        sound.load(tag);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The key loadAdditional reads; no "plan" key is written, so the client skips runner.load.
        tag.putInt("status", runner.status().ordinal());
        sound.save(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Builds the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The port blocks lend the runner's ports, the core its power. */
    @SubscribeEvent
    public static void capabilities(RegisterCapabilitiesEvent event) {
        // One port block type serves both item ports; the fuel port is checked first, and the
        // block's position decides which port it is.
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) -> {
            for (StationLayout.Port port : new StationLayout.Port[] {StationLayout.Port.FUEL, StationLayout.Port.OUTPUT}) {
                StationCoreBlockEntity core = coreOf(level, pos, port);
                if (core != null) return port == StationLayout.Port.FUEL ? core.runner.fuelPort() : core.runner.outputPort();
            }
            return null;
        }, ModBlocks.STATION_PORT.get());
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, be, side) -> {
            StationCoreBlockEntity core = coreOf(level, pos, StationLayout.Port.WATER);
            return core == null ? null : core.runner.waterPort();
        }, ModBlocks.STATION_PORT.get());
        // The core itself exposes the runner's energy on every side.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.STATION_CORE.get(),
                (core, side) -> core.runner.energy());
    }

    /** The formed core whose given port is the block at {@code pos}, whichever way it faces. */
    private static StationCoreBlockEntity coreOf(Level level, BlockPos pos, StationLayout.Port port) {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // The port's offset for a core at the origin, taken from pos, gives where the core
            // would stand for this facing.
            BlockPos at = pos.subtract(StationLayout.portPos(BlockPos.ZERO, facing, port));
            // The facing must match as well, because a core facing another way would have a
            // different cell at this spot.
            if (level.getBlockState(at).is(ModBlocks.STATION_CORE.get())
                    && level.getBlockEntity(at) instanceof StationCoreBlockEntity core && core.facing() == facing && core.isFormed()) {
                return core;
            }
        }
        return null;
    }
}
