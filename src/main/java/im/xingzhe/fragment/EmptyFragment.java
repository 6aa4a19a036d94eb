/*
 * Plain BaseFragment subclass with no views or behavior of its own.
 */
package im.xingzhe.fragment;

/**
 * 空的Fragment
 */

public class EmptyFragment extends BaseFragment {

    public EmptyFragment(){

    }
}
