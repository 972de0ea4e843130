/*
 * Gives a device UUID that is computed once and then read back from the default preferences under
 * "device_id".
 */
package com.quaviza.util;

import android.content.Context;
import android.provider.Settings;

import com.quaviza.cache.SharedUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识
 * 
 */
public class DeviceUuidFactory {

	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	/**
	 * The UUID is made on the first run and kept in preferences, so it stays the same afterwards.
	 */
	public DeviceUuidFactory(Context context) {
		String id = (String) SharedUtils.getData(context, PREFS_DEVICE_ID, "");
		if (id.isEmpty()) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Without an ANDROID_ID a random UUID is used.
			if (androidId != null && !androidId.isEmpty()) {
				// The UUID is name-based, so the same ANDROID_ID yields the same UUID even after
				// the stored value is lost.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
			} else {
				uuid = UUID.randomUUID();
			}
			SharedUtils.saveData(context, PREFS_DEVICE_ID, uuid.toString());
		} else {
			// The stored text came from uuid.toString() above, so it parses back to the same UUID.
			uuid = UUID.fromString(id);
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
