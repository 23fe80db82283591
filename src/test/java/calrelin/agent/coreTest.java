package calrelin.agent;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

public class coreTest {

    @Test
    public void objectMethodsFallBackToObjectUntilTheirVarsAreBound() throws Exception {
        core c = new core();
        assertEquals("calrelin.agent.core@" + Integer.toHexString(System.identityHashCode(c)), c.toString());
        assertEquals(System.identityHashCode(c), c.hashCode());
        assertTrue(c.equals(c));
        assertFalse(c.equals(new core()));
        assertThrows(CloneNotSupportedException.class, c::clone);

        clojure.java.api.Clojure.var("clojure.core", "load-string").invoke(
            "(in-ns 'calrelin.agent.core) (defn -toString [_] \"bound\") (defn -hashCode [_] 0x100000007)"
            + " (defn -equals [_ o] (= 1 o)) (defn -clone [this] [this])");
        assertEquals("bound", c.toString());
        assertEquals(7, c.hashCode());
        assertTrue(c.equals(1));
        assertFalse(c.equals(c));
        assertEquals(List.of(c), c.clone());
    }
}
