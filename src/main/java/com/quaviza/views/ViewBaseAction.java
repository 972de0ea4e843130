package com.quaviza.views;

/**
 * @Description view基础动作接口
 * @ClassName ViewBaseAction
 */
public interface ViewBaseAction {
    /**
     * MultipleListView and SingleListView implement both methods as no-ops.
     */
    void show();

    void hide();
}
