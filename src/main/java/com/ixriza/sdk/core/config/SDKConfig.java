/*
 * Holds the SDK's configuration as a tree of plain public-field objects: a root with one nested
 * object per integration (app info, login and sharing services, analytics reporters, ad networks,
 * host URLs, web page styling, declared dependencies), each field left at its Java default until
 * assigned. Two read-only lookups work over this tree: getOgsColor matches a URL against base URLs
 * from SdkHttpUrlManager to pick an H5Config entry and return its background color, and
 * hasIxrizaDependency scans the dependency list by substring. Both return an empty or false result
 * whenever the part of the tree they need is null.
 */
package com.ixriza.sdk.core.config;

import android.text.TextUtils;

import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.util.List;
import java.util.Map;

public class SDKConfig {

    /**
     * Orientation values are kept as strings rather than integers, so any comparison against them
     * needs equals, not reference equality.
     */
    public static final String SCREEN_ORIENTATION_LANDSCAPE = "landscape";
    public static final String SCREEN_ORIENTATION_PORTRAIT = "portrait";
    public static final String SCREEN_ORIENTATION_SENSOR = "sensor";
    public static final String SCREEN_ORIENTATION_UNSPECIFIED = "unspecified";

    /**
     * Publisher codes are numeric strings; "0" marks an unknown publisher and is the value
     * AppInfoConfig.publisher starts with.
     */
    public static class Publisher {
        public static final String UNKNOWN = "0";
        public static final String IXRIZA = "1";
        public static final String PERSONAL = "2";
        public static final String FLEXION = "3";
        public static final String GAMOTA = "4";
    }

    /**
     * Every section below is null unless assigned, so code reading through it must null-check
     * first, as the two lookup methods do for h5Config and dependencies.
     */
    public String appConfigName;
    public AppInfoConfig appInfo;
    public WechatConfig wechat;
    public FacebookConfig facebook;
    public GoogleConfig google;
    public QQConfig qq;
    public FirebaseConfig firebase;
    public UmengConfig umeng;
    public UcConfig ucConfig;
    public List<String> ucLoginType;
    public AgoraConfig agora;
    public TwitterConfig twitter;
    public AdjustConfig adjust;
    public ToutiaoConfig toutiao;
    public ToutiaoReportConfig toutiaoReport;
    public AdjustReportConfig adjustReport;
    public FacebookReportConfig facebookReport;
    public FirebaseReportConfig firebaseReport;
    public CtkReportConfig ctkReport;
    public AdvertConfig advert;
    public List<UrlHostConfig> urlHosts;
    public List<String> modules;
    public List<H5Config> h5Config;
    public CmpConfig usercentrics;
    public Dependencies dependencies;

    public static class AppInfoConfig {
        public String language;
        public String screenOrientation;
        public String appId;
        public String appKey;
        /**
         * Starts as Publisher.UNKNOWN rather than null, so a config that never sets a publisher
         * still yields the "0" code.
         */
        public String publisher = Publisher.UNKNOWN;
        public String channel;
    }

    public static class WechatConfig {
        public String appId;
    }

    public static class FacebookConfig {
        public String facebookAppId;
        public String facebookLoginProtocolScheme;
    }

    public static class GoogleConfig {
        public String googlePlayClientId;
        public String googleGamesServiceAppId;
        /**
         * A primitive, so it reads as false when never set.
         */
        public boolean checkGoogleAvailable;
    }

    public static class QQConfig {
        public String appId;
        public String appKey;
    }

    public static class FirebaseConfig {
        public String pushSenderId;
    }

    public static class UmengConfig {
        public String appkey;
    }

    public static class UcConfig {
        public boolean personalInfo;
    }

    public static class AgoraConfig {
        public String appId;
    }

    public static class TwitterConfig {
        public String consumerKey;
        public String consumerSecret;
    }

    public static class AdjustConfig {
        public String appToken;
        public long appSecretId;
        public long appSecretInfo1;
        public long appSecretInfo2;
        public long appSecretInfo3;
        public long appSecretInfo4;
        public boolean enableImei;
    }

