/*
 * Registers the operator-level /ryzergen showcase command, outside production only. It builds the
 * showcase at the caller's block position and sends back one report line per machine.
 */
package com.pelvilor.ryzergen.showcase;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /ryzergen showcase} raises {@link Showcase} at the caller.
 *
 * <p>OP only, and not registered in production. Rebuilding when it already stands sets every
 * block again.
 */
@EventBusSubscriber(modid = "ryzergen")
public final class ShowcaseCommand {
    private ShowcaseCommand() {
    }

    @SubscribeEvent
    static void register(RegisterCommandsEvent event) {
        // In a production environment the command is never registered, so the showcase cannot be
        // built there.
        if (FMLEnvironment.production) {
            return;
        }
        event.getDispatcher().register(Commands.literal("ryzergen")
                .then(Commands.literal("showcase").requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            // The source position is floored to the block containing it, so a
                            // caller at x 10.7 builds from block 10.
                            BlockPos at = BlockPos.containing(source.getPosition());
                            for (String line : Showcase.build(source.getLevel(), at)) {
                                // Each report line goes only to the caller; false keeps it from
                                // being broadcast to other operators.
                                source.sendSuccess(() -> Component.literal(line), false);
                            }
                            // Returns 1 as the command result whatever was built.
                            return 1;
                        })));
    }
}
