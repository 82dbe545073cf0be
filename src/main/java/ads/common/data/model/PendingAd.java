package ads.common.data.model;

/**
 * What App.adRequestHolder holds.
 */
public class PendingAd {
}
