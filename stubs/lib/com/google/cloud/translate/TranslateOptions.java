/*
 * Stand-in for Google Cloud Translation (see Translate): builds the service from credentials,
 * which it requires, and answers with the text marked "[target] ".
 */
package com.google.cloud.translate;

import com.google.auth.Credentials;

public class TranslateOptions {
    private final Credentials credentials;

    private TranslateOptions(Credentials credentials) {
        this.credentials = credentials;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Translate getService() {
        if (credentials == null) {
            throw new IllegalStateException("No credentials");
        }
        // Unlike the real service, nothing is sent: the text returns prefixed "[target] ", using
        // "en" when no target option is given.
        return (text, options) -> {
            String target = "en";
            for (Translate.TranslateOption option : options) {
                if (option.name.equals("target")) {
                    target = option.value;
                }
            }
            return new Translation("[" + target + "] " + text);
        };
    }

    public static class Builder {
        private Credentials credentials;

        public Builder setCredentials(Credentials credentials) {
            this.credentials = credentials;
            return this;
        }

        public TranslateOptions build() {
            return new TranslateOptions(credentials);
        }
    }
}
