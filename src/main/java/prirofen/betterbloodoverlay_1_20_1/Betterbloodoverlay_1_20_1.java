/*
 * Holds the mod's identifier as one public string constant.
 */
package prirofen.betterbloodoverlay_1_20_1;

public class Betterbloodoverlay_1_20_1 {
    public static final String MODID = "betterbloodoverlay_1_20_1";
}
