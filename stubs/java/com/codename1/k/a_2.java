// Stand-in for the Codename One Android port, which is not available here: only the members
// that TVPortalActivity calls.
package com.codename1.k;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    static final Map<Class<?>, Class<?>> mappings = new HashMap<>();

    /** Records that the second class implements the first. */
    public static void a(Class<?> type, Class<?> implementation) {
        mappings.put(type, implementation);
    }
}
