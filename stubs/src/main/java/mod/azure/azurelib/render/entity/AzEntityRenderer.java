// Stand-in for AzEntityRenderer (mod.azure.azurelib.render.entity): an AzureLib entity renderer and its config.
package mod.azure.azurelib.render.entity;

import java.util.List;
import mod.azure.azurelib.render.layer.AzRenderLayer;

public class AzEntityRenderer {
    private final Config config;

    public AzEntityRenderer(Config config) { this.config = config; }

    public Config config() { return config; }

    public static class Config {
        private List<AzRenderLayer> renderLayers;

        public Config(List<AzRenderLayer> renderLayers) { this.renderLayers = renderLayers; }

        public List<AzRenderLayer> renderLayers() { return renderLayers; }
    }
}
