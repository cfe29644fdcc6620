/*
 * Wraps command dispatch so each command executes inside the band context for its source's level
 * and the block row under its position, leaving that context once execution ends, even on failure.
 */
package codx.mixin;

import codx.customchunks.BandContext;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;

/** Runs a dispatched command inside the band at its source's position. */
@Mixin(Commands.class)
public class CommandsContextMixin {
    @WrapMethod(method = "performCommand")
    private void customchunks$command(ParseResults<CommandSourceStack> command, String commandString,
                                      Operation<Void> original) {
        CommandSourceStack source = command.getContext().getSource();
        // Floor rather than a cast picks the block row: a source at y = -0.5 maps to -1, whereas
        // truncation would give 0 and could select a different band.
        Object outer = BandContext.enter(source.getLevel(), Mth.floor(source.getPosition().y));
        try {
            original.call(command, commandString);
        } finally {
            BandContext.leave(outer);
        }
    }
}
