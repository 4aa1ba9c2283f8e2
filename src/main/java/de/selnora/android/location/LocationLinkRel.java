/*
 * Lists the kinds of link a location can have, each with a fixed numeric id, and maps an id or an
 * exact constant name back to a constant.
 */
package de.selnora.android.location;

public enum LocationLinkRel {
	print(0), imagegallery(1), download(2), video(3), audio(4), qrcode(5), booking(
			6), ticket(7), summer(8), winter(9), logo(10), socialmedia(11), rating(
			12), externimagegallery(13), esuchwas(14), other(15), audioguide(16), mobile(17), pages(18), homepage(19);

	int id;

	private LocationLinkRel(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public static LocationLinkRel getLocationLinkRel(int id) {
		for (LocationLinkRel r : LocationLinkRel.values()) {
			if (id == r.getId()) {
				return r;
			}
		}
		// Unknown ids such as 20 or -1, and unmatched names including null, fall back to other
		// instead of null.
		return LocationLinkRel.other;
	}

	public static LocationLinkRel getLocationLinkRel(String name) {
		for (LocationLinkRel r : LocationLinkRel.values()) {
			if (r.name().equals(name)) {
				return r;
			}
		}
		return LocationLinkRel.other;
	}
}
