package com.netease.ngpush;

public final class R {
	public static final class attr {
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080142;
		public static final int AppTheme = 0x7f080143;
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f020008;
	}

	public static final class string {
		public static final int app_name = 0x7f070009;
	}
}
