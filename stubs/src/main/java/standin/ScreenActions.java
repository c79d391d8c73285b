// Stand-in host: screen and widget console actions.
package standin;

final class ScreenActions {
    private ScreenActions() {}

    static void register() {}
}
