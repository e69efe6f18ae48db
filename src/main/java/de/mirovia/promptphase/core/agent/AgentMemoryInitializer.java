package de.mirovia.promptphase.core.agent;

import de.mirovia.promptphase.core.logging.PromptPhaseLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Creates initial MEMORY.md files for agents that do not provide one yet.
 * An existing MEMORY.md is left untouched.
 */
public class AgentMemoryInitializer {

    private final PromptPhaseLogger logger;

    public AgentMemoryInitializer(PromptPhaseLogger logger) {
        this.logger = logger;
    }

    /**
     * Initializes memory for the given agent file if its MEMORY.md does not exist yet.
     *
     * <p>Derives the memory directory from the agent file name:
     * {@code refactoring-specialist.md} → {@code refactoring-specialist.memory/MEMORY.md}
     *
     * @param agentFile the agent .md file in {@code .claude/agents/}
     */
    public void initialize(File agentFile) throws IOException {
        String agentName = agentFile.getName();
        // Names without the .md suffix are skipped silently, so the three-character cut below
        // always removes exactly ".md".
        if (!agentName.endsWith(".md")) {
            return;
        }

        String memoryDirName = agentName.substring(0, agentName.length() - 3) + ".memory";
        File memoryDir = new File(agentFile.getParentFile(), memoryDirName);
        File memoryFile = new File(memoryDir, "MEMORY.md");

        // Only the file is checked: an existing memory directory without MEMORY.md still gets a
        // fresh template.
        if (memoryFile.exists()) {
            logger.logDebug("[promptphase] Memory already exists for agent: " + agentName);
            return;
        }

        if (!memoryDir.exists()) {
            logger.logInfo("[promptphase] Creating memory directory for agent: " + agentName);
            // A failed mkdirs is logged as a warning and returns instead of throwing, so the sync
            // of other agents continues.
            if (!memoryDir.mkdirs()) {
                logger.logWarn("[promptphase] Could not create memory directory: " + memoryDir);
                return;
            }
        }

        logger.logInfo("[promptphase] Creating initial memory for agent: " + agentName);
        Files.write(memoryFile.toPath(), generateTemplate(agentName).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Expects a name ending in a three-character suffix with at least one character before it;
     * e.g. "refactoring-specialist.md" gives the heading "Refactoring specialist Agent Memory".
     */
    public String generateTemplate(String agentFileName) {
        String displayName = agentFileName.substring(0, agentFileName.length() - 3).replace('-', ' ');
        displayName = Character.toUpperCase(displayName.charAt(0)) + displayName.substring(1);

        return "# " + displayName + " Agent Memory\n" +
               "\n" +
               "Agent: `" + agentFileName + "`\n" +
               "\n" +
               "## Key Patterns\n" +
               "\n" +
               "TODO: Record important patterns and insights here.\n" +
               "\n" +
               "## Usage Notes\n" +
               "\n" +
               "TODO: Document any special configurations or behaviours.\n";
    }
}
