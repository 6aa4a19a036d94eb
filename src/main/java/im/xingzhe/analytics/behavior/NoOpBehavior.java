/*
 * Implements Behavior with no effect. Every setter and action method ignores its input and returns
 * this same object, so chained calls keep working. getProperties gives an empty map and send does
 * nothing. ModuleTracker hands out one shared instance while no user is logged in. The class holds
 * no fields, so sharing that instance carries nothing from one event to the next.
 */
package im.xingzhe.analytics.behavior;

import java.util.Collections;
import java.util.Map;

/**
 * Description:
 * 。。。什么都不干的Behavior
 */
public class NoOpBehavior implements Behavior {
    @Override
    public Behavior type(String type) {
        return this;
    }

    @Override
    public Behavior datetime(long timeInMills) {
        return this;
    }

    @Override
    public Behavior amount(double amount) {
        return this;
    }

    @Override
    public Behavior count(double count) {
        return this;
    }

    @Override
    public Behavior position(String position) {
        return this;
    }

    @Override
    public Behavior posType(String posType) {
        return this;
    }

    @Override
    public Behavior view() {
        return this;
    }

    @Override
    public Behavior click() {
        return this;
    }

    @Override
    public Behavior collect() {
        return this;
    }

    @Override
    public Behavior uncollect() {
        return this;
    }

    @Override
    public Behavior searchClick() {
        return this;
    }

    @Override
    public Behavior comment() {
        return this;
    }

    @Override
    public Behavior share() {
        return this;
    }

    @Override
    public Behavior like() {
        return this;
    }

    @Override
    public Behavior dislike() {
        return this;
    }

    @Override
    public Behavior grade() {
        return this;
    }

    @Override
    public Behavior consume() {
        return this;
    }

    @Override
    public Behavior use() {
        return this;
    }

    @Override
    public Behavior create() {
        return this;
    }

    @Override
    public Behavior content(String content) {
        return this;
    }

    @Override
    public Behavior mediaType(String mediaType) {
        return this;
    }

    @Override
    public Behavior itemId(String itemId) {
        return this;
    }

    @Override
    public Behavior traceId(String traceId) {
        return this;
    }

    @Override
    public Behavior userId(String userId) {
        return this;
    }

    @Override
    public Map<String, String> getProperties() {
        // Collections.emptyMap is immutable, so a caller that tries to add to the returned map
        // gets an UnsupportedOperationException.
        return Collections.emptyMap();
    }

    /**
     * Empty by design: nothing reaches a BehaviorSender or AnalyticsHelper.
     */
    @Override
    public void send() {

    }

    @Override
    public Behavior download() {
        return this;
    }

    @Override
    public Behavior join() {
        return this;
    }

    /**
     * The pair is ignored, so Behavior's default label and withLabel, which go through put, also
     * have no effect here.
     */
    @Override
    public Behavior put(String key, String value) {
        return this;
    }
}
