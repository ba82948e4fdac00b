// Stand-in for the velmenix video player SDK, which no registry serves: layout controller with the SDK's own basic controls.
package com.velmenix.android.ui;

import com.velmenix.android.VelmenixPlayer;
import com.velmenix.android.VelmenixPlayerLayout;

public class VelmenixPlayerLayoutController extends AbstractVelmenixPlayerLayoutController {
    public VelmenixPlayerLayoutController(VelmenixPlayerLayout layout, VelmenixPlayer player) {
        super(layout, player, DefaultControlStyle.AUTO);
    }
}
