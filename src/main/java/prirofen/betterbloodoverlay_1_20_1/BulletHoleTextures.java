package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** Loads a user-chosen bullet-hole texture from a file on disk into the client. */
public final class BulletHoleTextures {

    /** Identifier assigned to the user-loaded texture. */
    public static final Identifier DYNAMIC_RL =
            Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "dynamic/bullet_hole");

    /** The currently registered dynamic texture, or null if not yet loaded. */
    private static DynamicTexture current;
    /**
     * Makes loadSaved run at most once, so a missing or unreadable file is not retried on every
     * call.
     */
    private static boolean triedLoad;

    private BulletHoleTextures() {}

    /** Where the imported texture is persisted (so it survives restarts). */
    private static Path savedPath() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("betterbloodoverlay_1_20_1").resolve("bullet_hole.png");
    }

    /**
     * Imports a PNG from disk: decodes it client-side, uploads it as a dynamic texture, persists a
     * copy under the config dir, and points the {@code bulletHoleTexture} config at it.
     *
     * @return {@code "WxH"} on success, or {@code null} if the file could not be read/decoded.
     */
    public static String importFromFile(Path file) {
        try {
            byte[] bytes = Files.readAllBytes(file);
            NativeImage img = NativeImage.read(new ByteArrayInputStream(bytes));
            // Uploaded before the copy. If the copy fails, the texture stays registered, the
            // config is left unchanged and null is returned.
            upload(img);

            Path dst = savedPath();
            Files.createDirectories(dst.getParent());
            Files.copy(file, dst, StandardCopyOption.REPLACE_EXISTING);

            // Only set after both the upload and the copy have succeeded.
            BloodConfig.CLIENT.bulletHoleTexture.set(DYNAMIC_RL.toString());
            // Uses the multiplication sign, for example "64×32".
            return img.getWidth() + "×" + img.getHeight();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns true once the dynamic texture is available and {@code rl} is the dynamic id. Lazily
     * loads the previously imported file from disk on first use.
     */
    public static boolean isReady(Identifier rl) {
        // Any other id returns false without touching the disk.
        if (!DYNAMIC_RL.equals(rl)) return false;
        if (current != null) return true;
        if (!triedLoad) {
            triedLoad = true;
            loadSaved();
        }
        return current != null;
    }

    private static void loadSaved() {
        Path src = savedPath();
        // With no saved file, current stays null and, because triedLoad is already set, it is not
        // checked again.
        if (!Files.exists(src)) return;
        try {
            NativeImage img = NativeImage.read(new ByteArrayInputStream(Files.readAllBytes(src)));
            upload(img);
        } catch (IOException | RuntimeException ignored) {
            // leave current null
        }
    }

    private static void upload(NativeImage img) {
        DynamicTexture tex = new DynamicTexture(() -> "bbo", img);
        Minecraft.getInstance().getTextureManager().register(DYNAMIC_RL, tex);
        // current always refers to the most recently uploaded texture.
        current = tex;
    }
}
