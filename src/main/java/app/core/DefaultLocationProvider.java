/*
 * A PassiveProvider with no members of its own, which LocationServiceImpl.start installs as the
 * shared passive provider.
 */
package app.core;

public class DefaultLocationProvider implements PassiveProvider {

}
