/*
 * Names three help videos and maps each to the resource key of its URL; getVideoInfo does the
 * reverse lookup.
 */
package com.cynevia.darioandroid.fragments.help.howto;

public enum HowToVideo {
	DARIO {
		@Override
		public String getUriKey() {
			return "SettingsAboutVideoURL";
		}
	},
	HOW_TO_MEASURE {
		@Override
		public String getUriKey() {
			return "DHTHowToMeasureVideoURL";
		}
	},
	LANCET {
		@Override
		public String getUriKey() {
			return "DHTHowToReplaceVideoURL";
		}
	};

	public abstract String getUriKey();

	/**
	 * Returns null for a null key or one matching no constant; for example "DARIO" finds nothing,
	 * while "SettingsAboutVideoURL" yields DARIO.
	 */
	public static HowToVideo getVideoInfo(String valueKey) {
		if (valueKey != null) {
			for (HowToVideo video : values()) {
				if (valueKey.equals(video.getUriKey())) {
					return video;
				}
			}
		}
		return null;
	}
}