    public static class ToutiaoConfig {
        public String appName;
        /**
         * Unlike the other appId fields this is an int, so an unset value reads as 0, not null.
         */
        public int appId;
        public String channel;
    }

    public static class AdvertConfig {
        public String vungleAppId;
        public String appLovinSdkKey;
    }

    /**
     * Groups one named host with its alternate URLs; each URL field is independent and may be
     * null.
     */
    public static class UrlHostConfig {
        public String name;
        public String url;
        public String betaUrl;
        public String debugUrl;
        public String retryUrl;
    }

    /**
     * Entries are matched on module by getOgsColor, which only ever looks up "community" and
     * "support"; bgColor is returned there as-is, with no format check.
     */
    public static class H5Config {
        public boolean inner;
        public String module;
        public String theme;
        public String bgColor;
    }

    public static class CmpConfig {
        public String settingsId;
        public String ruleSetId;
    }

    public static class Dependencies {
        public List<String> ixrizaSdk;
    }

    /**
     * Returns the background color configured for the H5 page a URL belongs to, or "" when the URL
     * is empty, h5Config is null, the URL contains neither known base, no entry has that module,
     * or the entry's bgColor is empty or null. It never returns null.
     */
    public String getOgsColor(String url) {
        if(TextUtils.isEmpty(url) || h5Config == null) return "";
        String module = "";
        // The community base is tested before the faq base, so a URL containing both resolves to
        // "community". Example: a URL containing the communityH5 base sets module to "community",
        // and an entry with module "community" and bgColor "#1A1A1A" then yields "#1A1A1A".
        if(url.contains(SdkHttpUrlManager.getBaseUrl("communityH5"))) {
            module = "community";
        } else if(url.contains(SdkHttpUrlManager.getBaseUrl("faqH5"))) {
            module = "support";
        }
        if(TextUtils.isEmpty(module)) return "";
        // Only the first entry whose module matches counts; later entries with the same module are
        // never reached.
        for(int i = 0; i < h5Config.size(); i++) {
            H5Config item = h5Config.get(i);
            if(module.equals(item.module)) {
                // Turns a null or empty bgColor into "" so callers always get a non-null string.
                return TextUtils.isEmpty(item.bgColor) ? "" : item.bgColor;
            }
        }
        return "";
    }

