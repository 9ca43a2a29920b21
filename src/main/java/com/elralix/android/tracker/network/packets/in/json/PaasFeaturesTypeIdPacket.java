/*
 * Incoming packet that carries a single premium GIS flag; executing it only writes the packet's
 * text form to the debug log and changes no stored state.
 */
package com.elralix.android.tracker.network.packets.in.json;

import app.core.Logger;
import app.core.TrackerConnection;

import com.elralix.android.tracker.network.packets.IncomingPacket;

public class PaasFeaturesTypeIdPacket implements IncomingPacket {

    public boolean premiumGis;

    @Override
    public void execute(TrackerConnection connection) {

        Logger.debug("" + this);
    }

    @Override
    public String toString() {

        return "PaasFeaturesTypeIdPacket{" +
            "premiumGis=" + premiumGis + "}";
    }

}
