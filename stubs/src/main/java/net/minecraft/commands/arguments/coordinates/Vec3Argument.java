// Stand-in for Minecraft's Vec3Argument: three coordinates in a command, each absolute or relative (~).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public final class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    private Vec3Argument() {
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Axis x = axis(reader);
        reader.skip();
        Axis y = axis(reader);
        reader.skip();
        Axis z = axis(reader);
        return new Coordinates(x, y, z);
    }

    private static Axis axis(StringReader reader) throws CommandSyntaxException {
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') {
                return new Axis(true, 0.0);
            }
        }
        return new Axis(relative, reader.readDouble());
    }

    public record Axis(boolean relative, double value) {
        double get(double origin) {
            return relative ? origin + value : value;
        }
    }

    public record Coordinates(Axis x, Axis y, Axis z) {
        public Vec3 getPosition(CommandSourceStack source) {
            Vec3 at = source.getPosition();
            return new Vec3(x.get(at.x), y.get(at.y), z.get(at.z));
        }
    }
}
