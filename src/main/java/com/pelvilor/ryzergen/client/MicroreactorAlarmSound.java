/*
 * This is a looping alarm at the centre of a reactor heart. `update` starts it only while the
 * heart reports coolant loss, and stores it in the heart's `clientAlarm` so repeated calls do not
 * stack copies. Each tick it stops once the heart is removed or leaves coolant loss; otherwise its
 * pitch rises with temperature.
 */
package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.machine.microreactor.ReactorHeartBlockEntity;
import com.pelvilor.ryzergen.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public class MicroreactorAlarmSound extends AbstractTickableSoundInstance {
    private static final float START_PITCH = 0.85f;
    private static final float MELTDOWN_PITCH = 2f;

    private final ReactorHeartBlockEntity heart;

    private MicroreactorAlarmSound(ReactorHeartBlockEntity heart) {
        super(ModSounds.MICROREACTOR_ALARM.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.heart = heart;
        looping = true;
        delay = 0;
        volume = 1f;
        pitch = START_PITCH;
        BlockPos pos = heart.getBlockPos();
        x = pos.getX() + 0.5;
        y = pos.getY() + 0.5;
        z = pos.getZ() + 0.5;
    }

    @Override
    public void tick() {
        if (heart.isRemoved() || heart.status() != ReactorHeartBlockEntity.Status.COOLANT_LOSS) {
            stop();
            return;
        }
        // Pitch climbs quadratically as the temperature goes from 650 to 1000.
        float alarm = Mth.clamp((heart.temperature() - 650) / 350f, 0f, 1f);
        // At 825 degrees, alarm is 0.5, so the pitch is 0.85 + 1.15 × 0.25 ≈ 1.14. At 650 or below
        // it stays 0.85, and from 1000 up it is 2.
        pitch = START_PITCH + (MELTDOWN_PITCH - START_PITCH) * alarm * alarm;
    }

    /** Starts the alarm for a heart in coolant loss unless one is already playing for it. */
    public static void update(ReactorHeartBlockEntity heart) {
        if (heart.status() != ReactorHeartBlockEntity.Status.COOLANT_LOSS) return;
        // A stopped alarm counts as absent, so a fresh instance starts if coolant loss returns.
        if (heart.clientAlarm instanceof MicroreactorAlarmSound alarm && !alarm.isStopped()) return;
        MicroreactorAlarmSound alarm = new MicroreactorAlarmSound(heart);
        heart.clientAlarm = alarm;
        Minecraft.getInstance().getSoundManager().play(alarm);
    }
}
