package com.dhcw.sdk.core;

import com.dhcw.sdk.play.controller.PlayController;

/**
 * Holds the PlayController that the opener of a countdown page hands in for that page to take.
 */
public class AdControllerManager {

    /**
     * There is one slot only: a later setController replaces the earlier controller, and after
     * clearController, getController returns null.
     */
    private static final AdControllerManager INSTANCE = new AdControllerManager();
    private PlayController controller;

    public static AdControllerManager getInstance() {
        return INSTANCE;
    }

    public void setController(PlayController controller) {
        this.controller = controller;
    }

    public PlayController getController() {
        return controller;
    }

    public void clearController() {
        controller = null;
    }
}
