/*
 * Produces the identifier this device reports. It uses a stored ID from AppPreferences if one is
 * set. Otherwise it uses the phone IMEI when READ_PHONE_STATE is granted and the IMEI is all
 * digits. Failing that, it builds a number starting with 90 from hashes of Build fields, the Wi-Fi
 * MAC address and the Android ID, with the last two parts zero-padded to fixed widths.
 * applyDeviceId stores a new ID and keeps the previous non-empty one. It then clears the policy
 * and terms links and calls the application, database and tracking resets.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.tracking.TrackingController;

import java.util.Locale;

public class DeviceIdHelper {

	public static String getDeviceId(Context context) {

		String ret = new AppPreferences(context).getDeviceId();

		if (ret == null || ret.isEmpty()) {
			// use phone imei as device ID
			ret = getPhoneImei(context);
		}

		return ret;
	}


	/**
	 * Accepts 7 to 17 digits with no leading zero, so 1234567 passes and 0123456 fails.
	 */
	public static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("[1-9]\\d{6,15}");
	}

	private static String getPhoneImei(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int permission = ContextColors.checkPermission(context, Manifest.permission.READ_PHONE_STATE);

		String imei = null;
		if (permission == PackageManager.PERMISSION_GRANTED) {
			imei = tm.getDeviceId();
		}
		// A missing, empty or non-numeric IMEI falls back to the hardware-derived ID.
		if (imei == null || imei.equals("") || !imei.matches("[0-9]+")) {
			return getFallbackId(context);
		}

		switch (imei) {
			// emulator ID
			case "000000000000000":
				return "1234";

			default:
				return imei;
		}
	}

	private static String getFallbackId(Context context) {

		final String permanentBrand = Build.BRAND + Build.MANUFACTURER;
		final String permanentDevice = Build.DEVICE;
		final String permanentHost = Build.HOST;
		final String permanentModel = Build.MODEL;
		final String permanentProduct = Build.PRODUCT;
		final String permanentTags = Build.TAGS;
		final String permanentType = Build.TYPE;
		final String permanentUser = Build.USER;

		// Each Build hash contributes exactly one digit, 0..9.
		int brand = hashMod10(permanentBrand);
		int device = hashMod10(permanentDevice);
		int host = hashMod10(permanentHost);
		int model = hashMod10(permanentModel);
		int product = hashMod10(permanentProduct);
		int tags = hashMod10(permanentTags);
		int type = hashMod10(permanentType);
		int user = hashMod10(permanentUser);

		// wifi MAC address
		String macAddress = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			if (wInfo != null) {
				macAddress = wInfo.getMacAddress();
				if (macAddress == null) {
					macAddress = "";
				}
			}
		}
		// two numbers from mac address
		int macAddr = hashToRange(macAddress, 100);

		// Android ID
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without an Android ID a fixed placeholder is hashed, so the ID keeps its length.
		if (androidId == null) {
			androidId = "0000000000000000";
		}
		// three numbers from Android ID
		int androidIdHash = hashToRange(androidId, 1000);

		// Finally construct phone ID that starts with '90' and has 15 digits
		return "90" +
				brand + device + host + model + product + tags + type + user +
				String.format(Locale.US, "%02d", macAddr) + String.format(Locale.US, "%03d", androidIdHash);
	}

	private static int hashMod10(String str) {
		return hashToRange(str, 10);
	}

	// sums the base-"range" digits of the string's hash code, modulo "range"
	private static int hashToRange(String str, int range) {
		// With range 10 and a hash of 1234, the loop adds 4, 3, 2 and 1 modulo 10 and gives 0.
		// Results lie in 0..range-1.
		long int_val = Math.abs(str.hashCode());
		int ret = 0;
		while (int_val != 0) {
			ret = (int) ((ret + int_val % range) % range);
			int_val /= range;
		}
		return ret;
	}


	/**
	 * Does nothing for null input or an unchanged ID. The new ID is stored before the resets that
	 * follow it run.
	 */
	public static void applyDeviceId(String deviceId, Context context) {
		if (deviceId == null || context == null) {
			return;
		}

		AppPreferences preferences = new AppPreferences(context);

		String oldDeviceId = preferences.getDeviceId();
		if (deviceId.equals(oldDeviceId)) {
			return;
		}

		boolean hadOldDeviceId = (oldDeviceId != null && !oldDeviceId.isEmpty());

		preferences.setDeviceId(deviceId);

		// remember the previous device id
		if (hadOldDeviceId) {
			preferences.setOldDeviceId(oldDeviceId);
		}

		preferences.setPrivacyPolicyLink("");
		preferences.setTermsOfUse("");

		TrackerApplication.getInstance().resetState();
		TrackerDatabase.getInstance(context).deleteOldMessages(0);
		Analytics.logEvent("fullTaskSync");

		TrackingController.resumeIfEnabled(context);
	}
}
