/* Stand-in for the Fabric API (or Loader) type of this name: not Fabric itself; it really holds and calls what is registered. Only the members this project calls. */
package net.fabricmc.api;

/** Client entry point, called once by the loader. */
public interface ClientModInitializer {
    void onInitializeClient();
}
