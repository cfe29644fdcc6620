package codx.mixin;

import codx.customchunks.BandIdentity;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// While `BandIdentity` is active, the level looked up for a dimension key is
/// resolved through it, so a band's key can answer with the level holding it.
@Mixin(MinecraftServer.class)
public class MinecraftServerIdentityMixin {
	@ModifyReturnValue(method = "getLevel", at = @At("RETURN"))
	private ServerLevel customchunks$bandLevel(ServerLevel real, @Local(argsOnly = true) ResourceKey<Level> key) {
		// The key is the method's own argument. With `BandIdentity` off, vanilla's result passes
		// through untouched, including null for an unknown key.
		return BandIdentity.active ? BandIdentity.level((MinecraftServer) (Object) this, key, real) : real;
	}
}
