// Stand-in host: rendering console actions (frames, entity layers, hand).
package standin;

final class RenderActions {
    private RenderActions() {}

    static void register() {}
}
