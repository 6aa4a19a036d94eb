/*
 * Common type for feed card content, which requires only a long id.
 */
package im.xingzhe.model.json.discovery;

public interface FeedItemContent {
    long getId();
}
