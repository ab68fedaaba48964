/*
 * Declares callbacks for a menu item click, a main menu click and a profile update.
 */
package com.norralix.eventsbox.interfaces;

import com.norralix.eventsbox.model.DynamicMenu;

public interface MenuHomeClicked {
    void clickMenuItem(DynamicMenu button);

    void clickMenuMain();

    void profileUpated();
}
