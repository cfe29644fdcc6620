package codx.customchunks;

import codx.CustomChunks;
import codx.mixin.LevelAccess;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.jspecify.annotations.Nullable;

/**
 * Lets listed mods see a band of a stacked world as the dimension it stands for.
 *
 * <p>{@code level.dimension()} and the dimension type of a stacked world answer with the world's own.
 * Mods named in {@code customchunks.json} get the band's dimension and type instead, when they ask
 * from inside a band.
 *
 * <p>With {@code log_dimension_checks} on, each class that asks about a stacked world is logged once,
 * to find out which mods belong in the list.
 *
 * <p>Classes of the game, the JDK, Fabric and this mod never count as a mod's, so their calls always
 * get the real answer.
 */
public final class BandIdentity {
	private static final String FILE = "customchunks.json";

	/**
	 * RETAIN_CLASS_REFERENCE is what lets getDeclaringClass work on the frames below. Without it,
	 * both stack walks throw UnsupportedOperationException.
	 */
	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	/**
	 * This is cached per class, because modOf scans every mod's origin paths, and it runs on each
	 * dimension query made from inside a band.
	 */
	private static final ClassValue<String> MOD = new ClassValue<String>() {
		@Override protected String computeValue(Class<?> type) {
			return modOf(type);
		}
	};

	/**
	 * This holds the class names already logged. add returns true only the first time, so each
	 * class is logged once, even across threads.
	 */
	private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

	/** The mod ids whose code sees a band as what it is. */
	private static Set<String> mods = Set.of();

	private static boolean log;

	/** Whether {@link #dimension} and {@link #type} need to look at all. */
	public static volatile boolean active;

	private BandIdentity() {}

	// ----- the config -----

	/**
	 * Reads {@code customchunks.json} from the config folder and writes it back with its explanations;
	 * mods named in the system property {@code customchunks.identity.mods} are added to the list.
	 */
	public static void init() {
		Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE);
		Set<String> named = new LinkedHashSet<>();
		boolean logging = false;
		boolean unreadable = false;

