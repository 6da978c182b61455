/*
 * Four callbacks, each handed the DashboardItem that one listing action works on.
 */
package com.dranevia.divyadesam.interfaces;

import com.dranevia.divyadesam.model.DashboardItem;

public interface DashBoardInterface {

    void ListAlwarIndex(DashboardItem item);
    void ListPrabandhamIndex(DashboardItem item);
    void ListTempleByNadu(DashboardItem item);
    void ListTempleByCity(DashboardItem item);
}
