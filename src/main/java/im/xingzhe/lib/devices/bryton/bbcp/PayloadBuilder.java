/*
 * Collects flag-plus-values fields into a sorted map and encodes them with BbcpPacket.encodeMap.
 * Each add call checks the value count, then writes key "0" as "1" or "0" from shouldExist and
 * keys "1".."n" as the values.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import java.util.TreeMap;

public class PayloadBuilder {

	private TreeMap<String, String> entries = new TreeMap<String, String>();

	public boolean addTripleFields(boolean shouldExist, String[] values) {
		if (values.length != 3) {
			return false;
		}

		addFields(shouldExist, values, "");

		return true;
	}

	public boolean addPairFields(boolean shouldExist, String[] values) {
		if (values.length != 2) {
			return false;
		}

		addFields(shouldExist, values, "");

		return true;
	}

	public boolean addTripleFieldsRaw(boolean shouldExist, String[] values) {
		if (values.length != 3) {
			return false;
		}

		addFields(shouldExist, values, "");

		return true;
	}

	byte[] toBytes() throws BbcpValidationException {
		return BbcpPacket.encodeMap(entries);
	}

	/**
	 * The prefix is always empty, so a later call overwrites the same keys; a pair added after a
	 * triple leaves the triple's key "3" in place.
	 */
	private void addFields(boolean shouldExist, String[] values, String keyPrefix) {
		if (shouldExist) {
			entries.put(keyPrefix + "0", "1");
		} else {
			entries.put(keyPrefix + "0", "0");
		}

		for (int index = 0; index < values.length; index++) {
			entries.put(keyPrefix + String.valueOf(index + 1), values[index]);
		}
	}
}
