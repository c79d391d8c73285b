package prirofen.betterbloodoverlay_1_20_1;

/**
 * Record of a single wound: the limb face, a normalised UV position on that face,
 * and the visual parameters that define its texture.
 *
 * Sent to clients inside wound packets.
 */
public record WoundRecord(
    int woundId,
    Limb limb,
    int faceIndex,
    float normU,              // horizontal position on the face (0..1)
    float normV,              // vertical position on the face (0..1)
    DamageCategory category,
    float severity,           // 0.0 .. 1.0
    int seed,
    WoundShape shape
) {}
