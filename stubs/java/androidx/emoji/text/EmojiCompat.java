/*
 * Stand-in for androidx.emoji:emoji's androidx.emoji.text.EmojiCompat, which is not served. It has
 * only the members the app calls and hands them on to androidx.emoji2.text.EmojiCompat.
 */
package androidx.emoji.text;

public class EmojiCompat {

    private EmojiCompat() {
    }

    /**
     * Initializes androidx.emoji2's EmojiCompat with the wrapped configuration.
     */
    public static void init(Config config) {
        androidx.emoji2.text.EmojiCompat.init(config.mConfig);
    }

    /**
     * Wraps an androidx.emoji2 configuration.
     */
    public abstract static class Config {
        final androidx.emoji2.text.EmojiCompat.Config mConfig;

        protected Config(androidx.emoji2.text.EmojiCompat.Config config) {
            mConfig = config;
        }

        public Config setReplaceAll(boolean replaceAll) {
            mConfig.setReplaceAll(replaceAll);
            return this;
        }

        public Config registerInitCallback(final InitCallback initCallback) {
            mConfig.registerInitCallback(new androidx.emoji2.text.EmojiCompat.InitCallback() {
                @Override
                public void onInitialized() {
                    initCallback.onInitialized();
                }

                @Override
                public void onFailed(Throwable throwable) {
                    initCallback.onFailed(throwable);
                }
            });
            return this;
        }
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }
}
