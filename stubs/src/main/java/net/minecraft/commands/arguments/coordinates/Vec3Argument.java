// Stand-in for Minecraft's Vec3Argument: three coordinates in a command, each absolute or relative (~).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public final class Vec3Argument implements ArgumentType<double[]> {
	public static Vec3Argument vec3() { return new Vec3Argument(); }

	// Per axis: the value, then 1 when relative to the source's position.
	public double[] parse(StringReader reader) throws CommandSyntaxException {
		double[] axes = new double[6];
		for (int i = 0; i < 6; i += 2) {
			if (i > 0) reader.skip();
			if (reader.canRead() && reader.peek() == '~') {
				reader.skip();
				axes[i + 1] = 1;
				if (!reader.canRead() || reader.peek() == ' ') continue;
			}
			axes[i] = reader.readDouble();
		}
		return axes;
	}

	public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
		double[] a = context.getArgument(name, double[].class);
		Vec3 at = context.getSource().getPosition();
		return new Vec3(a[0] + a[1] * at.x, a[2] + a[3] * at.y, a[4] + a[5] * at.z);
	}
}
