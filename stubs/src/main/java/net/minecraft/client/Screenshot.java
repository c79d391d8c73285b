// Stand-in for Screenshot (net.minecraft.client): writes the frame (no pixels are drawn: blank) as a PNG.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, String name, GameRenderer.RenderTarget target, int downscale, Consumer<Component> done) {
        File f = new File(new File(gameDirectory, "screenshots"), name);
        try {
            f.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(target.window().width / downscale, target.window().height / downscale, BufferedImage.TYPE_INT_ARGB), "png", f);
            done.accept(Component.literal("Saved screenshot as " + name));
        } catch (IOException e) {
            // The game sends translatable components here; this stub sends literal English text.
            done.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
