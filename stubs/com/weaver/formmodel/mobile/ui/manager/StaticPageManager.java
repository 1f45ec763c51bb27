package com.weaver.formmodel.mobile.ui.manager;

/**
 * Stand-in for the host's mobile-mode page renderer.
 */
public class StaticPageManager {

    public void generatePageWithApp(int appId) {
        throw new UnsupportedOperationException("area F");
    }
}
