package im.xingzhe.databinding.sync;

import android.view.View;

/**
 * 绑定View
 *
 */
public interface ViewBinder {

    /**
     * 绑定View
     *
     * @param view
     */
    void bindView(View view);

    /**
     * 取消绑定View
     *
     * @param view
     */
    void unbindView(View view);

    /**
     * 实现者绑定相关方法到已绑定的view
     */
    void bind();

    /**
     * 实现者取消绑定相关方法到已绑定的view
     */
    void unbind();
}
