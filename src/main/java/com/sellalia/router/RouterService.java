package com.sellalia.router;

/**
 * Screen settings the base activity asks the router for.
 */
public interface RouterService {

    /**
     * The class name of the one screen that runs full screen, without the styled status bar.
     */
    String getFullScreenClassName();
}
