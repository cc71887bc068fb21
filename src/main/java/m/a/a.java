package m.a;

import java.util.ArrayList;

public final class a {
    /**
     * Shared empty array, so with no trees registered every log call is a no-op.
     */
    private static final b[] a_4 = new b[0];
    /**
     * Volatile so a dispatch on any thread sees the latest array.
     */
    static volatile b[] b;
    private static final b c;

    static {
        new ArrayList<>();
        b = a_4;
        // Dispatches every call to all registered trees
        c = new b() {
            @Override
            public void a(String message, Object... args) {
                // The field is read once per call, so the loop stays on one array even if the
                // field is reassigned meanwhile.
                b[] trees = a.b;
                for (b tree : trees) {
                    tree.a(message, args);
                }
            }

            @Override
            public void b(String message, Object... args) {
                b[] trees = a.b;
                for (b tree : trees) {
                    tree.b(message, args);
                }
            }

            @Override
            public void c(String message, Object... args) {
                b[] trees = a.b;
                for (b tree : trees) {
                    tree.c(message, args);
                }
            }
        };

    }

    public static void a(String message, Object... args) {
        c.a(message, args);
    }


    public static void b(String message, Object... args) {
        c.b(message, args);
    }

    public static void c(String message, Object... args) {
        c.c(message, args);
    }

    public abstract static class b {
        public b() {
            new ThreadLocal<>();
        }

        public abstract void a(String message, Object... args);

        public abstract void b(String message, Object... args);

        public abstract void c(String message, Object... args);
    }
}
