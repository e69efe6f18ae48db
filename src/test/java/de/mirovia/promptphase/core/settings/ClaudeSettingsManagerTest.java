/*
 * Checks how the AI Hub config is written into ".claude/settings.json". A new file gets the three
 * env keys. An existing object keeps its other keys, and a non-object root is replaced. An
 * incomplete or null config leaves the disk untouched.
 */
package de.mirovia.promptphase.core.settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ClaudeSettingsManagerTest {

    @TempDir
    Path project;

    /**
     * Shared complete config used by every test except the last.
     */
    private final AiHubConfig config = new AiHubConfig("http://localhost:8080", "secret");

    private JsonObject apply(AiHubConfig aiHubConfig) throws Exception {
        new ClaudeSettingsManager(project.toFile(), PromptPhaseLogger.noop()).applyAiHubConfig(aiHubConfig);
        // The result is read back from disk, so the tests check what was written, not state held
        // in memory.
        return JsonParser.parseString(Files.readString(settings())).getAsJsonObject();
    }

    private Path settings() {
        return project.resolve(".claude/settings.json");
    }

    @Test
    void newSettingsGetTheThreeEnvKeys() throws Exception {
        JsonObject env = apply(config).getAsJsonObject("env");

        assertEquals("http://localhost:8080", env.get("ANTHROPIC_BASE_URL").getAsString());
        assertEquals("secret", env.get("ANTHROPIC_AUTH_TOKEN").getAsString());
        // The third key is always written as the string "1", independent of the config.
        assertEquals("1", env.get("CLAUDE_CODE_DISABLE_NONESSENTIAL_TRAFFIC").getAsString());
    }

    @Test
    void updateKeepsOtherKeys() throws Exception {
        Files.createDirectories(settings().getParent());
        // Holds an unrelated top-level key, an unrelated env key, and a stale base URL.
        Files.writeString(settings(), "{\"model\":\"opus\",\"env\":{\"FOO\":\"bar\",\"ANTHROPIC_BASE_URL\":\"old\"}}");

        JsonObject root = apply(config);

        assertEquals("opus", root.get("model").getAsString());
        assertEquals("bar", root.getAsJsonObject("env").get("FOO").getAsString());
        // Only the managed key is overwritten; FOO and model survive the merge.
        assertEquals("http://localhost:8080", root.getAsJsonObject("env").get("ANTHROPIC_BASE_URL").getAsString());
    }

    @Test
    void nonObjectFileIsReplaced() throws Exception {
        Files.createDirectories(settings().getParent());
        // An array root cannot be merged into.
        Files.writeString(settings(), "[1,2]");

        JsonObject root = apply(config);

        // Exactly one key remains, so nothing from the array is carried over.
        assertEquals(1, root.size());
        assertEquals("secret", root.getAsJsonObject("env").get("ANTHROPIC_AUTH_TOKEN").getAsString());
    }

    @Test
    void incompleteConfigWritesNothing() throws Exception {
        ClaudeSettingsManager manager = new ClaudeSettingsManager(project.toFile(), PromptPhaseLogger.noop());
        // A blank token, a null URL and a null config are each rejected.
        manager.applyAiHubConfig(new AiHubConfig("http://localhost:8080", " "));
        manager.applyAiHubConfig(new AiHubConfig(null, "secret"));
        manager.applyAiHubConfig(null);

        // Not even the ".claude" directory is created, so a rejected config leaves no partial
        // output.
        assertFalse(new File(project.toFile(), ".claude").exists());
    }
}
