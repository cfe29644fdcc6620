// Stand-in for Fabric Loader's launcher: finds mods, applies their mixins, calls their entrypoints, starts the game.
package net.fabricmc.loader.impl.launch;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.slf4j.LoggerFactory;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * Plays the part of Fabric Loader's Knot launcher, but applies no access wideners and resolves no
 * dependencies.
 */
public final class Launch {
	static volatile TransformingClassLoader loader;

	private Launch() {}

	// `server` or `client`, then the game's own arguments.
	public static void main(String[] args) throws Throwable {
		boolean client = args.length > 0 && args[0].equals("client");
		ClassLoader classes = boot(client);
		Thread.currentThread().setContextClassLoader(classes);
		String main = client ? "net.minecraft.client.main.Main" : "net.minecraft.server.Main";
		String[] rest = args.length > 0 ? Arrays.copyOfRange(args, 1, args.length) : args;
		try {
			Class.forName(main, true, classes).getMethod("main", String[].class).invoke(null, (Object) rest);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// Sets the launcher up once per JVM and returns its class loader; later calls return the same one.
	public static synchronized TransformingClassLoader boot(boolean client) {
		if (loader != null) return loader;
		List<Path> classPath = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.isEmpty()) classPath.add(Path.of(entry).toAbsolutePath());
		}
		FabricLoaderImpl fabric = FabricLoaderImpl.INSTANCE;
		fabric.discover(classPath);
		LoggerFactory.getLogger("FabricLoader").info("Loading {} mod(s): {}", fabric.mods().size(),
			fabric.mods().stream().map(FabricLoaderImpl.Mod::getId).toList());
		loader = new TransformingClassLoader(classPath, Launch.class.getClassLoader());

		System.setProperty("mixin.service", StandInMixinService.class.getName());
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
		for (FabricLoaderImpl.Mod mod : fabric.mods()) {
			mod.mixinConfigs(client).forEach(Mixins::addConfiguration);
		}
		// Created once, before MixinExtras, so every target class sees both.
		loader.transformer = StandInMixinService.factory.createTransformer();
		MixinExtrasBootstrap.init();
		StandInMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);

		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			// Entrypoints run here, before the game's main method, while Fabric Loader runs them
			// from a hook inside game startup.
			for (FabricLoaderImpl.Mod mod : fabric.mods()) {
				for (String name : mod.entrypoints("main")) ((ModInitializer) create(name)).onInitialize();
			}
			if (client) {
				for (FabricLoaderImpl.Mod mod : fabric.mods()) {
					for (String name : mod.entrypoints("client")) ((ClientModInitializer) create(name)).onInitializeClient();
				}
			}
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		return loader;
	}

	private static Object create(String name) {
		try {
			return Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not create entrypoint " + name, e);
		}
	}
}
