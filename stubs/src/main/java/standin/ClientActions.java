// Stand-in host: client-world console actions.
package standin;

final class ClientActions {
    private ClientActions() {}

    static void register() {}
}
