/*
 * Builds cipher parts by reflection, then wraps key and vector providers in CipherKey and CipherIv
 * adapters that forward each call to the built provider.
 */
package com.melvarex.x.collect.core.cipher;

import java.lang.reflect.Constructor;

/**
 * Builds cipher parts by reflection: the class is instantiated through the public constructor
 * whose parameters accept the given types, with the given arguments.
 */
public final class CipherFactory {

    private CipherFactory() {
    }

    public static <T> T create(Class<T> cls, Object[] args, Class<?>... types) throws Exception {
        for (Constructor<?> constructor : cls.getConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            // A constructor is only considered if it has as many parameters as there are types.
            // The first one, in getConstructors order, whose parameters all accept the matching
            // type is used.
            if (params.length != types.length) {
                continue;
            }
            boolean accepts = true;
            for (int i = 0; i < params.length; i++) {
                accepts &= params[i].isAssignableFrom(types[i]);
            }
            if (accepts) {
                // The args are not checked against types, so a mismatch fails inside newInstance
                // and the next constructor is not tried.
                return cls.cast(constructor.newInstance(args));
            }
        }
        // Reached when no public constructor fits.
        throw new NoSuchMethodException(cls.getName());
    }

    public static CipherKey createKey(Class<? extends KeyProvider> cls, Object[] args, Class<?>... types) throws Exception {
        final KeyProvider provider = create(cls, args, types);
        return new CipherKey() {
            @Override
            public byte[] getKey() {
                // Each call goes to the provider, so the key is not cached here.
                return provider.getKey();
            }
        };
    }

    public static CipherIv createIv(Class<? extends VectorProvider> cls, Object[] args, Class<?>... types) throws Exception {
        final VectorProvider provider = create(cls, args, types);
        return new CipherIv() {
            @Override
            public byte[] getVector() {
                return provider.getVector();
            }
        };
    }
}