    /**
     * Reports whether any declared dependency string contains name as a substring, not as an exact
     * match: name "push" matches an entry "sdk-push". Returns false when dependencies or its list
     * is null or empty; name must be non-null, because String.contains throws on a null argument.
     */
    public boolean hasIxrizaDependency(String name) {
        // Reads the field once into a local so the null check and the loop below work on the same
        // object.
        Dependencies dependencies = this.dependencies;
        if(dependencies == null) return false;
        List<String> ixrizaSdk = dependencies.ixrizaSdk;
        if(ixrizaSdk == null) return false;
        for(String item : ixrizaSdk) {
            if(item.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static class CtkReportConfig {
        public String appId;
        public String appKey;
    }

    /**
     * Flags shared by every reporter's EventStatusConfig through inheritance; each one starts
     * false until set.
     */
    public static class EventStatusBasic {
        public boolean AddtoCart;
        public boolean SpendCredits;
        public boolean MaleFirstOnline;
        public boolean MaleDay2Active;
        public boolean MaleDay3Active;
        public boolean MaleDay7Active;
        public boolean FemaleFirstOnline;
        public boolean FemaleDay2Active;
        public boolean FemaleDay3Active;
        public boolean FemaleDay7Active;
    }

    public static class ToutiaoReportConfig {
        public EventStatusConfig eventStatus;
        /**
         * Same flag set as the other reporters' EventStatusConfig classes, except that this one
         * has no Custom flag.
         */
        public static class EventStatusConfig extends EventStatusBasic {
            public boolean Register;
            //激活事件状态
            public boolean Day2Active;
            public boolean Day3Active;
            public boolean Day7Active;
            public boolean LevelUp;
            public boolean JoinGroup;
            public boolean StartCheckOut;
            public boolean Pay;
            public boolean Share;
            public boolean FinishGuide;
            public boolean CancelPay;
            public boolean Pvp;
            public boolean GetGift;
            public boolean ConsumerGold;
            public boolean Alliance;
            public boolean EnterGiftBagStore;
            public boolean EnterGameStore;
            public boolean Online;
        }
    }

    public static class FacebookReportConfig {
        public EventStatusConfig eventStatus;
        /**
         * Each reporter declares its own nested EventStatusConfig, so these are distinct types and
         * cannot be assigned to one another even where their fields match.
         */
        public static class EventStatusConfig extends EventStatusBasic {
            public boolean Register;
            //激活事件状态
            public boolean Day2Active;
            public boolean Day3Active;
            public boolean Day7Active;
            public boolean LevelUp;
            public boolean JoinGroup;
            public boolean StartCheckOut;
            public boolean Pay;
            public boolean Share;
            public boolean FinishGuide;
            public boolean CancelPay;
            public boolean Pvp;
            public boolean GetGift;
            public boolean ConsumerGold;
            public boolean Alliance;
            public boolean EnterGiftBagStore;
            public boolean EnterGameStore;
            public boolean Online;
            public boolean Custom;
        }
    }

    public static class FirebaseReportConfig {
        public EventStatusConfig eventStatus;
        public static class EventStatusConfig extends EventStatusBasic {
            public boolean Register;
            //激活事件状态
            public boolean Day2Active;
            public boolean Day3Active;
            public boolean Day7Active;
            public boolean LevelUp;
            public boolean JoinGroup;
            public boolean StartCheckOut;
            public boolean Pay;
            public boolean Share;
            public boolean FinishGuide;
            public boolean CancelPay;
            public boolean Pvp;
            public boolean GetGift;
            public boolean ConsumerGold;
            public boolean Alliance;
            public boolean EnterGiftBagStore;
            public boolean EnterGameStore;
            public boolean Online;
            public boolean Custom;
        }
    }

    public static class AdjustReportConfig {
        public EventStatusConfig eventStatus;
        /**
         * Map.get on this gives null for an absent key, and the map itself stays null until
         * assigned.
         */
        public Map<String, String> eventToken;
        public static class EventStatusConfig extends EventStatusBasic {
            public boolean Register;
            //激活事件状态
            public boolean Day2Active;
            public boolean Day3Active;
            public boolean Day7Active;
            public boolean LevelUp;
            public boolean JoinGroup;
            public boolean StartCheckOut;
            public boolean Pay;
            public boolean Share;
            public boolean FinishGuide;
            public boolean CancelPay;
            public boolean Pvp;
            public boolean GetGift;
            public boolean ConsumerGold;
            public boolean Alliance;
            public boolean EnterGiftBagStore;
            public boolean EnterGameStore;
            public boolean Online;
            public boolean Custom;
        }

        /**
         * Holds one string per event, including fixed level steps from LevelUp3 to LevelUp55 and
         * gendered day-activity events, with Day4 variants that EventStatusBasic has no flag for;
         * every field is null until set.
         */
        public static class EventTokenConfig {
            public String LevelUp;
            public String LevelUp3;
            public String LevelUp5;
            public String LevelUp6;
            public String LevelUp10;
            public String LevelUp11;
            public String LevelUp13;
            public String LevelUp15;
            public String LevelUp16;
            public String LevelUp19;
            public String LevelUp20;
            public String LevelUp25;
            public String LevelUp30;
            public String LevelUp35;
            public String LevelUp40;
            public String LevelUp45;
            public String LevelUp50;
            public String LevelUp55;
            public String JoinGroup;
            public String StartCheckOut;
            public String Pay;
            public String Share;
            public String FinishGuide;
            public String CancelPay;
            public String Pvp;
            public String GetGift;
            public String ConsumerGold;
            public String Alliance;
            public String EnterGiftBagStore;
            public String EnterGameStore;
            public String Register;
            public String Online;
            public String Day2Active;
            public String Day3Active;
            public String Day7Active;
            public String MaleFirstOnline;
            public String FemaleFirstOnline;
            public String MaleDay2Active;
            public String FemaleDay2Active;
            public String MaleDay3Active;
            public String FemaleDay3Active;
            public String MaleDay4Active;
            public String FemaleDay4Active;
        }
    }
}
