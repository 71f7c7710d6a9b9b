/*
 * Builds a DelegateLastClassLoader, which searches the given path before asking the parent loader.
 */
package app.classloading;

import dalvik.system.DelegateLastClassLoader;

public abstract class DelegatingLoaders {

    public static DelegateLastClassLoader createDelegateLastClassLoader(String path, ClassLoader parent) {
        return new DelegateLastClassLoader(path, parent);
    }
}
