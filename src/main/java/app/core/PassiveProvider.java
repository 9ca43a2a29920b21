package app.core;

/**
 * Marker for the passive provider that LocationServiceImpl installs beside the location provider.
 */
public interface PassiveProvider {
}
