/*
 * Empty marker interface: implementing it adds no methods, only a type tag.
 */
package im.xingzhe.mvp.view.compare;

public interface BaseMarkerView {
}
