/*
 * Declares the mod's client and server settings as two config specs and gives the rest of the mod
 * static ways to read them. Each spec is built once in the static block: a fresh builder runs a
 * section constructor, which defines every key with its default, range or validator. Scalar server
 * values are read live through getters. While the value cannot be read, each getter returns the
 * declared default. The two server entity-ID lists are read differently: refreshCache copies them
 * into volatile sets, and until it runs after the config loads, both lists read as empty.
 */
package prirofen.betterbloodoverlay_1_20_1;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public class BloodConfig {

	/**
	 * Client-side options. Each field holds a handle whose key, default and range are fixed in the
	 * constructor, so the handles exist only once the static block has built this section.
	 */
	public static class Client {
		public final ModConfigSpec.BooleanValue dripParticles;
		public final ModConfigSpec.BooleanValue vignette;
		public final ModConfigSpec.BooleanValue screenSplats;
		public final ModConfigSpec.BooleanValue bloodScreen;
		public final ModConfigSpec.BooleanValue bloodWriting;
		public final ModConfigSpec.BooleanValue groundPools;
		public final ModConfigSpec.BooleanValue wallSplats;
		public final ModConfigSpec.BooleanValue bloodyWeapons;
		public final ModConfigSpec.BooleanValue overlayLayerBlood;
		public final ModConfigSpec.BooleanValue bloodTrails;
		public final ModConfigSpec.DoubleValue vignetteMaxAlpha;
		public final ModConfigSpec.DoubleValue bloodIntensity;
		public final ModConfigSpec.DoubleValue bloodAmount;
		public final ModConfigSpec.DoubleValue bloodLifetime;
		public final ModConfigSpec.BooleanValue epicFightWounds;
		public final ModConfigSpec.BooleanValue healSmoke;
		public final ModConfigSpec.BooleanValue meleeKillFeedback;
		public final ModConfigSpec.DoubleValue limbHead, limbTorso, limbLeftArm, limbRightArm,
				limbLeftLeg, limbRightLeg;
		public final ModConfigSpec.DoubleValue dripParticleScale;
		public final ModConfigSpec.IntValue woundRenderDistance;
		public final ModConfigSpec.BooleanValue bulletHoles;
		public final ModConfigSpec.ConfigValue<String> bulletHoleTexture;
		public final ModConfigSpec.IntValue maxGroundPools;
		public final ModConfigSpec.IntValue maxWallSplats;
		public final ModConfigSpec.ConfigValue<List<? extends String>> entityBloodColors;
		public final ModConfigSpec.BooleanValue setupDone;
		public final ModConfigSpec.ConfigValue<String> defaultPreset;
		public final ModConfigSpec.DoubleValue clotSeconds, oxidizeSeconds, stainLifetimeSeconds, viscosity, spatterVelocity, dropletCount, gravity;
		public final ModConfigSpec.BooleanValue surfaceFlow, arterialSpurts, castOff, shockEffects, selfSpatter;
		public final ModConfigSpec.IntValue maxStainedFaces, maxFlyingDrops;

		/**
		 * Sections must nest in strict push/pop order: visuals, with limbBlood inside it, then
		 * setup, then physics. Each push is closed by a pop before the next top-level section
		 * opens, so every key is defined under the section that was last pushed.
		 */
		Client(ModConfigSpec.Builder b) {
			b.comment("Visual effects — all purely cosmetic, none affect gameplay").push("visuals");
			this.dripParticles = b.comment("Falling blood-drip particles below fresh heavy wounds")
					.define("dripParticles", true);
			this.vignette = b.comment("Red screen-edge vignette scaling with your wound severity")
					.define("vignette", true);
			this.screenSplats = b.comment("Short blood splatters on the screen when taking heavy hits")
					.define("screenSplats", true);
			this.bloodScreen = b
					.comment("Blood briefly flushes across your view after a close, bloody melee kill")
					.define("bloodScreen", true);
			this.bloodWriting = b.comment(
					"Hold attack with a still-bloody weapon and aim at a wall to smear/\"write\" blood on it",
					"(purely visual). Note: in survival, attacking also breaks the block.")
					.define("bloodWriting", true);
			this.groundPools = b.comment("Blood pools forming on the ground under heavily bleeding entities")
					.define("groundPools", true);
			this.wallSplats = b.comment("Blood splatter decals on nearby blocks for heavy hits")
					.define("wallSplats", true);
			this.bloodyWeapons = b.comment("Weapons look bloody for a while after melee hits (experimental)")
					.define("bloodyWeapons", true);
			// The field name and the stored key differ: code reads overlayLayerBlood, while the
			// config file holds this switch as bloodOnSkinOverlay.
			this.overlayLayerBlood = b
					.comment("Render blood on the skin's outer overlay layer (hat/jacket/sleeves/pants)")
					.define("bloodOnSkinOverlay", true);
			this.bloodTrails = b.comment(
					"Heavily bleeding entities leave fading blood trails on the ground while moving")
					.define("bloodTrails", true);
			// Doubles defined with defineInRange carry a default, a minimum and a maximum. Here
			// 0.45 lies inside 0.0 to 1.0.
			this.vignetteMaxAlpha = b.comment("Maximum opacity of the vignette at full wound load")
					.defineInRange("vignetteMaxAlpha", 0.45, 0.0, 1.0);
			this.bloodIntensity = b
					.comment("Scales how intense wounds look (amount/size of generated blood). 1.0 = normal")
					.defineInRange("bloodIntensity", 1.0, 0.1, 2.0);
			// A range minimum of 0.0 allows this value to be exactly zero, unlike bloodIntensity
			// and bloodLifetime, whose floors are 0.1.
			this.bloodAmount = b.comment(
					"How MUCH blood the world gets: scales splatter count, pool size, death bursts and",
					"weapon puddles. 0 = none, 1.0 = realistic, up to 3.0 = very gory. Set in the setup screen too.")
					.defineInRange("bloodAmount", 1.0, 0.0, 3.0);
			this.bloodLifetime = b.comment(
					"How long blood/decals stay before fading (pools, splatter, trails, drips, scars).",
					"1.0 = normal, lower = clears faster (0.1 = very fast, e.g. regeneration-themed",
					"packs), higher = lingers. Set in the setup screen too.")
					.defineInRange("bloodLifetime", 1.0, 0.1, 4.0);
			this.epicFightWounds = b.comment(
					"Render body wounds on Epic Fight's animated combat models (only used when",
					"Epic Fight is installed). Turn off if wounds look distorted in battle mode —",
					"world blood (pools, splatter, drips) is unaffected.")
					.define("epicFightWounds", true);
			this.healSmoke = b.comment(
					"A small red mist puff when a wound closes from healing (potions/regeneration),",
					"as if the blood evaporates. Off by default.")
					.define("healSmoke", false);
			this.meleeKillFeedback = b.comment(
					"First-person feedback after YOUR close melee kill: a brief blood flush on the",
					"screen and a smear on your hand. The victim's own death blood is unaffected.",
					"Turn off if it looks like the player themselves is bleeding.")
					.define("meleeKillFeedback", true);
			// Opens the limbBlood subsection inside visuals. All six values below share the range
			// 0 to 100 with a default of 100.
			b.comment(
					"Per-limb chance (%) that a body wound overlay actually shows on that limb.",
					"100 = always (default), 0 = never (that limb never shows skin blood).",
					"Decided once per wound, so it stays stable. Only affects the on-skin overlay.")
					.push("limbBlood");
			this.limbHead = b.comment("Head wound overlay chance %")
					.defineInRange("head", 100.0, 0.0, 100.0);
			this.limbTorso = b.comment("Torso wound overlay chance %")
					.defineInRange("torso", 100.0, 0.0, 100.0);
			this.limbLeftArm = b.comment("Left arm wound overlay chance %")
					.defineInRange("leftArm", 100.0, 0.0, 100.0);
			this.limbRightArm = b.comment("Right arm wound overlay chance %")
					.defineInRange("rightArm", 100.0, 0.0, 100.0);
			this.limbLeftLeg = b.comment("Left leg wound overlay chance %")
					.defineInRange("leftLeg", 100.0, 0.0, 100.0);
			this.limbRightLeg = b.comment("Right leg wound overlay chance %")
					.defineInRange("rightLeg", 100.0, 0.0, 100.0);
			// Closes limbBlood only, so the following entries still belong to visuals.
			b.pop();
			this.dripParticleScale = b.comment(
					"Blood-drip particle amount. 1.0 = the classic single drop, higher = bigger/chunkier clusters")
					.defineInRange("dripParticleScale", 1.0, 0.5, 3.0);
			// Integer range: the default is 24 blocks, allowed from 8 to 64.
			this.woundRenderDistance = b.comment(
					"Max distance (blocks) at which wounds and decals are drawn. Lower = better performance with many wounded mobs")
					.defineInRange("woundRenderDistance", 24, 8, 64);
			this.bulletHoles = b.comment(
					"Bullet-hole decals on blocks shot with TACZ guns (only when TACZ is installed)")
					.define("bulletHoles", true);
			// The default is an empty string.
			this.bulletHoleTexture = b.comment(
					"Optional custom bullet-hole texture as a full resource location, e.g.",
					"\"mypack:textures/misc/bullet_hole.png\". Empty = the built-in generated texture.",
					"If the texture is missing/invalid the built-in one is used automatically (no crash).")
					.define("bulletHoleTexture", "");
			// A minimum of 0 is allowed for both decal caps.
			this.maxGroundPools = b.comment("Maximum number of blood pools rendered at once")
					.defineInRange("maxGroundPools", 64, 0, 512);
			this.maxWallSplats = b.comment("Maximum number of wall splatter decals rendered at once")
					.defineInRange("maxWallSplats", 128, 0, 1024);
			// The predicate accepts an entry only if it is a string containing both '=' and ':'.
			// For example, minecraft:enderman=8A2BE2 passes, while a bare 8A2BE2 or
			// minecraft:enderman does not. The supplier builds a new mutable list each time the
			// default is needed, and that list holds one sample entry.
			this.entityBloodColors = b.comment(
					"Per-entity blood colour: entries \"namespace:id=RRGGBB\" (hex).",
					"Only recolours blood wounds (bruises/burns keep their look). Anything",
					"not listed bleeds classic red. Example: [\"minecraft:enderman=8A2BE2\"].")
					.defineListAllowEmpty(List.of("entityBloodColors"),
							() -> new ArrayList<>(List.of("minecraft:enderman=8A2BE2")),
							o -> o instanceof String s && s.contains("=") && s.contains(":"));
			// Closes visuals, returning to the top level before setup opens.
			b.pop();
			b.push("setup");
			this.setupDone = b.comment(
					"True once the first-launch preset screen was completed (reopen anytime with /bloodsetup)")
					.define("setupDone", false);
			// The default is empty, like bulletHoleTexture.
			this.defaultPreset = b.comment(
					"FOR MODPACK CREATORS: ship a preset share code here (e.g. \"BBO1:255:45:100:100:24\")",
					"to pre-configure the blood look for your players. On first launch — while",
					"setupDone is still false — it is applied automatically and the setup screen is",
					"skipped. Players can still change everything later via /bloodsetup. Leave empty",
					"to show the normal first-launch chooser. Create codes via /bloodsetup -> Create your own.")
					.define("defaultPreset", "");
			b.pop();
			// Opens the physics section. Its timings are doubles in seconds, unlike the integer
			// seconds used in the server section.
			b.comment("Blood physics — flying droplets, surface flow, clotting and oxidation").push("physics");
			this.clotSeconds = b.comment("Seconds until blood on a surface clots (stops flowing, gel-like).",
					"Real blood: ~3-5 min; default is compressed for gameplay.")
					.defineInRange("clotSeconds", 45.0, 3.0, 900.0);
			this.oxidizeSeconds = b.comment("Seconds until surface blood has oxidised from red to dark brown",
					"(haemoglobin → methaemoglobin → hemichrome). Real: hours.")
					.defineInRange("oxidizeSeconds", 240.0, 10.0, 7200.0);
			this.stainLifetimeSeconds = b.comment(
					"Seconds a dried stain stays before it fades away completely",
					"(also scaled by bloodLifetime).")
					.defineInRange("stainLifetimeSeconds", 900.0, 30.0, 36000.0);
			this.viscosity = b.comment(
					"Blood viscosity multiplier. Real blood ≈ 3-4× water. Higher = flows",
					"slower and forms thicker pools/rivulets; lower = runs more like water.")
					.defineInRange("viscosity", 1.0, 0.2, 5.0);
			this.spatterVelocity = b.comment(
					"Launch speed multiplier for spatter droplets (how far blood flies).")
					.defineInRange("spatterVelocity", 1.0, 0.2, 3.0);
			this.dropletCount = b.comment(
					"Number-of-droplets multiplier for spatter (performance vs. detail).")
					.defineInRange("dropletCount", 1.0, 0.1, 4.0);
			this.gravity = b.comment(
					"Gravity multiplier for flying blood (1.0 = real 9.81 m/s²).")
					.defineInRange("gravity", 1.0, 0.2, 3.0);
			this.surfaceFlow = b.comment(
					"Liquid blood flows on surfaces: spreads into pools, runs over edges,",
					"down walls in rivulets and beads/drips from ceilings.")
					.define("surfaceFlow", true);
			this.arterialSpurts = b.comment(
					"Severe fresh wounds spurt blood in heartbeat pulses (arterial jets).")
					.define("arterialSpurts", true);
			this.castOff = b.comment(
					"Swinging a bloody weapon flings drops off the blade in an arc (cast-off",
					"pattern) — the classic source of blood on ceilings and walls.")
					.define("castOff", true);
			this.shockEffects = b.comment(
					"Blood loss: heavy bleeding slowly greys and narrows your vision and",
					"speeds up the heartbeat; it recovers once the bleeding stops.")
					.define("shockEffects", true);
			this.selfSpatter = b.comment(
					"Blood drops that fly into YOU land on your view as pixel splats that",
					"run down (instead of flying through the camera).")
					.define("selfSpatter", true);
			// Integer caps: stained faces run from 64 to 4096 (default 2048), and flying drops
			// from 50 to 4000 (default 600).
			this.maxStainedFaces = b.comment(
					"Maximum number of block faces carrying blood at once (memory/perf).")
					.defineInRange("maxStainedFaces", 2048, 64, 4096);
			this.maxFlyingDrops = b.comment(
					"Maximum simultaneous flying blood droplets.")
					.defineInRange("maxFlyingDrops", 600, 50, 4000);
			// Closes physics, so this constructor ends back at the top level with every push
			// matched.
			b.pop();
		}
	}

	/**
	 * Server-side options, all defined inside the single wounds section.
	 */
	public static class Server {
		public final ModConfigSpec.BooleanValue mobWounds;
		public final ModConfigSpec.IntValue maxWoundsPlayer;
		public final ModConfigSpec.IntValue maxWoundsMob;
		public final ModConfigSpec.IntValue dryTimeSeconds;
		public final ModConfigSpec.IntValue naturalDrySeconds;
		public final ModConfigSpec.IntValue bruiseAgeSeconds;
		public final ModConfigSpec.IntValue fireBurnIntervalTicks;
		public final ModConfigSpec.BooleanValue weaponSpecificWounds;
		public final ModConfigSpec.BooleanValue deathBlood;
		public final ModConfigSpec.BooleanValue bruises;
		public final ModConfigSpec.BooleanValue universalMobBlood;
		public final ModConfigSpec.ConfigValue<List<? extends String>> mobBloodBlacklist;
		public final ModConfigSpec.ConfigValue<List<? extends String>> extraWoundMobs;
		public final ModConfigSpec.ConfigValue<String> sharedPreset;

		Server(ModConfigSpec.Builder b) {
			b.push("wounds");
			this.mobWounds = b.comment("Show wounds on supported mobs (zombies, piglins, villagers, illagers)")
					.define("mobWounds", true);
			this.maxWoundsPlayer = b.comment("Maximum simultaneous wounds per player (oldest evicted)")
					.defineInRange("maxWoundsPlayer", 40, 1, 200);
			this.maxWoundsMob = b.comment("Maximum simultaneous wounds per mob")
					.defineInRange("maxWoundsMob", 12, 1, 100);
			this.dryTimeSeconds = b.comment("Seconds until fresh blood is fully dried/browned (visual tint only)")
					.defineInRange("dryTimeSeconds", 30, 1, 600);
			this.naturalDrySeconds = b.comment(
					"Seconds before blood on land crusts into a dry scar on its own (no water needed).",
					"Scars then fade only very slowly while the entity heals. Set very high to make",
					"blood effectively stay until washed off with water (the old behaviour).")
					.defineInRange("naturalDrySeconds", 240, 30, 3600);
			this.bruiseAgeSeconds = b.comment("Seconds for a bruise to age from purple to faded yellow")
					.defineInRange("bruiseAgeSeconds", 120, 1, 1200);
			this.fireBurnIntervalTicks = b.comment("Ticks between new burn marks while an entity is on fire")
					.defineInRange("fireBurnIntervalTicks", 40, 5, 400);
			this.weaponSpecificWounds = b.comment(
					"Vary wound shape by weapon (axe=chop, sword=slash, arrow=puncture). False = uniform slashes")
					.define("weaponSpecificWounds", true);
			this.deathBlood = b.comment(
					"On death, entities spray a blood burst (pool + splatter) scaled by how bloody the kill was")
					.define("deathBlood", true);
			this.bruises = b.comment(
					"Bruise marks from blunt/unarmed hits. Disable if bruises clash with",
					"your modpack (e.g. distorted models in Epic Fight combat mode).")
					.define("bruises", true);
			this.universalMobBlood = b.comment(
					"Blood (ground pools, drips, splatter, death burst) for ALL living entities,",
					"not just the fully-supported ones. Body wound overlays still only render on",
					"supported/humanoid models. Bloodless mobs are excluded via mobBloodBlacklist.")
					.define("universalMobBlood", true);
			// Defaults to fourteen vanilla IDs. This predicate needs only a ':' in each entry,
			// unlike entityBloodColors, which also needs '='. The list is read through
			// mobBloodBlacklistCache, so edits take effect only after refreshCache.
			this.mobBloodBlacklist = b.comment(
					"Entity IDs that never bleed (skeletons, golems, etc). Applies to universalMobBlood.")
					.defineListAllowEmpty(List.of("mobBloodBlacklist"),
							() -> new ArrayList<String>(List.of(
									"minecraft:skeleton", "minecraft:stray", "minecraft:wither_skeleton",
									"minecraft:skeleton_horse", "minecraft:iron_golem", "minecraft:snow_golem",
									"minecraft:blaze", "minecraft:magma_cube", "minecraft:slime",
									"minecraft:vex", "minecraft:allay", "minecraft:shulker",
									"minecraft:ender_dragon", "minecraft:wither")),
							o -> o instanceof String s && s.contains(":"));
			// The default is an empty list. Like the blacklist, it is read through a cache filled
			// by refreshCache.
			this.extraWoundMobs = b.comment(
					"Extra entity IDs (from other mods) that should bleed, e.g. [\"alexsmobs:gorilla\"].",
					"Works best for humanoid-shaped mobs — others may render blood imperfectly.")
					.defineListAllowEmpty(List.of("extraWoundMobs"),
							() -> new ArrayList<String>(),
							o -> o instanceof String s && s.contains(":"));
			this.sharedPreset = b.comment(
					"Optional preset code (e.g. \"BBO1:63:45\") applied to every player",
					"joining this server/world for their session. Leave empty to let",
					"players use their own settings. Create codes via /bloodsetup → Create your own.")
					.define("sharedPreset", "");
			b.pop();
		}
	}

	/**
	 * All four constants are assigned exactly once in the static block below. The Client and
	 * Server handles are usable only once their matching spec has been built there.
	 */
	public static final Client CLIENT;
	public static final ModConfigSpec CLIENT_SPEC;
	public static final Server SERVER;
	public static final ModConfigSpec SERVER_SPEC;

	static {
		// configure runs the Client constructor on the new builder and returns a pair: the left
		// side is the section instance and the right side is the finished spec.
		var c = new ModConfigSpec.Builder().configure(Client::new);
		CLIENT = c.getLeft();
		CLIENT_SPEC = c.getRight();
		// A separate builder keeps the server keys out of the client spec.
		var s = new ModConfigSpec.Builder().configure(Server::new);
		SERVER = s.getLeft();
		SERVER_SPEC = s.getRight();
	}

	/**
	 * Converts seconds to game ticks at 20 per second, so the default 30 s gives 600 ticks. If
	 * reading the value throws IllegalStateException, the same 600 ticks are returned, so callers
	 * never see an exception.
	 */
	public static float dryTimeTicks() {
		try {
			return SERVER.dryTimeSeconds.get() * 20f;
		} catch (IllegalStateException e) {
			return 600f; // config not yet loaded
		}
	}

	/**
	 * Returns whole seconds, not ticks. The fallback of 240 equals the declared default.
	 */
	public static int naturalDrySeconds() {
		try {
			return SERVER.naturalDrySeconds.get();
		} catch (IllegalStateException e) {
			return 240;
		}
	}

	/**
	 * The default 120 s times 20 gives 2400 ticks, which is also the fallback.
	 */
	public static float bruiseAgeTicks() {
		try {
			return SERVER.bruiseAgeSeconds.get() * 20f;
		} catch (IllegalStateException e) {
			return 2400f;
		}
	}

	/**
	 * Same pattern as above: the live value, or its declared default of 40 when reading throws
	 * IllegalStateException.
	 */
	public static int maxWoundsPlayer() {
		try {
			return SERVER.maxWoundsPlayer.get();
		} catch (IllegalStateException e) {
			return 40;
		}
	}

	/**
	 * The fallback of 12 matches the mob default.
	 */
	public static int maxWoundsMob() {
		try {
			return SERVER.maxWoundsMob.get();
		} catch (IllegalStateException e) {
			return 12;
		}
	}

	/**
	 * The boolean getters here and below fall back to true, which matches each switch's declared
	 * default.
	 */
	public static boolean mobWounds() {
		try {
			return SERVER.mobWounds.get();
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/**
	 * Already in ticks, so no conversion is done. The fallback of 40 equals the default.
	 */
	public static int fireBurnIntervalTicks() {
		try {
			return SERVER.fireBurnIntervalTicks.get();
		} catch (IllegalStateException e) {
			return 40;
		}
	}

	public static boolean weaponSpecificWounds() {
		try {
			return SERVER.weaponSpecificWounds.get();
		} catch (IllegalStateException e) {
			return true;
		}
	}

	public static boolean deathBlood() {
		try {
			return SERVER.deathBlood.get();
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/**
	 * Starts as an empty immutable set, so extraWoundMobs() reports nothing until refreshCache has
	 * run. The field is volatile, so a new set assigned on one thread is visible to readers on
	 * other threads without locking.
	 */
	private static volatile Set<String> extraWoundMobsCache = Set.of();

	/**
	 * Returns the cached immutable set without touching the config, so a call costs only one field
	 * read.
	 */
	public static Set<String> extraWoundMobs() {
		return extraWoundMobsCache;
	}

	/**
	 * Same scheme as extraWoundMobsCache: it is empty until refreshCache runs, so before that no
	 * entity is treated as blacklisted.
	 */
	private static volatile Set<String> mobBloodBlacklistCache = Set.of();

	public static Set<String> mobBloodBlacklist() {
		return mobBloodBlacklistCache;
	}

	public static boolean bruises() {
		try {
			return SERVER.bruises.get();
		} catch (IllegalStateException e) {
			return true;
		}
	}

	public static boolean universalMobBlood() {
		try {
			return SERVER.universalMobBlood.get();
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** Re-reads live config values into the lock-free hot-path caches. */
	public static void refreshCache() {
		// Set.copyOf takes an immutable snapshot and collapses duplicate IDs. Any exception, such
		// as a null element or an unreadable config, leaves the cache as an empty set instead of
		// the previous one.
		try {
			extraWoundMobsCache = Set.copyOf(SERVER.extraWoundMobs.get());
		} catch (Exception ignored) {
			extraWoundMobsCache = Set.of();
		}
		// Kept in a separate try, so a failure reading one list does not stop the other list from
		// refreshing.
		try {
			mobBloodBlacklistCache = Set.copyOf(SERVER.mobBloodBlacklist.get());
		} catch (Exception ignored) {
			mobBloodBlacklistCache = Set.of();
		}
		// BloodTypeRegistry.refresh is called only when running in the client environment, so a
		// dedicated server skips it.
		if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
			BloodTypeRegistry.refresh();
		}
	}
}
