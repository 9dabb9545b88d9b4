/*
 * Stand-in for Google Cloud Translation (a machine translation service that can't be had here).
 * No translation model is at hand, so the text comes back marked with its target language.
 */
package com.google.cloud.translate;

public interface Translate {

    Translation translate(String text, TranslateOption... options);

    class TranslateOption {
        final String name;
        final String value;

        private TranslateOption(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public static TranslateOption sourceLanguage(String language) {
            return new TranslateOption("source", language);
        }

        public static TranslateOption targetLanguage(String language) {
            return new TranslateOption("target", language);
        }
    }
}
