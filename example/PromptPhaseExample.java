/*
 * Runs the build plugin's steps from a command line, in a fixed order. It syncs the agents into
 * the project, writes the AI Hub settings from system properties, then builds two executions. Each
 * execution has its project-directory placeholder resolved and is dropped if it has no prompt. The
 * rest are filtered by the active profiles and run one after another through a single
 * ClaudeRunner.
 */
import de.mirovia.promptphase.core.agent.AgentSyncer;
import de.mirovia.promptphase.core.cli.ClaudeRunner;
import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import de.mirovia.promptphase.core.model.ClaudeExecution;
import de.mirovia.promptphase.core.model.ExecutionFilter;
import de.mirovia.promptphase.core.model.PermissionMode;
import de.mirovia.promptphase.core.model.PromptPhaseException;
import de.mirovia.promptphase.core.settings.AiHubConfig;
import de.mirovia.promptphase.core.settings.ClaudeSettingsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Does the build plugin's part: syncs the agents, writes the AI Hub settings and runs the
 * executions that the active profiles select.
 * Usage: {@code PromptPhaseExample <projectDir> <claudeExecutable> [activeProfiles, comma-separated]}
 */
public class PromptPhaseExample {

    /**
     * Runs the example; exits 1 on a {@link PromptPhaseException}.
     */
    public static void main(String[] args) {
        File projectDir = new File(args[0]).getAbsoluteFile();
        // The third argument is split on commas, so "dev,review" gives ["dev", "review"]; with
        // only two arguments no profile is active.
        List<String> activeProfiles = args.length > 2 ? Arrays.asList(args[2].split(",")) : List.of();
        // The third sink receives error output; the runner test shows a failing CLI's stderr
        // arriving there.
        PromptPhaseLogger logger = PromptPhaseLogger.of(
                System.out::println, System.out::println, System.err::println, System.out::println);
        try {
            new AgentSyncer(projectDir, logger).sync();
            // Either property may be unset and so null; the settings test shows that a null or
            // blank value makes applyAiHubConfig write nothing.
            new ClaudeSettingsManager(projectDir, logger).applyAiHubConfig(new AiHubConfig(
                    System.getProperty("promptphase.aiHub.baseUrl"), System.getProperty("promptphase.aiHub.authToken")));

            ClaudeExecution summary = new ClaudeExecution();
            // The placeholder is replaced with the project path in the loop below; with no profile
            // set, this entry runs whatever profiles are active.
            summary.prompt = "Summarise the project in ${project.basedir}";
            ClaudeExecution review = new ClaudeExecution();
            review.prompt = "Review the code and suggest refactorings";
            // This entry runs only when "review" is among the active profiles.
            review.profile = "review";
            review.agent = "refactoring-specialist";
            review.allowedTools = List.of("Read", "Grep");
            review.permissionMode = PermissionMode.ACCEPT_EDITS;

            List<ClaudeExecution> executions = new ArrayList<>();
            for (ClaudeExecution entry : List.of(summary, review)) {
                // withResolvedStrings returns a copy, as its test shows, so summary and review
                // keep their placeholders; prompt must be non-null here for replace.
                ClaudeExecution resolved = entry.withResolvedStrings(
                        entry.prompt.replace("${project.basedir}", projectDir.getPath()), entry.agent);
                if (!resolved.hasValidPrompt()) {
                    logger.logWarn("[promptphase] Skipping execution without a prompt: " + resolved);
                    continue;
                }
                executions.add(resolved);
            }

            // 5 is the max-turns default for entries that set none or 0, and true is the
            // fail-on-error default, which an entry's onErrorFail overrides.
            ClaudeRunner runner = new ClaudeRunner(projectDir, args[1], 5, true, logger);
            // The filter keeps entries without a profile plus those whose profile is active, in
            // their original order.
            for (ClaudeExecution entry : ExecutionFilter.filter(executions, activeProfiles)) {
                runner.run(entry);
            }
        } catch (PromptPhaseException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
