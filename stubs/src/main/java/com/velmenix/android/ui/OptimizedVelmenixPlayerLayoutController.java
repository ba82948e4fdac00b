// Stand-in for the velmenix video player SDK, which no registry serves: layout controller whose default controls follow the style asked for.
package com.velmenix.android.ui;

import com.velmenix.android.VelmenixPlayer;
import com.velmenix.android.VelmenixPlayerLayout;

public class OptimizedVelmenixPlayerLayoutController extends AbstractVelmenixPlayerLayoutController {
    public OptimizedVelmenixPlayerLayoutController(VelmenixPlayerLayout layout, VelmenixPlayer player, DefaultControlStyle style) {
        super(layout, player, style);
    }
}
