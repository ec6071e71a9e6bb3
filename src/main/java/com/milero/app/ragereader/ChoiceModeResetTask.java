/*
 * Sets the controller's list back to no-choice mode; it is posted to a handler after the action
 * mode ends.
 */
package com.milero.app.ragereader;

import android.widget.AbsListView;

class ChoiceModeResetTask implements Runnable {

    final MultiSelectController controller;

    ChoiceModeResetTask(MultiSelectController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }
}
