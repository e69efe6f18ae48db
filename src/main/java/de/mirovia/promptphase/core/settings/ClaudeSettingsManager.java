package de.mirovia.promptphase.core.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import de.mirovia.promptphase.core.model.PromptPhaseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Manages the creation and update of {@code .claude/settings.json} with AI Hub connection settings.
 * <p>
 * The manager reads the existing settings file if present, adds/updates the three required
 * {@code env} keys, and writes the file back — preserving all other existing content.
 * <p>
 * If the {@code .claude} directory does not exist it is created.
 */
public class ClaudeSettingsManager {

    private static final String ENV_KEY = "env";
    private static final String BASE_URL_KEY = "ANTHROPIC_BASE_URL";
    private static final String AUTH_TOKEN_KEY = "ANTHROPIC_AUTH_TOKEN";
    private static final String DISABLE_TRAFFIC_KEY = "CLAUDE_CODE_DISABLE_NONESSENTIAL_TRAFFIC";

    private final File projectBaseDir;
    private final PromptPhaseLogger logger;
    private final Gson gson;

    /**
     * @param projectBaseDir project base directory
     * @param logger         PromptPhase logger
     */
    public ClaudeSettingsManager(File projectBaseDir, PromptPhaseLogger logger) {
        this.projectBaseDir = projectBaseDir;
        this.logger = logger;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
    }

    /**
     * Writes (or updates) {@code .claude/settings.json} with the supplied AI Hub configuration.
     * <p>
     * Behaviour:
     * <ul>
     *   <li>Does nothing if the configuration is {@code null} or incomplete.</li>
     *   <li>Creates the {@code .claude} directory if it does not exist.</li>
     *   <li>If {@code settings.json} exists it is read and its content is preserved.</li>
     *   <li>The {@code env} object within the JSON is created or updated with the three keys.</li>
     *   <li>If {@code settings.json} is not a JSON object it is replaced.</li>
     * </ul>
     *
     * @param config AI Hub configuration; may be {@code null}
     * @throws PromptPhaseException if the directory cannot be created or the file cannot be read or written
     */
    public void applyAiHubConfig(AiHubConfig config) throws PromptPhaseException {
        // Either value alone is not enough, and a partial config leaves any existing settings.json
        // untouched.
        if (config == null || !config.isConfigured()) {
            logger.logDebug("[promptphase] AI Hub not configured — skipping settings.json update.");
            return;
        }

        File claudeDir = new File(projectBaseDir, ".claude");
        // mkdirs returns false when the directory already exists, so it is only called when
        // nothing is at that path. A plain file named .claude passes this check and fails later at
        // the write.
        if (!claudeDir.exists()) {
            if (!claudeDir.mkdirs()) {
                throw new PromptPhaseException(
                        "[promptphase] Could not create .claude directory: " + claudeDir);
            }
        }

        File settingsFile = new File(claudeDir, "settings.json");
        // All other top-level keys are carried through this object, so they survive the rewrite.
        JsonObject root = readExisting(settingsFile);

        // Get or create the env object
        JsonObject env = root.has(ENV_KEY) && root.get(ENV_KEY).isJsonObject()
                ? root.getAsJsonObject(ENV_KEY) : new JsonObject();

        // A missing or non-object env starts empty. Other env keys are kept, and these three are
        // overwritten.
        env.addProperty(BASE_URL_KEY, config.baseUrl());
        env.addProperty(AUTH_TOKEN_KEY, config.authToken());
        // Stored as the string "1", not as a number.
        env.addProperty(DISABLE_TRAFFIC_KEY, "1");

        // Needed when env was newly created; for an existing env this re-adds the same object
        // under its key.
        root.add(ENV_KEY, env);

        writeSettings(settingsFile, root);
        // Only the base URL is logged; the token is never included in this message.
        logger.logInfo("[promptphase] Updated .claude/settings.json with AI Hub configuration (ANTHROPIC_BASE_URL=" + config.baseUrl() + ").");
    }

    /**
     * Reads the existing settings file. Returns an empty {@link JsonObject} if the file
     * does not exist, is blank, or does not contain a JSON object.
     */
    private JsonObject readExisting(File settingsFile) throws PromptPhaseException {
        if (!settingsFile.exists()) {
            return new JsonObject();
        }
        try {
            String content = Files.readString(settingsFile.toPath(), StandardCharsets.UTF_8);
            if (content.isBlank()) {
                return new JsonObject();
            }
            JsonElement parsed = JsonParser.parseString(content);
            // A parseable value that is not an object, e.g. [1,2], is dropped, so the written file
            // holds only env.
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
            logger.logWarn("[promptphase] Existing settings.json is not a JSON object — it will be replaced.");
            return new JsonObject();
        } catch (IOException | JsonParseException e) {
            throw new PromptPhaseException("[promptphase] Failed to read .claude/settings.json: " + e.getMessage(), e);
        }
    }

    private void writeSettings(File settingsFile, JsonObject root) throws PromptPhaseException {
        try {
            // Overwrites the whole file and adds a trailing newline. JsonObject keeps insertion
            // order, so existing keys stay in place, but the original formatting is lost.
            Files.writeString(settingsFile.toPath(), gson.toJson(root) + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new PromptPhaseException("[promptphase] Failed to write .claude/settings.json: " + e.getMessage(), e);
        }
    }
}
