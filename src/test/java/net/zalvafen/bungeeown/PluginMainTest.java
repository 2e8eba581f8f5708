/*
 * Runs the compiled plug-in end to end by packing target/classes into a jar inside a temporary
 * plugins folder and starting StandInProxy on that folder. Each test pipes chat lines of the form
 * "<player> <message>" through standard input and captures everything the proxy prints. It then
 * compares that text with the plug-in's replies, which print as "[player] text", and with
 * "[server]" lines for chat the plug-in let through. Extra arguments grant permissions as
 * player=permission.
 */
package net.zalvafen.bungeeown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.spi.ToolProvider;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import proxy.StandInProxy;

class PluginMainTest {

    @TempDir
    Path plugins;

    /** Starts the proxy stand-in on a jar of the compiled plug-in, feeds it the chat and stops it. */
    private String run(String chat, String... grants) throws Exception {
        Path jar = plugins.resolve("bungeeown.jar");
        // The jar is built once per temporary folder, so the second run in a test starts on the
        // same folder and sees the config written by the first run.
        if (Files.notExists(jar)) {
            ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", jar.toString(), "-C", "target/classes", ".");
        }
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(chat.getBytes()));
        // Output is decoded as UTF-8 with autoflush, so the § colour marks in replies compare
        // exactly and all printed text is in the buffer once main returns.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            StandInProxy.main(Stream.concat(Stream.of(plugins.toString()), Stream.of(grants)).toArray(String[]::new));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void firstStartWritesDefaultConfigAndLaterStartKeepsEdits() throws Exception {
        List<String> logs = new ArrayList<>();
        // A handler on the root logger keeps each raw log message, so the plug-in's disable notice
        // can be checked.
        Logger.getLogger("").addHandler(new Handler() {
            public void publish(LogRecord record) {
                logs.add(record.getMessage());
            }
            public void flush() { }
            public void close() { }
        });
        // With empty chat the plug-in is enabled and then disabled at once, printing nothing, and
        // this first start copies the bundled config.yml unchanged.
        assertEquals("", run(""));
        assertTrue(logs.contains("[BungeeOwn] Plugin disabled!"));
        Path config = plugins.resolve("BungeeOwn/config.yml");
        assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(config));

        // If /discord answers with the edited text on the next start, the existing file was read
        // rather than overwritten.
        Files.writeString(config, Files.readString(config).replace("Join our Discord server!", "Edited"));
        assertEquals("[Steve] §9Edited\n", run("Steve /discord\n"));
        assertTrue(Files.readString(config).contains("Edited"));
    }

    @Test
    void customCommandsAnswerByPermissionAndOthersPassOn() throws Exception {
        // /DISCORD matches in any case, "/discord now" with an argument passes to the server,
        // Steve lacks bungeeown.staff and Alex holds it.
        assertEquals("[Steve] §9Join our Discord server!\n"
                + "[server] Steve: /discord now\n"
                + "[Steve] §cYou do not have permission to use this command.\n"
                + "[Alex] §6Staff commands:\n"
                + "[Alex] §e/bungeeownrl §7- reload the configuration\n",
                run("Steve /DISCORD\nSteve /discord now\nSteve /staff\nAlex /staff\n", "Alex=bungeeown.staff"));
    }

    @Test
    void reloadNeedsItsPermission() throws Exception {
        assertEquals("[Steve] §cYou do not have permission to use this command.\n"
                + "[Alex] §aPlugin reloaded successfully\n",
                run("Steve /bungeeownrl\nAlex /bungeeownrl\n", "Alex=bungeeowncommand.reload"));
    }
}
