// Stand-in for the velmenix video player SDK's IMA ad manager, which no registry serves: an ad service, so it keeps the slots and parameters it is given and requests no ads.
package com.velmenix.android.imasdk;

import android.view.ViewGroup;

import com.velmenix.android.VelmenixPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VelmenixIMAManager {
    private final VelmenixPlayer mPlayer;
    private final List<ViewGroup> mCompanionSlots = new ArrayList<>();
    private HashMap<String, String> mAdTagParameters;

    public VelmenixIMAManager(VelmenixPlayer player) {
        mPlayer = player;
    }

    public void addCompanionSlot(ViewGroup slot, int width, int height) {
        if (slot != null) {
            mCompanionSlots.add(slot);
        }
    }

    public void setAdTagParameters(HashMap<String, String> adTagParameters) {
        mAdTagParameters = adTagParameters;
    }
}
