/*
 * Callback that receives the entered input text.
 */
package im.xingzhe.mvp.presetner.compare;

public interface TextInputListener {

    void onInput(String inputText);

}
