package de.mirovia.promptphase.core.model;

import java.util.List;

/**
 * Public mutable fields; the boxed Boolean and Integer can stay null when no value is set.
 */
public class ClaudeExecution {

    public String prompt;
    public String agent;
    public Boolean onErrorFail;
    public List<String> allowedTools;
    public List<String> disallowedTools;
    public PermissionMode permissionMode;
    public Integer maxTurns;
    /**
     * Optional profile name. When set and profiles are active, this execution is only run if the
     * named profile is among them. When null or blank, the execution is always run.
     */
    public String profile;

    /**
     * Returns a copy of this execution with resolved prompt and agent strings.
     * All other fields are preserved.
     */
    public ClaudeExecution withResolvedStrings(String resolvedPrompt, String resolvedAgent) {
        ClaudeExecution copy = new ClaudeExecution();
        copy.prompt = resolvedPrompt;
        copy.agent = resolvedAgent;
        copy.onErrorFail = this.onErrorFail;
        // The copy shares the same tool list instances with this object, so changing a list
        // through either one changes both.
        copy.allowedTools = this.allowedTools;
        copy.disallowedTools = this.disallowedTools;
        copy.permissionMode = this.permissionMode;
        copy.maxTurns = this.maxTurns;
        copy.profile = this.profile;
        return copy;
    }

    /**
     * Returns true if the prompt is not null and not blank.
     */
    public boolean hasValidPrompt() {
        return prompt != null && !prompt.isBlank();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The prompt is always printed, even as prompt="null" when unset; agent and profile appear
        // only when non-blank.
        sb.append("prompt=\"").append(prompt).append("\"");
        if (agent != null && !agent.isBlank()) {
            sb.append(" agent=").append(agent);
        }
        if (profile != null && !profile.isBlank()) {
            sb.append(" profile=").append(profile);
        }
        return sb.toString();
    }
}
