/*
 * Stand-in for the maker's SDK class AdsPolicy, which can't be had: the player's consent to
 * personalized ads, held for the running app.
 */
package unnamed;

public class AdsPolicy {
    private static boolean sPolicyAccepted;

    public static void setPersonalizedAds(boolean personalized) {
        sPolicyAccepted = personalized;
    }

    public static boolean isPolicyAccepted() {
        return sPolicyAccepted;
    }
}
