package com.melneza.magnezio;

/**
 * Counts of the statuses the stream received, by how the filter judged them.
 */
final class TweetStats {
    /**
     * Plain counters that start at zero.
     */
    int received, blacklisted, myself, friends, followers, whitelisted, retweets, blacklistedTags;
}
