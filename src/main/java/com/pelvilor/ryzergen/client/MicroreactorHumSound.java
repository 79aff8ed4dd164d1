/*
 * Plays a looping hum at the centre of the reactor heart's block while the reactor runs and is not
 * muted. clientTick runs every client tick for each loaded heart. It first passes the heart to the
 * alarm, and then to either the ghost preview or the renderer. After that it starts a new hum when
 * the heart's clientHum holds none, when the stored one has stopped, or when a 40-tick check finds
 * the sound manager no longer plays it. Each hum's own tick stops it once the heart is removed,
 * stops running or is muted.
 */
package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.machine.microreactor.MicroreactorPartBlock;
import com.pelvilor.ryzergen.machine.microreactor.ReactorHeartBlockEntity;
import com.pelvilor.ryzergen.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Looping client-side reactor hum.
 *
 * <p>One instance per reactor, owned by the heart block entity.
 */
public class MicroreactorHumSound extends AbstractTickableSoundInstance {

    private final ReactorHeartBlockEntity heart;

    private MicroreactorHumSound(ReactorHeartBlockEntity heart) {
        super(ModSounds.MICROREACTOR_HUM.get(), SoundSource.BLOCKS,
                SoundInstance.createUnseededRandom());
        this.heart = heart;
        // Zero delay with looping makes the clip restart at once when it ends, with no pause.
        this.looping = true;
        this.delay = 0;
        this.volume = 0.7F;
        BlockPos pos = heart.getBlockPos();
        this.x = pos.getX() + 0.5;
        this.y = pos.getY() + 0.5;
        this.z = pos.getZ() + 0.5;
    }

    /** Self-stop once the reactor unloads, stands down, or muting is turned on. */
    @Override
    public void tick() {
        // A stopped instance is never restarted; clientTick builds a fresh one instead.
        if (heart.isRemoved()
                || !heart.getBlockState().getValue(MicroreactorPartBlock.RUNNING)
                || heart.sound().muted())
            stop();
    }

    /**
     * Called every client tick per loaded heart. Updates the alarm, the ghost
     * preview or the renderer animation, and keeps the hum playing while the
     * reactor runs; a hum that is still going is re-checked against the sound
     * manager every 40 ticks.
     */
    public static void clientTick(Level level, BlockPos pos,
                                  BlockState state, ReactorHeartBlockEntity heart) {
        MicroreactorAlarmSound.update(heart);

        if (!state.getValue(MicroreactorPartBlock.SLOT).isFormed())
            MicroreactorGhostPreview.track(heart);
        else
            MicroreactorRenderer.tick(heart);

        if (!state.getValue(MicroreactorPartBlock.RUNNING) || heart.sound().muted()) return;

        // A live hum is kept on most ticks. For example, at game time 120 (a multiple of 40) it is
        // kept only if the sound manager still reports it active, and at 121 it is kept without
        // asking.
        if (heart.clientHum instanceof MicroreactorHumSound hum
                && (!hum.isStopped() && (level.getGameTime() % 40L != 0L
                                        || Minecraft.getInstance().getSoundManager().isActive(hum))))
            return;

        MicroreactorHumSound hum = new MicroreactorHumSound(heart);
        heart.clientHum = hum;
        Minecraft.getInstance().getSoundManager().play(hum);
    }
}
