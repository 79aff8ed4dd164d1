package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.machine.fission.StationCoreBlockEntity;
import com.pelvilor.ryzergen.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * The station's hum — {@link AbstractTickableSoundInstance} so it follows the core
 * and stops itself once the spin falls too low, mirroring {@link ProcessingMachineSound}.
 * Both its volume and its pitch climb as the spin comes up.
 */
public class StationHumSound extends AbstractTickableSoundInstance {

    /** Spin below which the hum stops. */
    private static final float QUIET = 0.03f;

    private final StationCoreBlockEntity core;

    private StationHumSound(StationCoreBlockEntity core) {
        super(ModSounds.STATION_HUM.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.core = core;
        this.looping = true;
        this.delay = 0;
        // The hum is placed at the core's horizontal centre and a fixed 6.5 blocks above the core
        // block.
        double[] centre = core.centre();
        this.x = centre[0];
        this.y = core.getBlockPos().getY() + 6.5;
        this.z = centre[1];
        // Set in the constructor so the first frame already plays at the volume and pitch for the
        // current spin.
        follow();
    }

    /** Volume and pitch follow the spin. */
    private void follow() {
        float spin = core.spin();
        // At spin 0 this gives volume 0.2 and pitch 0.6; at spin 1 it gives volume 1.5 and pitch
        // 1.0.
        this.volume = 0.2f + 1.3f * spin;
        this.pitch = 0.6f + 0.4f * spin;
    }

    @Override
    public void tick() {
        // Losing the formed structure stops the hum regardless of spin.
        if (core.isRemoved() || !core.isFormed() || core.spin() < QUIET || core.sound().muted()) {
            stop();
            return;
        }
        follow();
    }

    /** Start the hum while the core spins and isn't muted, if none is playing. */
    public static void update(StationCoreBlockEntity core) {
        if (core.spin() < QUIET || core.sound().muted()) return;
        // A stopped hum falls through and is replaced by a new instance.
        if (core.clientHum instanceof StationHumSound current && !current.isStopped()) {
            // Every 40 ticks, restart the hum if the sound manager no longer plays it.
            if (core.getLevel() == null
                    || core.getLevel().getGameTime() % 40 != 0
                    || Minecraft.getInstance().getSoundManager().isActive(current)) return;
        }
        StationHumSound hum = new StationHumSound(core);
        core.clientHum = hum;
        Minecraft.getInstance().getSoundManager().play(hum);
    }
}
