package com.weaver.formmodel.mobile.ui.manager;

/**
 * Stand-in for the host's mobile-mode page renderer: rendering an app's static pages is the
 * host's, so this renders nothing.
 */
public class StaticPageManager {

    public void generatePageWithApp(int appId) {
    }
}
