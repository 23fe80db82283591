package calrelin.agent;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import org.junit.Test;

public class coreIT {

    /** The running JVM to attach to: a plain Java program that never touches Clojure. */
    public static class Sleeper {
        public static void main(String[] args) throws InterruptedException {
            System.out.println("ready");
            Thread.sleep(60000);
        }
    }

    static final String java = System.getProperty("java.home") + "/bin/java";

    static String launch(String... args) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(java, "-jar", "target/calrelin-agent.jar");
        pb.command().addAll(List.of(args));
        Process p = pb.redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void launcherOpensAReplInAPlainJvm() throws Exception {
        Process target = new ProcessBuilder(java, "-cp", "target/test-classes", Sleeper.class.getName()).start();
        try (ServerSocket free = new ServerSocket(0)) {
            target.getInputStream().read();
            int port = free.getLocalPort();
            free.close();
            launch(String.valueOf(target.pid()), String.valueOf(port));
            try (Socket repl = new Socket("127.0.0.1", port)) {
                repl.getOutputStream().write("(+ 1 2)\n(some? calrelin.agent.core/instrumentation)\n".getBytes());
                repl.shutdownOutput();
                assertEquals("user=> 3\nuser=> true\nuser=> ", new String(repl.getInputStream().readAllBytes()));
            }
        } finally {
            target.destroy();
        }
    }

    @Test
    public void launcherWithAPidAlonePrintsTheUsage() throws Exception {
        assertEquals("usage: java -jar calrelin-agent.jar PID PORT\n", launch("1"));
    }
}
