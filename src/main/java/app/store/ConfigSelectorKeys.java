/*
 * Declares the one shared ValueStore key used to store and look up a ConfigSelectorKeys value.
 */
package app.store;

public abstract class ConfigSelectorKeys {
  public static final ValueStore.Key<ConfigSelectorKeys> CONFIG_SELECTOR =
      ValueStore.Key.of("io.grpc.config-selector");
}
