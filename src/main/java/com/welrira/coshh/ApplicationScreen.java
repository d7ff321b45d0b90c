/*
 * Bundles a screen's component object with its title, help URL and the actions to enable while
 * that screen is shown. The constructor stores each argument as given, and the getters hand back
 * those same references.
 */
package com.welrira.coshh;

import javax.swing.AbstractAction;

class ApplicationScreen {
    Object screenObject;
    String screenTitle;
    String helpURL;
    AbstractAction[] enabledActions;

    public ApplicationScreen(Object screenobject, String screentitle, String helpurl, AbstractAction[] enabledactions) {
        screenObject = screenobject;
        screenTitle = screentitle;
        helpURL = helpurl;
        enabledActions = enabledactions;
    }

    public Object getScreenObject() {
        return screenObject;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public AbstractAction[] getEnabledActions() {
        return enabledActions;
    }
}
