package calrelin.agent;

public class core {

    static {
        // The attach thread that calls agentmain has no context class loader, and Clojure's runtime
        // finds its classes through it. This block runs before the Var fields, and the REPL thread
        // inherits the loader.
        if (Thread.currentThread().getContextClassLoader() == null) {
            Thread.currentThread().setContextClassLoader(core.class.getClassLoader());
        }
    }

    static private final clojure.lang.Var mainVar =
        clojure.lang.Var.internPrivate("calrelin.agent.core", "-main");
    static private final clojure.lang.Var equalsVar =
        clojure.lang.Var.internPrivate("calrelin.agent.core", "-equals");
    static private final clojure.lang.Var toStringVar =
        clojure.lang.Var.internPrivate("calrelin.agent.core", "-toString");
    static private final clojure.lang.Var hashCodeVar =
        clojure.lang.Var.internPrivate("calrelin.agent.core", "-hashCode");
    static private final clojure.lang.Var cloneVar =
        clojure.lang.Var.internPrivate("calrelin.agent.core", "-clone");

    static private final clojure.lang.Var agentmainVar =
        clojure.lang.Var.internPrivate("calrelin.agent.core", "-agentmain");

    static {
        try {
            // Loads the Clojure namespace that defines the -fn vars. Any failure aborts class
            // initialization.
            clojure.lang.Util.loadWithClass("/calrelin/agent/core", core.class);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Lets the static initializer rethrow checked exceptions from loading without declaring them.
     * The cast is erased, so the original exception propagates unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T { throw (T)ex; }

    public boolean equals(Object other) {
        // The var is read on every call, so redefining -equals takes effect immediately. If it is
        // unbound or nil, Object's behavior is used.
        Object fn = equalsVar.isBound() ? equalsVar.get() : null;

        if (fn != null) {
        // Unboxing means a nil return throws NullPointerException.
        return (boolean)((clojure.lang.IFn)fn).invoke(this, other);
        } else {
            return super.equals(other);
        }
    }

    public String toString() {
        Object fn = toStringVar.isBound() ? toStringVar.get() : null;

        if (fn != null) {
            return (String)((clojure.lang.IFn)fn).invoke(this);
        } else {
            return super.toString();
        }
    }

    public int hashCode() {
        Object fn = hashCodeVar.isBound() ? hashCodeVar.get() : null;

        if (fn != null) {
            // Clojure functions usually return Long, so the result is taken as Number. intValue
            // truncates it to 32 bits.
            Number result = (Number) (((clojure.lang.IFn) fn).invoke(this));
            return result.intValue();
        } else {
            return super.hashCode();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Object fn = cloneVar.isBound() ? cloneVar.get() : null;

        if (fn != null) {
            return ((clojure.lang.IFn)fn).invoke(this);
        } else {
            // core does not implement Cloneable, so this fallback throws
            // CloneNotSupportedException.
            return super.clone();
        }
    }

    public static void agentmain(String agentArgs, java.lang.instrument.Instrumentation instrumentation) {
        Object fn = agentmainVar.isBound() ? agentmainVar.get() : null;

        if (fn != null) {
            ((clojure.lang.IFn)fn).invoke(agentArgs, instrumentation);
        } else {
            throw new UnsupportedOperationException("agentmain (calrelin.agent.core/-agentmain not defined?)");
        }
    }

    public static void main(String[] args) {
        Object fn = mainVar.isBound() ? mainVar.get() : null;

        // An empty args array gives a nil seq, so -main then receives no arguments.
        if (fn != null) {
            ((clojure.lang.IFn) fn).applyTo(clojure.lang.RT.seq(args));
        } else {
            throw new UnsupportedOperationException("calrelin.agent.core/-main not defined");
        }
    }
}
