// Stand-in host: server-side console actions and vanilla commands.
package standin;

final class ServerActions {
    private ServerActions() {}

    static void register() {}
}
