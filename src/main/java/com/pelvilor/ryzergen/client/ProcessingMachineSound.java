package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.machine.processing.ProcessingBlock;
import com.pelvilor.ryzergen.machine.processing.ProcessingBlockEntity;
import com.pelvilor.ryzergen.machine.processing.ProcessingMachine;
import com.pelvilor.ryzergen.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The machine's working loop — {@link AbstractTickableSoundInstance} so it follows the
 * machine and stops itself once the block drops {@code active}, the block entity is removed
 * or its sound is muted. Each machine type picks its loop from {@link ModSounds}.
 */
public class ProcessingMachineSound extends AbstractTickableSoundInstance {

    private final ProcessingBlockEntity machine;

    private ProcessingMachineSound(ProcessingBlockEntity machine) {
        super(sound(machine.machine()), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.machine = machine;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.8f;
        BlockPos pos = machine.getBlockPos();
        this.x = pos.getX() + 0.5;
        // Tall machines place the sound a full block above the base instead of half a block, so it
        // sits higher on the model.
        this.y = pos.getY() + (machine.machine().tall() ? 1.0 : 0.5);
        this.z = pos.getZ() + 0.5;
    }

    private static SoundEvent sound(ProcessingMachine type) {
        // A switch expression over the enum with no default must cover every type, so a new
        // machine type will not compile until it gets a case here.
        return switch (type) {
            case CORE_CRACKER -> ModSounds.CORE_CRACKER.get();
            case REPROCESSOR -> ModSounds.REPROCESSOR.get();
            case FUEL_FABRICATOR -> ModSounds.FUEL_FABRICATOR.get();
            case LITHIUM_EXTRACTOR -> ModSounds.LITHIUM_EXTRACTOR.get();
            case ELECTROREFINER -> ModSounds.ELECTROREFINER.get();
            case MONAZITE_PROCESSOR -> ModSounds.REPROCESSOR.get();
        };
    }

    @Override
    public void tick() {
        // Once stopped, this instance is finished for good; clientTick sees isStopped() and builds
        // a fresh one when the machine is active and unmuted again.
        if (machine.isRemoved()
                || !machine.getBlockState().getValue(ProcessingBlock.ACTIVE)
                || machine.sound().muted()) {
            stop();
        }
    }

    /**
     * Advance the machine's motion, and while it is active and not muted start the loop
     * if none is playing. Every 40 ticks the loop is restarted if the sound manager no
     * longer plays it.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state,
                                  ProcessingBlockEntity machine) {
        // Motion advances even while inactive or muted, so it runs before the early return.
        MachineMotion.tick(level, pos, state, machine, state.getValue(ProcessingBlock.ACTIVE));
        if (!state.getValue(ProcessingBlock.ACTIVE) || machine.sound().muted()) return;
        // Keep the current loop unless it has stopped, or unless this is a tick where game time is
        // a multiple of 40 and the sound manager no longer plays it.
        if (machine.clientSound instanceof ProcessingMachineSound current
                && !current.isStopped()
                && (level.getGameTime() % 40L != 0 || Minecraft.getInstance().getSoundManager().isActive(current))) {
            return;
        }
        ProcessingMachineSound hum = new ProcessingMachineSound(machine);
        // Stored before play so the next tick finds this instance and does not start a second one.
        machine.clientSound = hum;
        Minecraft.getInstance().getSoundManager().play(hum);
    }
}
