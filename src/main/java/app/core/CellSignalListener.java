package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.elralix.android.tracker.network.packets.out.StatusPacket;

import java.lang.reflect.Method;

/**
 * Cancelable listener for cell signal level changes.
 */

public class CellSignalListener extends PhoneStateListener {
	/**
	 * Connection that receives a StatusPacket whenever a level is stored.
	 */
	private final TrackerConnection tracker;
	private final TelephonyManager telephony;
	/**
	 * Stays -1 until the first reading; a reading of -1 from every source also stores -1.
	 */
	private byte level = -1;

	/**
	 * @param tracker Connection that will be notified of signal changes.
	 */
	public CellSignalListener(TrackerConnection tracker) {
		this.tracker = tracker;
		telephony = ((TelephonyManager) tracker.getService().getSystemService(Context.TELEPHONY_SERVICE));
	}

	/**
	 * @return Last signal level reported or <code>-1</code> if none was reported yet.
	 */
	public byte getLevel() {
		return level;
	}

	/**
	 * Updates current signal level, passes updated status to the connection and stops listening.
	 *
	 * @param level Current signal level, <code>99</code> meaning unknown.
	 */
	public void updateGsmLevel(int level) {
		Logger.debug("GSM LEVEL:" + level);
		// 99 is stored as 0, so getLevel() never returns 99. Other values are cast to byte
		// unchanged.
		this.level = level == 99 ? (byte) 0 : (byte) level;
		// The level is stored even when disconnected; only the status send is skipped.
		sendStatus();
		// One reading per start(): the listener unregisters itself, so start() must be called
		// again for the next update.
		stopListening();
	}

	/**
	 * Sends the last stored level, when connected; also answers the server's status request.
	 */
	public void sendStatus() {
		if (tracker.isConnected()) {
			tracker.sendAsync(new StatusPacket(tracker.getService(), this));
		}
	}

	@Override
	@TargetApi(7)
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		int strength = signalStrength.getGsmSignalStrength();
		// Sources are tried in order GSM, CDMA, EVDO, then LTE. Each fallback runs only while the
		// value is still -1 or 99.
		if (strength == -1 || strength == 99) //no data
			strength = cdmaLevel(signalStrength);

		if (strength == -1 || strength == 99)
			strength = evdoLevel(signalStrength);

		if (strength == -1 || strength == 99) {
			// Any reflection failure is swallowed, so the earlier -1 or 99 is passed on unchanged.
			try {
				int lteLevel = Integer.MAX_VALUE;
				// The LTE getters are looked up by name, and the first of the three found wins.
				// getMethods() has no defined order, so which getter is used is not fixed.
				for (Method mtd : SignalStrength.class.getMethods()) {
					if (mtd.getName().equals("getLteRssi")) {
						lteLevel = (Integer) mtd.invoke(signalStrength);
						Logger.debug("getLteRssi=" + lteLevel);
						break;
					} else if (mtd.getName().equals("getLteSignalStrength")) {
						lteLevel = (Integer) mtd.invoke(signalStrength);
						Logger.debug("getLteSignalStrength=" + lteLevel);
						break;
					} else if (mtd.getName().equals("getLteRsrp")) {
						lteLevel = (Integer) mtd.invoke(signalStrength);
						Logger.debug("getLteRsrp=" + lteLevel);
						break;
					}
				}
				// MAX_VALUE means no getter was found. Example: -100 maps to 20 and -125 maps to
				// 5.
				if (lteLevel < Integer.MAX_VALUE) {
					// dBm values are negative. A value of 0 or more is getLteSignalStrength on the
					// 0..31 level scale (99 unknown) of older platforms, and is used as it is.
					if (lteLevel >= 0)
						strength = lteLevel;
					else if (lteLevel >= -93)
						strength = 31;
					else if (lteLevel >= -110)
						strength = 20;
					else if (lteLevel >= -120)
						strength = 10;
					else
						strength = 5;
				}
			} catch (Exception e) {
			}
		}

		updateGsmLevel(strength);
	}

	/**
	 * Each metric maps to a 4..31 bucket, or 99 below its lowest threshold or when unavailable
	 * (-1 or Integer.MAX_VALUE). The smaller value is returned, so 99 wins only if both miss.
	 * Example: dbm -80 gives 20 and ecio -120 gives 8, so 8 is returned.
	 */
	public int cdmaLevel(SignalStrength signalStrength) {
		int dbm = signalStrength.getCdmaDbm();
		int ecio = signalStrength.getCdmaEcio();
		int levelDbm;
		int levelEcio;
		if (dbm == -1 || dbm == Integer.MAX_VALUE) levelDbm = 99;
		else if (dbm >= -75) levelDbm = 31;
		else if (dbm >= -82) levelDbm = 20;
		else if (dbm >= -90) levelDbm = 12;
		else if (dbm >= -95) levelDbm = 8;
		else if (dbm >= -100) levelDbm = 4;
		else levelDbm = 99;
		if (ecio == -1 || ecio == Integer.MAX_VALUE) levelEcio = 99;
		else if (ecio >= -90) levelEcio = 31;
		else if (ecio >= -100) levelEcio = 20;
		else if (ecio >= -115) levelEcio = 12;
		else if (ecio >= -130) levelEcio = 8;
		else if (ecio >= -150) levelEcio = 4;
		else levelEcio = 99;
		return levelDbm < levelEcio ? levelDbm : levelEcio;
	}

	/**
	 * Same scheme as cdmaLevel. Example: dbm -70 gives 20 and snr 4 gives 8, so 8 is returned.
	 */
	public int evdoLevel(SignalStrength signalStrength) {
		int evdoDbm = signalStrength.getEvdoDbm();
		int evdoSnr = signalStrength.getEvdoSnr();
		int levelEvdoDbm;
		int levelEvdoSnr;
		if (evdoDbm == -1 || evdoDbm == Integer.MAX_VALUE) levelEvdoDbm = 99;
		else if (evdoDbm >= -65) levelEvdoDbm = 31;
		else if (evdoDbm >= -75) levelEvdoDbm = 20;
		else if (evdoDbm >= -85) levelEvdoDbm = 12;
		else if (evdoDbm >= -95) levelEvdoDbm = 8;
		else if (evdoDbm >= -105) levelEvdoDbm = 4;
		else levelEvdoDbm = 99;
		if (evdoSnr == -1 || evdoSnr == Integer.MAX_VALUE) levelEvdoSnr = 99;
		else if (evdoSnr >= 7) levelEvdoSnr = 31;
		else if (evdoSnr >= 6) levelEvdoSnr = 20;
		else if (evdoSnr >= 5) levelEvdoSnr = 12;
		else if (evdoSnr >= 3) levelEvdoSnr = 8;
		else if (evdoSnr >= 1) levelEvdoSnr = 4;
		else levelEvdoSnr = 99;
		return levelEvdoDbm < levelEvdoSnr ? levelEvdoDbm : levelEvdoSnr;
	}

	public void stop() {
		stopListening();
	}

	private void stopListening() {
		// A mask of 0 unregisters all events. A null telephony makes start and stop no-ops.
		if (telephony != null) telephony.listen(this, LISTEN_NONE);
	}

	public void start() {
		startListening();
	}

	public void startListening() {
		if (telephony != null) telephony.listen(this, LISTEN_SIGNAL_STRENGTHS);
	}

	public boolean isRoaming() {
		return telephony != null && telephony.isNetworkRoaming();
	}

	public String getOperatorName() {
		// Returns an empty string, never null, when the telephony service is unavailable.
		if(telephony == null)
			return "";
		return telephony.getNetworkOperatorName();
	}

}
