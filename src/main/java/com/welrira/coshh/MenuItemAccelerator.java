package com.welrira.coshh;

import javax.swing.KeyStroke;

/**
 * One tblMenuShortcuts row: the accelerator a user has chosen for a menu item. The names are
 * matched against the menu being built, so null values read from the table are held as "".
 *
 * The accelerator is stored as one int: (modifiersEx << 16) | keyCode, where modifiersEx are
 * the InputEvent *_DOWN_MASK bits. MenuAccelerators writes the same code.
 */
class MenuItemAccelerator {
    String menuName;
    String menuItemName;
    int acceleratorKey;

    /**
     * The path is not kept; items are matched on the menu and item names.
     */
    public MenuItemAccelerator(String path, String menuname, String menuitemname, int acceleratorkey) {
        menuName = (menuname == null) ? "" : menuname;
        menuItemName = (menuitemname == null) ? "" : menuitemname;
        acceleratorKey = acceleratorkey;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    /**
     * A code of 0 (no key, or a null column read as 0) gives null, which leaves the menu item
     * without an accelerator.
     */
    public KeyStroke getKeyStroke() {
        if (acceleratorKey == 0)
            return null;
        // The low 16 bits are the key code and the rest the modifiers; >>> keeps a set top bit
        // from being sign-extended. 116 gives F5 with no modifiers.
        return KeyStroke.getKeyStroke(acceleratorKey & 0xFFFF, acceleratorKey >>> 16);
    }
}
