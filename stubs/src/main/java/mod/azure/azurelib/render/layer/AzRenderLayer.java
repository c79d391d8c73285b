// Stand-in for AzRenderLayer (mod.azure.azurelib.render.layer): a layer called before, per bone and after a render.
package mod.azure.azurelib.render.layer;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.AzRendererPipelineContext;

public interface AzRenderLayer {
    void preRender(AzRendererPipelineContext ctx);
    void renderForBone(AzRendererPipelineContext ctx, AzBone bone);
    void render(AzRendererPipelineContext ctx);
}
