/*
 * Overlay web view that intercepts navigation to "magnezio:" URLs and turns them into tweet-stream
 * settings. shouldOverrideUrl strips the scheme, finds the first entry of allCommands that
 * prefixes the rest, takes the text after "=" as the value, and dispatches on that entry's index
 * to TweetStreamController.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.view.View;

import com.melneza.ui.OverlayWebView;

class CommandWebView extends OverlayWebView {
    public CommandWebView(Activity aActivity, View aHostView, int allocatedPercentOfScreen) {
        super(aActivity, aHostView, allocatedPercentOfScreen);
    }

    /**
     * The array index is the switch case in shouldOverrideUrl, so reordering entries changes which
     * action a command runs.
     */
    static String[] allCommands = new String[] {
        "set_tweetsPerMinute",
        "set_tweetsSNRatio",
        "set_acceptRetweets",
        "addTo_blacklist",
        "addTo_whitelist",
        "addTo_blacktags",
        "clear_blacklist",
        "clear_whitelist",
        "clear_blacktags"
    };

    static private float floatOrDefault(String value) {
        final float defaultValue = -1.0f;
        try {
            Float.parseFloat(value);
        }
        catch (Exception ignored) {
            return defaultValue;
        }
        return defaultValue;
    }

    @Override
    protected final boolean shouldOverrideUrl(String url) {
        boolean handled = false;

        // Only this prefix is intercepted; any other URL makes the method return false.
        boolean hasCommand = url.startsWith("magnezio:");

        if (hasCommand) {
            if (url.startsWith("magnezio:")) {
                String magnezioCommand = url.substring("magnezio:".length());

                for(int i = 0; i < allCommands.length; i++) {
                    String command = allCommands[i];

                    String valuestr = null;
                    // Prefix match: "magnezio:addTo_blacklist=foo" matches index 3 with value
                    // "foo", while "magnezio:clear_whitelist" matches index 7 with value "". Text
                    // after the name that does not start with "=" also gives "".
                    if (magnezioCommand.startsWith(command)) {
                        String valueassign = magnezioCommand.substring(command.length());

                        valuestr = valueassign.startsWith("=") ? valueassign.substring(1) : "";
                    }

                    if (valuestr != null) {
                        if (i >= 0 && i < allCommands.length) {
                            switch(i) {
                                case 0: {
                                    float value = floatOrDefault(valuestr);
                                }
                                break;
                                case 1: {
                                    float value = floatOrDefault(valuestr);
                                }
                                break;
                                case 2: {
                                    // Only "true" in any letter case enables retweets; any other
                                    // value, including "", disables them.
                                    boolean value = valuestr.equalsIgnoreCase("true");
                                    TweetStreamController.setAllowRetweets(value);
                                }
                                break;
                                case 3: {
                                    TweetStreamController.addToBlacklist(activity, valuestr);
                                }
                                break;
                                case 4: {
                                    TweetStreamController.addToWhitelist(activity, valuestr);
                                }
                                break;
                                case 5: {
                                    TweetStreamController.addToBlacklistTags(activity, valuestr);
                                }
                                break;
                                case 6: {
                                    TweetStreamController.clearBlacklist(activity);
                                }
                                break;
                                case 7: {
                                    TweetStreamController.clearWhitelist(activity);
                                }
                                break;
                                case 8: {
                                    TweetStreamController.clearBlacklistTags(activity);
                                }
                                break;
                            }
                        }
                        // Stops at the first matching command, so at most one action runs per URL.
                        break;
                    }
                }
            }

            // A "magnezio:" URL counts as handled even when no command matches.
            handled = true;
        }

        return handled;
    }
}
