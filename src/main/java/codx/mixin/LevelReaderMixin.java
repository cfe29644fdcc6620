package codx.mixin;

import codx.customchunks.StackLayout;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Block brightness scales with the ambient multiplier vanilla reads from the
/// level's `dimensionType()`. Inside a band, that is read from the band's own
/// type, so lit blocks track the band rather than the enclosing level.
@Mixin(LevelReader.class)
public interface LevelReaderMixin {
	@WrapOperation(
		method = "getLightLevelDependentMagicValue",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/level/LevelReader;dimensionType()Lnet/minecraft/world/level/dimension/DimensionType;"
		)
	)
	private DimensionType customchunks$bandAmbient(LevelReader level, Operation<DimensionType> original, @Local(argsOnly = true) BlockPos pos) {
		// Only a real `Level` can be asked for its stack layout; any other reader keeps the type
		// vanilla reads.
		var band = level instanceof Level real ? StackLayout.typeAt(real, pos.getY()) : null;
		// A position in no band, where `typeAt` gives null, falls back to the enclosing level's
		// type.
		return band != null ? band : original.call(level);
	}
}
