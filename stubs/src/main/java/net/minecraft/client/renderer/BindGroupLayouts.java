// Stand-in for BindGroupLayouts (net.minecraft.client.renderer): named sampler layouts a pipeline binds.
package net.minecraft.client.renderer;

public final class BindGroupLayouts {
    public static final String SAMPLER1 = "Sampler1";
}
