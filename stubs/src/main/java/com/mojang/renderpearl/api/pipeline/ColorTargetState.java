// Stand-in for ColorTargetState (com.mojang.renderpearl.api.pipeline): the colour target's blending (null: none).
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blend) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}
