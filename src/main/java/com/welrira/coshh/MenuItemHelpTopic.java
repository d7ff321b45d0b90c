package com.welrira.coshh;

/**
 * The help page of one menu item, collected by Navigation while the menus are built and listed
 * as the contents of the Help window.
 */
class MenuItemHelpTopic {
    String helpURL;
    String menuItemPath;

    /**
     * The menu and item names are not kept; topics are listed by path only.
     */
    public MenuItemHelpTopic(String helpurl, String menuname, String menuitemname, String menuitempath) {
        helpURL = helpurl;
        menuItemPath = menuitempath;
    }

    public String getHelpURL() {
        return helpURL;
    }

    /**
     * The path such as "File|Database|Export database", which the Help contents show.
     */
    public String getMenuItemPath() {
        return menuItemPath;
    }
}
