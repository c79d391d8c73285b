// Stand-in for Better Combat's AttackHand (net.bettercombat.api): the attack about to play, its upswing share and hand.
package net.bettercombat.api;

public record AttackHand(Attack attack, double upswingRate, boolean isOffHand) {
    /** One attack of a weapon: the animation it plays. */
    public record Attack(String animation) {}
}
