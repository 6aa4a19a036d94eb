// Stand-in for the support RenderScript library (android.support.v8.renderscript): the element of an
// allocation, here always four bytes per pixel.
package android.support.v8.renderscript;

public class Element {
    static final Element U8_4 = new Element();
}
