package de.mirovia.promptphase.core.settings;

/**
 * Immutable value object holding the AI Hub connection settings that need to be
 * propagated into {@code .claude/settings.json}.
 *
 * @param baseUrl   Value for {@code ANTHROPIC_BASE_URL}, or {@code null} if not configured.
 * @param authToken Value for {@code ANTHROPIC_AUTH_TOKEN}, or {@code null} if not configured.
 */
public record AiHubConfig(String baseUrl, String authToken) {

    /**
     * Returns {@code true} when both {@code baseUrl} and {@code authToken} are present
     * (non-null and non-blank), i.e. the AI Hub is fully configured.
     */
    public boolean isConfigured() {
        // Blank counts as missing. A URL without a token, or a token without a URL, is
        // unconfigured, and applyAiHubConfig then writes nothing.
        return baseUrl != null && !baseUrl.isBlank() && authToken != null && !authToken.isBlank();
    }
}
