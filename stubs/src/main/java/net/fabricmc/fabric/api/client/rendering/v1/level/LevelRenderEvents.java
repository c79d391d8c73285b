// Stand-in for LevelRenderEvents (net.fabricmc.fabric.api.client.rendering.v1.level): submit extra geometry while the level renders.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.SubmitNodeCollector;

public final class LevelRenderEvents {
    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(ls -> c -> ls.forEach(l -> l.collectSubmits(c)));

    public interface CollectSubmits { void collectSubmits(Context context); }

    public record Context(PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {}
}
