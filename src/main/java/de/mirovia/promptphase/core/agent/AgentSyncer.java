package de.mirovia.promptphase.core.agent;

import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import de.mirovia.promptphase.core.model.PromptPhaseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Syncs agent definition files from the {@code agents} classpath resource
 * into the project's {@code .claude/agents/} directory.
 *
 * <p>Each agent file is only copied if the target file does not already exist —
 * existing files are not overwritten. Resources are read either from a jar or
 * from a plain directory on the classpath.
 */
public class AgentSyncer {

    private static final String AGENTS_RESOURCE_PATH = "agents";

    private final File projectBaseDir;
    private final PromptPhaseLogger logger;
    private final AgentMemoryInitializer memoryInitializer;

    /**
     * @param projectBaseDir the project root directory (parent of .claude/)
     * @param logger         logger for info/warn/debug output
     */
    public AgentSyncer(File projectBaseDir, PromptPhaseLogger logger) {
        this.projectBaseDir = projectBaseDir;
        this.logger = logger;
        this.memoryInitializer = new AgentMemoryInitializer(logger);
    }

    /**
     * Ensures the {@code .claude/agents/} directory exists and copies any missing
     * agent files from the classpath. Existing files are untouched.
     *
     * @throws PromptPhaseException if the directory cannot be created or resources cannot be read
     */
    public void sync() throws PromptPhaseException {
        // The directory must exist before any resource is read, since every copy writes into it.
        File agentsDir = new File(projectBaseDir, ".claude/agents");
        ensureDirectoryExists(agentsDir);

        try {
            // Every "agents" resource on the classpath is visited; because copies never overwrite,
            // the first resource that provides a given file name wins.
            Enumeration<URL> resources = getClass().getClassLoader().getResources(AGENTS_RESOURCE_PATH);
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                // URLs with any other protocol are ignored.
                if ("jar".equals(url.getProtocol())) {
                    syncFromJar(url, agentsDir);
                } else if ("file".equals(url.getProtocol())) {
                    syncFromDirectory(url, agentsDir);
                }
            }
        } catch (IOException | URISyntaxException e) {
            // An IOException from copying or memory setup of one agent aborts the rest of the
            // sync.
            throw new PromptPhaseException("[promptphase] Failed to sync agent files: " + e.getMessage(), e);
        }
    }

    private void ensureDirectoryExists(File dir) throws PromptPhaseException {
        if (!dir.exists()) {
            logger.logInfo("[promptphase] Creating agents directory: " + dir);
            if (!dir.mkdirs()) {
                throw new PromptPhaseException("[promptphase] Could not create directory: " + dir);
            }
        }
    }

    private void syncFromJar(URL jarResourceUrl, File agentsDir) throws IOException {
        JarURLConnection conn = (JarURLConnection) jarResourceUrl.openConnection();
        // An uncached JarFile of its own, so closing it leaves the shared cached one open.
        conn.setUseCaches(false);
        try (JarFile jar = conn.getJarFile()) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // The whole jar is scanned, not only the entry the URL points to; any
                // non-directory entry under "agents/" ending in ".md" qualifies.
                if (!entry.isDirectory() && name.startsWith("agents/") && name.endsWith(".md")) {
                    String fileName = name.substring("agents/".length());
                    File agentFile = new File(agentsDir, fileName);
                    copyIfAbsent(jar.getInputStream(entry), agentFile);
                    // Runs even when the copy was skipped, so agents that were already present
                    // still get a MEMORY.md if theirs is missing.
                    memoryInitializer.initialize(agentFile);
                }
            }
        }
    }

    private void syncFromDirectory(URL dirUrl, File agentsDir) throws IOException, URISyntaxException {
        File dir = new File(dirUrl.toURI());
        File[] agentFiles = dir.listFiles((d, n) -> n.endsWith(".md"));
        // listFiles returns null when the path is not a directory or cannot be read; that case is
        // treated as having no agents.
        if (agentFiles == null) {
            return;
        }
        for (File source : agentFiles) {
            File agentFile = new File(agentsDir, source.getName());
            try (InputStream in = Files.newInputStream(source.toPath())) {
                copyIfAbsent(in, agentFile);
                memoryInitializer.initialize(agentFile);
            }
        }
    }

    /**
     * Files.copy without options throws FileAlreadyExistsException if dest exists, so this check
     * is what lets repeated syncs run without error.
     */
    private void copyIfAbsent(InputStream source, File dest) throws IOException {
        if (dest.exists()) {
            logger.logDebug("[promptphase] Agent already present, skipping: " + dest.getName());
            return;
        }
        logger.logInfo("[promptphase] Copying agent: " + dest.getName());
        Files.copy(source, dest.toPath());
    }

}
