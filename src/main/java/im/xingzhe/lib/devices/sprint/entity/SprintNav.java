package im.xingzhe.lib.devices.sprint.entity;

/**
 * A route that can be sent to a Sprint device for navigation.
 */
public interface SprintNav {

    Long getNavId();

    Long getNavServerId();
}
