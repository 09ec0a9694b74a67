package com.ixmero.bimmerflasher;

public final class R {
	private R() {}
	public static final class array {
		private array() {}
		public static final int bundled_libs=0x7f010000;
		public static final int load_local_libs=0x7f010001;
		public static final int qt_libs=0x7f010002;
		public static final int qt_sources=0x7f010003;
	}
	public static final class drawable {
		private drawable() {}
		public static final int background_service=0x7f020000;
		public static final int icon=0x7f020001;
		public static final int logo=0x7f020002;
		public static final int logo_land=0x7f020003;
		public static final int logo_port=0x7f020004;
		public static final int splashscreen=0x7f020005;
		public static final int splashscreen_land=0x7f020006;
		public static final int splashscreen_port=0x7f020007;
	}
	public static final class integer {
		private integer() {}
		public static final int service_foreground_notification_id=0x7f030000;
	}
	public static final class layout {
		private layout() {}
		public static final int splash=0x7f040000;
	}
	public static final class string {
		private string() {}
		public static final int fatal_error_msg=0x7f050000;
		public static final int ministro_needed_msg=0x7f050001;
		public static final int ministro_not_found_msg=0x7f050002;
		public static final int service_notification_channel_id=0x7f050003;
		public static final int service_notification_channel_name=0x7f050004;
		public static final int service_notification_text=0x7f050005;
		public static final int service_notification_title=0x7f050006;
		public static final int unsupported_android_version=0x7f050007;
	}
	public static final class style {
		private style() {}
		public static final int splashScreenTheme=0x7f060000;
	}
	public static final class xml {
		private xml() {}
		public static final int device_filter=0x7f070000;
	}
}
