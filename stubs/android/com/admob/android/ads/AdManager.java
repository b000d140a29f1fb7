// Stand-in for the ad SDK's AdManager: only keeps the publisher id.
package com.admob.android.ads;

/**
 * Ad settings.
 */
public final class AdManager {
    /**
     * Publisher id last set
     */
    private static String publisherId;

    private AdManager() {
    }

    /**
     * Set the publisher id
     *
     * @param id Publisher id
     */
    public static void setPublisherId(String id) {
        // Only stored; never read in this stub.
        publisherId = id;
    }
}
