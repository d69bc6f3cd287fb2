package abs.pa.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Identifies the device by a UUID made from its Android ID (random where the device has none).
 */
public class DeviceUuidFactory {

	private final Context context;

	public DeviceUuidFactory(Context context) {
		this.context = context;
	}

	public UUID getDeviceUuid() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// nameUUIDFromBytes gives the same UUID for the same Android ID. The random fallback
		// differs on every call, so it does not identify the device across calls.
		return androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
	}
}
