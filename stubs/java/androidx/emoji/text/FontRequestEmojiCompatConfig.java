/*
 * Stand-in for androidx.emoji:emoji's androidx.emoji.text.FontRequestEmojiCompatConfig, which is
 * not served. It wraps androidx.emoji2.text.FontRequestEmojiCompatConfig, which loads the emoji
 * font through the downloadable fonts provider named in the FontRequest.
 */
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        super(new androidx.emoji2.text.FontRequestEmojiCompatConfig(context, request));
    }
}
