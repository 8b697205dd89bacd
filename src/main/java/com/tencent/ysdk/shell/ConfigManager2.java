/*
 * Resolves SDK configuration values by key, layering cloud values held in three ConfigStore
 * instances (all, per platform, per openid) over the local ysdkconf.ini asset, with a separate V2
 * store for the active-duration report setting. The stores stay null until loadLocalProperties
 * opens the all and V2 stores and loadUserConfig opens the platform and openid stores for a user.
 * parseCloudConfig then fills the cloud stores from a server response and sets the parsed flag.
 * getString, getInt and getBoolean read through a per-key cache that the clear, reload and parse
 * calls empty, and getConfigV2String reads the V2 store through its own cache.
 */
package com.tencent.ysdk.shell;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Closer;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.Framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager2 {
    /**
     * Key/value pairs loaded from the ysdkconf.ini asset; while null, readLocalConfig returns null
     * for every key.
     */
    private Properties properties = null;
    /**
     * Results of getString by key, including a default chosen on a miss; an empty cached value
     * counts as a miss and is looked up again.
     */
    private HashMap valueCache = new HashMap();
    /**
     * Results of getConfigV2String by key, kept apart from valueCache so that clearing one source
     * does not hide values of the other.
     */
    private HashMap v2Cache = new HashMap();
    private static volatile ConfigManager2 instance;
    private ConfigStore allConfig;
    private ConfigStore platConfig;
    private ConfigStore openConfig;
    private ConfigStore configV2;
    /**
     * Set only once parseCloudConfig gets through without an exception.
     */
    private boolean parsed;

    public ConfigManager2() {
        this.allConfig = null;
        this.platConfig = null;
        this.openConfig = null;
        this.configV2 = null;
        this.parsed = false;
    }

    // Cloud values are looked up from the most specific store (openid) to the least (all).
    private String readCloudConfig(String key) {
        try {
            if(this.openConfig != null && this.openConfig.contains(key)) {
                return this.openConfig.getString(key, null);
            }

            if(this.platConfig != null && this.platConfig.contains(key)) {
                return this.platConfig.getString(key, null);
            }

            if(this.allConfig != null && this.allConfig.contains(key)) {
                return this.allConfig.getString(key, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("YSDK ConfigManager", "readCloudConfig failed");
        }

        return null;
    }

    /**
     * A non-empty value is returned trimmed, while an empty one is logged and returned unchanged,
     * so getString then falls through to its default.
     */
    private String readLocalConfig(String key) {
        if(this.properties == null) {
            return null;
        } else if(!this.properties.containsKey(key)) {
            return null;
        } else {
            String value = null;

            try {
                value = this.properties.getProperty(key, null);
                if(value != null && value.length() != 0) {
                    return value.trim();
                } else {
                    Logger.w("YSDK ConfigManager", "key value is empty: " + key);
                    return value;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("YSDK ConfigManager", "readLocalConfig failed");
                return value;
            }
        }
    }

    /**
     * Reads through getString with an empty default, so a missing key reaches ParseUtils.toInt as
     * an empty string and the fallback to defaultValue is left to that call.
     */
    protected int getInt(String key, int defaultValue) {
        String value = this.getString(key, "");
        return ParseUtils.toInt(value, defaultValue);
    }

    /**
     * Checks v2Cache, then the V2 store, and an empty result becomes defaultValue and is cached;
     * e.g. a missing key with default "60" caches "60", and later calls return it without touching
     * the store.
     */
    protected String getConfigV2String(String key, String defaultValue) {
        String value = this.v2Cache.containsKey(key)?(String)this.v2Cache.get(key):null;
        if(!TextUtils.isEmpty(value)) {
            return value;
        } else {
            value = this.configV2.getString(key, defaultValue);
            if(value == null || value.isEmpty()) {
                value = defaultValue;
            }

            this.v2Cache.put(key, value);
            return value;
        }
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance is
     * set, and the second null check inside the lock keeps two racing threads from each creating
     * one.
     */
    public static ConfigManager2 getInstance() {
        if(instance == null) {
            synchronized(ConfigManager2.class) {
                if(instance == null) {
                    instance = new ConfigManager2();
                }
            }
        }

        return instance;
    }

    // type: 1 = all, 2 = plat, 3 = openid
    private void writeCloudConfig(int type, String value) {
        try {
            ConfigStore sp = null;
            if(TextUtils.isEmpty(value)) {
                Logger.d("writeCloudConfig, value is null:" + type);
                return;
            }

            switch(type) {
                case 1:
                    sp = this.allConfig;
                    break;
                case 2:
                    sp = this.platConfig;
                    break;
                case 3:
                    sp = this.openConfig;
            }

            if(sp == null) {
                Logger.d("writeCloudConfig, sp is null:" + type);
                return;
            }

            JSONArray array = new JSONArray(value);
            Map map = new HashMap();

            for(int i = 0; i < array.length(); ++i) {
                JSONObject obj = array.getJSONObject(i);
                Iterator it = obj.keys();

                while(it.hasNext()) {
                    String key = (String)it.next();
                    map.put(key, obj.getString(key));
                }
            }

            sp.putAll(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties both caches and all four stores, with the V2 store reopened through resetConfigV2
     * first; properties and the parsed flag are left as they are.
     */
    public void clearAll() {
        this.resetConfigV2();
        try {
            this.valueCache.clear();
            if(this.allConfig != null) {
                this.allConfig.clear();
            }

            if(this.platConfig != null) {
                this.platConfig.clear();
            }

            if(this.openConfig != null) {
                this.openConfig.clear();
            }
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "ERROR-YSDK config file");
        }

    }

    /**
     * Opens the V2 store by name before clearing it, so configV2 is assigned even if
     * loadLocalProperties never ran.
     */
    public void resetConfigV2() {
        try {
            this.configV2 = ConfigStoreFactory.getStore("YSDK_CONFIG_V2");
            this.v2Cache.clear();
            if(this.configV2 != null) {
                this.configV2.clear();
            }
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "ERROR-YSDK configV2 file");
        }

    }

    public boolean isCloudConfigParsed() {
        return this.parsed;
    }

    /**
     * Resolution order is a non-empty cached value, then the cloud stores, then local properties,
     * then defaultValue, and the result is cached whatever its source. Example: a key absent
     * everywhere with default "1" caches "1", and a later call with default "2" still returns "1"
     * until a clear or a cloud parse empties the cache.
     */
    protected String getString(String key, String defaultValue) {
        String value = this.valueCache.containsKey(key)?(String)this.valueCache.get(key):null;
        if(!TextUtils.isEmpty(value)) {
            return value;
        } else {
            value = this.readCloudConfig(key);
            if(TextUtils.isEmpty(value)) {
                value = this.readLocalConfig(key);
            }

            if(value == null || value.length() == 0) {
                value = defaultValue;
            }

            this.valueCache.put(key, value);
            return value;
        }
    }

    /**
     * Accepts only "true" or "false" in any letter case; anything else, such as "1" or "yes",
     * gives defaultValue.
     */
    protected boolean getBoolean(String key, boolean defaultValue) {
        String value = this.getString(key, "");
        if(!TextUtils.isEmpty(value)) {
            if("true".equalsIgnoreCase(value)) {
                return true;
            }

            if("false".equalsIgnoreCase(value)) {
                return false;
            }
        }

        return defaultValue;
    }

    /**
     * Called from parseCloudConfig in debug mode; dumps the three cloud stores from most general
     * to most specific, then every local property.
     */
    protected void printAllConfig() {
        Logger.d("YSDK ConfigManager", " ===================print config start ===================");
        this.printConfigMap(this.allConfig, "allCloudKeys is null");
        this.printConfigMap(this.platConfig, "allCloudPlatKeys is null");
        this.printConfigMap(this.openConfig, "allCloudUserKeys is null");
        Enumeration en = this.properties.keys();

        while(en.hasMoreElements()) {
            Object key = en.nextElement();
            Logger.d("YSDK ConfigManager", "Key = " + key + ", Value = " + this.properties.get(key));
        }

        Logger.d("YSDK ConfigManager", " ===================print config end ===================");
    }

    /**
     * msg is logged only when the store's map is null or empty, and a null store logs nothing.
     */
    private void printConfigMap(ConfigStore sp, String msg) {
        if(sp == null) {
            return;
        }

        Map allCloudKeyMap = sp.getAll();
        if(allCloudKeyMap != null && !allCloudKeyMap.isEmpty()) {
            Iterator itor = allCloudKeyMap.entrySet().iterator();

            while(itor.hasNext()) {
                Map.Entry entry = (Map.Entry)itor.next();
                Logger.d("YSDK ConfigManager", "Key = " + (String)entry.getKey() + ", Value = " + entry.getValue().toString());
            }

            Logger.d("YSDK ConfigManager", " ==========================================================");
        } else {
            Logger.w(msg);
        }

    }

    /**
     * Store names embed platId and openId, e.g. platId 2 opens "YSDK_CONFIG_PLAT_2", so each
     * platform and user gets separate stores. All three cloud stores and valueCache are then
     * cleared, so lookups fall back to local properties until parseCloudConfig writes the stores
     * again.
     */
    public void loadUserConfig(int platId, String openId) {
        try {
            this.platConfig = ConfigStoreFactory.getStore("YSDK_CONFIG_PLAT_" + platId);
            this.openConfig = ConfigStoreFactory.getStore("YSDK_CONFIG_OPEN_" + openId);
            this.valueCache.clear();
            if(this.allConfig != null) {
                this.allConfig.clear();
            }

            if(this.platConfig != null) {
                this.platConfig.clear();
            }

            if(this.openConfig != null) {
                this.openConfig.clear();
            }
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "ERROR-YSDK config file");
        }

    }

    /**
     * Returns false when there is no Application or the asset cannot be read. The stores are
     * assigned before the asset is opened, so they are set even when reading fails, and the stream
     * is closed in finally on both paths.
     */
    public boolean loadLocalProperties() {
        Application application = Framework.getInstance().getApplication();
        if(application == null) {
            Logger.e("YSDK ConfigManager", "context is null");
            return false;
        } else {
            InputStream is = null;

            try {
                this.allConfig = ConfigStoreFactory.getStore("YSDK_CONFIG");
                this.configV2 = ConfigStoreFactory.getStore("YSDK_CONFIG_V2");
                this.properties = new Properties();
                is = AssetUtils.open(application, "ysdkconf.ini");
                this.properties.load(is);
            } catch (IOException e) {
                Logger.e("YSDK_DOCTOR", "ERROR-YSDK config file");
                return false;
            } finally {
                Closer.closeStream(is);
            }

            return true;
        }
    }

    /**
     * The optional "all", "plat" and "openid" members are each handed as a string to
     * writeCloudConfig, which parses them as arrays; a missing member leaves that store as it was.
     */
    public void parseCloudConfig(String response) {
        try {
            ConfigJson json = new ConfigJson(response);
            if(json.has("all")) {
                this.writeCloudConfig(1, json.getString("all"));
            }

            if(json.has("plat")) {
                this.writeCloudConfig(2, json.getString("plat"));
            }

            if(json.has("openid")) {
                this.writeCloudConfig(3, json.getString("openid"));
            }

            // Values cached before the cloud response would otherwise hide the new cloud values.
            this.valueCache.clear();

            if(Framework.getInstance().isDebugMode()) {
                this.printAllConfig();
            }

            // Reached even when a section failed to parse, since writeCloudConfig catches its own
            // exceptions; only an exception from ConfigJson, a member read or the debug dump
            // leaves the flag false.
            this.parsed = true;
        } catch (Exception e) {
            Logger.e("parseCloudConf exception");
            e.printStackTrace();
        }

    }

    /**
     * Only game_active_duration_report_conf is read, and without it the V2 store and its cache are
     * left unchanged.
     */
    public void parseActiveDurationConf(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if(json.has("game_active_duration_report_conf")) {
                this.saveV2String(json, "game_active_duration_report_conf");
                // A value cached before this response would otherwise hide the new one.
                this.v2Cache.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * optString stores the value as text, so a nested object is kept as its JSON string for
     * getConfigV2String to return.
     */
    private void saveV2String(JSONObject json, String key) {
        try {
            String value = json.optString(key, "");
            this.configV2.put(key, (Object)value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