		// A missing file keeps the empty defaults, and write then creates it.
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			if (root.has("band_identity_mods")) {
				for (JsonElement mod : root.getAsJsonArray("band_identity_mods")) named.add(mod.getAsString());
			}
			logging = root.has("log_dimension_checks") && root.get("log_dimension_checks").getAsBoolean();
		} catch (NoSuchFileException ignored) {
			// No config yet; an empty one is written below.
		} catch (IOException | RuntimeException e) {
			CustomChunks.LOGGER.warn("Could not read {}; no mod sees bands as dimensions", file, e);
			unreadable = true;
		}

		// The file is written before the system property is merged, so mods named only by the
		// property never end up in the file. Rewriting it also puts the explanation keys back.
		// A file that could not be read is left as it is, so the entries in it are not lost.
		if (!unreadable) write(file, named, logging);

		// Ids may be separated by comma and space, and may repeat; an empty one names no mod.
		Optional.ofNullable(System.getProperty("customchunks.identity.mods"))
				.ifPresent(list -> Arrays.stream(list.split(",")).map(String::trim).filter(id -> !id.isEmpty()).forEach(named::add));

		mods = Set.copyOf(named);
		// Either the file or the system property customchunks.identity.log turns logging on.
		log = logging || Boolean.getBoolean("customchunks.identity.log");
		// With no mod listed and logging off, dimension and type have nothing to do.
		active = !mods.isEmpty() || log;
	}

	private static void write(Path file, Set<String> named, boolean logging) {
		var root = new JsonObject();
		root.addProperty("_band_identity_mods", "Mod ids whose code sees a band of a stacked world as the dimension"
				+ " it is: level.dimension() answers minecraft:the_nether in the Nether band. For mods with rules"
				+ " by dimension. Not for mods that remember places by dimension, such as waypoints: those would"
				+ " look for them in the separate dimension.");
		var list = new JsonArray();
		named.forEach(list::add);
		root.add("band_identity_mods", list);
		root.addProperty("_log_dimension_checks", "Logs, once per class, which mods ask for the dimension of a stacked"
				+ " world, to find out which belong in the list above. Slow; for trying a pack out, not for playing.");
		root.addProperty("log_dimension_checks", logging);
		try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
		} catch(IOException e) {
			CustomChunks.LOGGER.warn("Could not write {}", file, e);
		}
	}

	// ----- the answer -----

	/**
	 * The dimension of the band {@code level} is in, when a listed mod asks from inside a band;
	 * {@code real} for every other caller.
	 */
	public static ResourceKey<Level> dimension(Level level, ResourceKey<Level> real) {
		StackLayout.Layer layer = asking(level, real);
		return layer == null ? real : StackLayout.dimensionOf(layer);
	}

	/**
	 * The dimension type of the band {@code level} is in, when a listed mod asks from inside a band;
	 * {@code real} for every other caller, and when the band has no type.
	 */
	public static DimensionType type(Level level, DimensionType real) {
		StackLayout.Layer layer = asking(level, ((LevelAccess) level).customchunks$dimension());
		DimensionType band = layer == null ? null : StackLayout.typeOf(level, layer);
		return band == null ? real : band;
	}

	/** For a listed mod, the level whose stack holds a band of {@code key}; {@code real} otherwise. */
	@Nullable
	public static ServerLevel level(MinecraftServer server, ResourceKey<Level> key, @Nullable ServerLevel real) {
		// Unlike asking, this never logs; it only answers listed mods.
		if (mods.isEmpty()) return real; // no mod listed
		// The caller is the first frame outside this class and outside MinecraftServer and its
		// subclasses, which is the code that asked the server for the level.
		Class<?> caller = WALKER.walk(frames ->
				frames.map(StackWalker.StackFrame::getDeclaringClass)
						.filter(type -> type != BandIdentity.class && !MinecraftServer.class.isAssignableFrom(type))
						.findFirst().orElse(null));
		if (caller == null || !mods.contains(MOD.get(caller))) return real;
		for (ServerLevel level : server.getAllLevels()) {
			// This picks the first other level, in the server's order, whose stack has a band for
			// key. real itself is passed over.
			if (level != real && Stacks.of(level).map(stack -> stack.bandOf(key) != null).orElse(false)) return level;
		}
		return real;
	}

	/** The layer whose identity a mod that is listed sees here; {@code null} when there is none.*/
	private static StackLayout.@Nullable Layer asking(Level level, @Nullable ResourceKey<Level> real) {
		// A null key, or a world that is not a stack, is never looked at, not even for logging.
		if (real == null || !StackLayout.isStack(level.isClientSide(), real)) return null;
		StackLayout.Layer layer = BandContext.layer(level);
		// Walking the stack is the costly part, so it is skipped when there is no band to answer
		// with and nothing to log.
		if (layer == null && !log) return null; // nothing to answer, and nothing to log

		// Frames of Level and its subclasses are passed over, so the caller is the code outside
		// the level that asked it.
		Class<?> caller = WALKER.walk(frames ->
				frames.map(StackWalker.StackFrame::getDeclaringClass)
						.filter(type -> type != BandIdentity.class && !Level.class.isAssignableFrom(type))
						.findFirst().orElse(null));
		String mod = caller == null ? "" : MOD.get(caller);
		if (mod.isEmpty()) return null; // no mod on the stack: asked by the game, the answer stays

		// This is logged for listed and unlisted mods alike, and also from outside a band, so the
		// log shows candidates for the list.
		if (log && LOGGED.add(caller.getName())) {
			CustomChunks.LOGGER.info("{} (mod {}) asks for the dimension of a stacked world, {}; {}",
					caller.getName(), mod,
					layer == null ? "outside any band" : "in the band " + layer.source(),
					mods.contains(mod) ? "it is answered with the band" : "it is answered with the world's own");
		}
		// A listed mod asking from outside any band gets null here as well, and so the real
		// answer.
		return mods.contains(mod) ? layer : null;
	}

	/**
	 * The id of the mod {@code type} was loaded from, or {@code ""} for classes of the game, the JDK,
	 * Fabric and this mod, and when no mod's path holds it.
	 */
	private static String modOf(Class<?> type) {
		String name = type.getName();
		// Classes in these packages never count as a mod's, whatever jar holds them.
		if (name.startsWith("net.minecraft.") || name.startsWith("com.mojang.") || name.startsWith("java.")
				|| name.startsWith("jdk.") || name.startsWith("codx.customchunks.")
				|| name.startsWith("codx.mixin.") || name.startsWith("net.fabricmc.")) return "";
		try {
			CodeSource source = type.getProtectionDomain().getCodeSource();
			if (source == null || source.getLocation() == null) return "";

			// toURI and Path.of can both fail, for instance on a location that is no file path.
			// The catch below turns that into "".
			Path location = Path.of(source.getLocation().toURI()).toAbsolutePath();
			for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
				// Only mods loaded from plain paths can be matched against a class location.
				if (mod.getOrigin().getKind() != ModOrigin.Kind.PATH) continue; // nested or unknown origins
				for (Path origin : mod.getOrigin().getPaths()) {
					// Path.startsWith compares whole name elements, so a class inside a mod's jar
					// or folder matches that mod. The first mod that matches wins.
					if (location.startsWith(origin.toAbsolutePath())) return mod.getMetadata().getId();
				}
			}
			return "";
		} catch (URISyntaxException | RuntimeException e) {
			return "";
		}
	}
}
