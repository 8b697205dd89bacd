package lib.update.core;

/**
 * Settings shared by every update check. appName names the folder, in the app's cache, that
 * downloaded builds are saved in.
 */
public class UpdateConfig {
	public static String appName;
}
