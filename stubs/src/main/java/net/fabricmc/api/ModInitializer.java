// Stand-in for ModInitializer (net.fabricmc.api): the "main" entry point.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
