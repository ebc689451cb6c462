/*
 * Holds one server-defined notification, read from and stored as JSON, with its schedule day and
 * time, type, action, images, shown flag and a list of translated texts. Title and subtitle are
 * resolved lazily. The first getTitle or getSubtitle call with no title picks the translation for
 * the device language, or else the first one, and caches both texts.
 */
package com.privolor.keyboard.theme.supercolor.newnotifications;

import android.util.Log;

import com.privolor.keyboard.theme.utils.StringUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CustomNotification implements Serializable {

    public static final String TYPE_KB_THEME = "kb_theme"; //refers to keyboard theme
    public static final String TYPE_SCREEN_APP = "app_screen"; //refers to app screens in this app
    public static final String TYPE_APP = "other_app"; //refers to other apps on the phone
    public static final String ACTION_MORE_THEMES = "more_themes";
    private static final String TAG = "CustomNotification";

    /**
     * Shared instance that isEmpty compares against through equals.
     */
    public static final CustomNotification EMPTY = new CustomNotification();
    /**
     * Allowed values; the display code skips a notification whose type is not listed, or whose
     * action is not listed when its type is app_screen.
     */
    public static final List<String> TYPES = Arrays.asList(TYPE_KB_THEME, TYPE_SCREEN_APP, TYPE_APP);
    public static final List<String> ACTIONS = Arrays.asList(ACTION_MORE_THEMES);

    public String notif_id;
    public String day;
    public String time;
    public String cover;
    public String type;
    public String action;
    public String icon;
    public String preview;
    /**
     * Set once the notification has been due and cleared when a new iteration starts, so each
     * entry shows at most once per pass.
     */
    public boolean shown;
    public List<TextContent> text_content;
    private String title;
    private String subtitle;

    public CustomNotification() {
        preview = "zerogravityanimatedkeyboard_preview_img_474_large.jpg";
        shown = false;
        text_content = null;
    }

    public boolean isEmpty() {
        return EMPTY.equals(this);
    }

    private Map<String, Object> additionalProperties = new HashMap<>();

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public String getTitle(){
        // resolve the title from the translations when it is not set yet
        if(StringUtils.isEmpty(title)) {
            findContentForDefaultLocale();
        }
        return title;
    }

    public String getSubtitle(){
        // Called only to make sure both texts are resolved; if title was already set, subtitle is
        // returned as stored.
        getTitle();
        return subtitle;
    }

    private void findContentForDefaultLocale() {
        if (text_content == null || text_content.size() <= 0) {
            Log.w(TAG, "findContentForDefaultLocale - Empty translations, default to empty title, subtitle.");
            title = "";
            subtitle = "";
            return;
        }

        // Matches on the bare language code, for example "de" for any German region, never on the
        // country.
        String defaultLocale = Locale.getDefault().getLanguage();
        for(TextContent content : text_content) {
            if(defaultLocale.equals(content.getLanguage())) {
                title = content.getTitle();
                subtitle = content.getSubtitle();
                return;
            }
        }

        Log.w(TAG, "findContentForDefaultLocale - No translation found for language "
                + defaultLocale + ". Using first translation as default.");
        // Falls back to the first translation when none matches the device language, so a
        // non-empty list always fills both texts.
        TextContent content = text_content.get(0);
        title = content.getTitle();
        subtitle = content.getSubtitle();
    }
}
