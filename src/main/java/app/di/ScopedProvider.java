/*
 * Marker interface that adds nothing to Provider; InstanceFactory implements it.
 */
package app.di;

import javax.inject.Provider;

public interface ScopedProvider extends Provider {
}
