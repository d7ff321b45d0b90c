package com.welrira.coshh;

/**
 * One tblMenuAccess row: a menu item that users of the current user type may use. The names are
 * matched against the menu being built, so null values read from the table are held as "".
 */
class MenuItemAccess {
    String menuName;
    String menuItemName;

    /**
     * The path is not kept; only the names are matched.
     */
    public MenuItemAccess(String menuitempath, String menuname, String menuitemname) {
        menuName = (menuname == null) ? "" : menuname;
        menuItemName = (menuitemname == null) ? "" : menuitemname;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuItemName() {
        return menuItemName;
    }
}
