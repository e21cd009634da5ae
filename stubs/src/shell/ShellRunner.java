/*
 * Stand-in for the app's shell runner, which starts the bundled Python interpreter and youtube-dl
 * (neither can be had here): runs the command line in this host's shell with the given
 * environment added, and returns what it printed (output and errors), as the debug player reads it.
 */
package shell;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

public final class ShellRunner {

    private ShellRunner() {
    }

    public static String run(Context context, String command, Map<String, String> env) {
        try {
            ProcessBuilder builder = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true);
            builder.environment().putAll(env);
            Process process = builder.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            process.waitFor();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }
}
