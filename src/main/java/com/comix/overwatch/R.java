package com.comix.overwatch;

public final class R {
	private R() {}

	public static final class attr {
		private attr() {}
		public static final int hive_animDuration = 2130837778;
		public static final int hive_color = 2130837779;
		public static final int hive_cornerRadius = 2130837780;
		public static final int hive_image = 2130837781;
		public static final int hive_maxAlpha = 2130837782;
		public static final int hive_rainbow = 2130837783;
		public static final int hive_shrink = 2130837784;
	}

	public static final class string {
		private string() {}
		public static final int app_name = 2131558429;
	}

	public static final class styleable {
		private styleable() {}
		public static final int[] HiveProgressView = {
			2130837778, 2130837779, 2130837780, 2130837781,
			2130837782, 2130837783, 2130837784
		};
		public static final int HiveProgressView_hive_animDuration = 0;
		public static final int HiveProgressView_hive_color = 1;
		public static final int HiveProgressView_hive_cornerRadius = 2;
		public static final int HiveProgressView_hive_image = 3;
		public static final int HiveProgressView_hive_maxAlpha = 4;
		public static final int HiveProgressView_hive_rainbow = 5;
		public static final int HiveProgressView_hive_shrink = 6;
	}
}
