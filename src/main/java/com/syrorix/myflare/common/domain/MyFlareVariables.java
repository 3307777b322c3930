package com.syrorix.myflare.common.domain;

public class MyFlareVariables {		
	  /**
	   * Each trailing number pairs a flag with the URL constant that carries the same number. Slot
	   * 0 pairs with WEBSOCKET_PROD_URL.
	   */
	  public static final boolean USE_PROD_WEBSOCKET_SERVER = true; // 0 WEBSOCKET
	  public static final boolean USE_TEST_WEBSOCKET_SERVER = false; // 1 WEBSOCKET
	  public static final boolean USE_DEV_WEBSOCKET_SERVER = false; // 2 WEBSOCKET
	  public static final boolean USE_DEV_TOMCAT_WEBSOCKET_SERVER = false; // 3 WEBSOCKET
	  public static final boolean USE_DEV_TOMCAT_SERVER = false; // 4 SERVLET
	  public static final String WEBSOCKET_DEV_URL = "wss://192.168.1.78:8080/spsedictation/safecomm"; // 2 WEBSOCKET
		public static final String WEBSOCKET_TEST_URL = "wss://test.vendor.example:8082/spsedictation/safecomm"; // 1 WEBSOCKET
		public static final String WEBSOCKET_DEV_TOMCAT_URL = "wss://192.168.1.67:8080/spsedictation/safecomm"; // 3 WEBSOCKET
		public static final String WEBSOCKET_PROD_URL = "wss://barnyard.vendor.example:443/spsedictation/safecomm";
		public static final String TOMCAT_DEV_URL = "https://192.168.1.67:8888/spsedictation/MyFlareServlet"; // 4 SERVLET
		public static final String TOMCAT_PROD_URL = "https://cloud1.vendor.example/spsedictation/MyFlareServlet";

		
		/**
		 * Carries the same number as the production websocket flag, 0.
		 */
		public static final boolean CREATE_WEBSOCKET = true; // 0 WEBSOCKET

		
		public static final String NO_SIM_USE_PHONE_NUMBER = "";

		// Trial version stuff
		public static final boolean TRIAL_30_DAYS = true;
		public static final boolean DEMO_VERSION = false;
		public static final boolean ALLOW_UNLIMITED_TEST_RUNS = true;	

		// The relay and servlet the app talks to; the system properties myflare.relay.url and
		// myflare.servlet.url point them elsewhere (a run or test on this machine).
		public static String getRelayUrl() {
			return System.getProperty("myflare.relay.url", "wss://relay.videoconsole.example:443/spsedictation/safecomm");
		}

		public static String getServletUrl() {
			return System.getProperty("myflare.servlet.url", "https://cloud1.alerts.example/spsedictation/MyFlareServlet");
		}
	}
