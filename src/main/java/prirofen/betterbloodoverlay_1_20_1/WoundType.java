/*
 * Enumerates wound kinds, each fixed at construction to a damage category and a default wound
 * shape, which callers read through the two accessors.
 */
package prirofen.betterbloodoverlay_1_20_1;

public enum WoundType {
    /**
     * Only BLUNT (bruise) and BURN have a category other than BLOOD; BITE, BULLET and PROJECTILE
     * are the puncture-shaped kinds.
     */
    BLUNT(DamageCategory.BRUISE, WoundShape.SLASH),
    SLASH(DamageCategory.BLOOD, WoundShape.SLASH),
    BITE(DamageCategory.BLOOD, WoundShape.PUNCTURE),
    BULLET(DamageCategory.BLOOD, WoundShape.PUNCTURE),
    PROJECTILE(DamageCategory.BLOOD, WoundShape.PUNCTURE),
    BURN(DamageCategory.BURN, WoundShape.SLASH),
    GENERIC(DamageCategory.BLOOD, WoundShape.SLASH);

    private final DamageCategory category;
    private final WoundShape defaultShape;

    WoundType(DamageCategory category, WoundShape defaultShape) {
        this.category = category;
        this.defaultShape = defaultShape;
    }

    public DamageCategory category() {
        return category;
    }

    public WoundShape defaultShape() {
        return defaultShape;
    }
}
