/*
 * Sets up a ContentLoader for one of several server calls and then turns the JSON reply into a
 * typed result. Each constructor stores a kind code and fills the inherited key, password and
 * loaded, cached, keyed, encrypted and zipped fields. Most constructors also fill cipherParams
 * with a block of device details plus fields for that call. Later, parse switches on the same kind
 * to choose which response class reads the JSON, so a constructor and a parse case must agree on
 * the number. Any failure while parsing is printed, and the result is null.
 */
package app.api;

import app.common.FileUtils;

import app.contents.AgreementResponse;
import app.contents.AgreementTextResponse;
import app.contents.Category;
import app.contents.ContentAction;
import app.contents.ContentInfo;
import app.contents.ContentListResponse;
import app.contents.ContentLoader;
import app.contents.LoginResponse;
import app.contents.MediaCodesResponse;
import app.contents.NewsFeed;
import app.contents.StatusOnlyResponse;
import app.contents.StatusResponse;
import app.contents.StatusResponse2;
import app.contents.UserProfileResponse;

import app.settings.AppSettings;

import app.util.CommonUtils;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class ApiRequest extends ContentLoader {
   /**
    * Fixed at construction, this value steers both the request setup and the parse branch. The
    * dedicated constructors set 0, 2 or 5, and the switching constructors store whatever the
    * caller passes.
    */
   public final int kind;

   /**
    * The reply is parsed as AgreementTextResponse (kind 2). cipherParams carries the common device
    * block: package name, app version, the CommonUtils unique key, model, time zone display name,
    * locale, OS release and device type "3". It also holds two entries written by
    * FileUtils.addStamp, one before the time zone and one at the end.
    */
   public ApiRequest(Context context, String url, String target, String key) {
      super(context, url, target);
      this.kind = 2;
      this.key = key;
      this.secret = "00000000";
      this.password = "sample_papers_android/";
      this.loaded = false;
      this.cached = true;
      this.keyed = true;
      this.encrypted = true;
      this.cipherParams = new HashMap();
      this.cipherParams.put("pkg", context.getPackageName());
      this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
      this.cipherParams.put("buildno", "0");
      this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
      this.cipherParams.put("devmodel", Build.MODEL);
      FileUtils.addStamp(this.cipherParams, "devtime");
      this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
      this.cipherParams.put("locale", Locale.getDefault().toString());
      this.cipherParams.put("osver", Build.VERSION.RELEASE);
      this.cipherParams.put("devtype", "3");
      FileUtils.addStamp(this.cipherParams, "reqtoken");
   }

   /**
    * The reply is parsed as StatusResponse2 (kind 5). The caller's password replaces the fixed
    * one, and five content fields are appended after the common device block.
    */
   public ApiRequest(Context context, String url, String target, String key, String password, String downloadTiming, String mediaCode, String contentDate, String contentVersion, String contentId) {
      super(context, url, target);
      this.kind = 5;
      this.key = key;
      this.secret = "00000000";
      this.password = password;
      this.loaded = false;
      this.cached = true;
      this.keyed = true;
      this.encrypted = true;
      this.cipherParams = new HashMap();
      this.cipherParams.put("pkg", context.getPackageName());
      this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
      this.cipherParams.put("buildno", "0");
      this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
      this.cipherParams.put("devmodel", Build.MODEL);
      FileUtils.addStamp(this.cipherParams, "devtime");
      this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
      this.cipherParams.put("locale", Locale.getDefault().toString());
      this.cipherParams.put("osver", Build.VERSION.RELEASE);
      this.cipherParams.put("devtype", "3");
      FileUtils.addStamp(this.cipherParams, "reqtoken");
      // HashMap accepts null values, so a null argument is stored under its key rather than
      // rejected here.
      this.cipherParams.put("dltiming", downloadTiming);
      this.cipherParams.put("mediacd", mediaCode);
      this.cipherParams.put("contentdate", contentDate);
      this.cipherParams.put("contentver", contentVersion);
      this.cipherParams.put("contentid", contentId);
   }

   /**
    * The reply is parsed as AreaMapResponse (kind 0). This request uses its own short key names
    * instead of the common device block. Its key and password are empty, cached is false, and
    * keyed is never assigned, so it keeps whatever ContentLoader starts it with.
    */
   public ApiRequest(Context context, String url, String target, String contentId, String mediaCode, String date, String packageName, int age, int sex, int address, int job, long time) {
      super(context, url, target);
      this.kind = 0;
      this.key = "";
      this.secret = "00000000";
      this.password = "";
      this.loaded = false;
      this.cached = false;
      this.encrypted = true;
      this.cipherParams = new HashMap();
      // The device type depends on the caller-supplied packageName, not on context. A name
      // containing the quoted marker gets "12", and any other name gets "3".
      if (packageName.contains("_amazon")) {
         this.cipherParams.put("dty", "12");
      } else {
         this.cipherParams.put("dty", "3");
      }

      this.cipherParams.put("package", packageName);
      this.cipherParams.put("app_version", CommonUtils.getAppVersionName(context));
      this.cipherParams.put("com", Build.MODEL);
      this.cipherParams.put("md", mediaCode);
      this.cipherParams.put("cid", contentId);
      this.cipherParams.put("dt", date);
      // The integer demographics are sent as decimal strings, for example age 30 becomes "30".
      // zipcode is always "0".
      this.cipherParams.put("age", String.valueOf(age));
      this.cipherParams.put("sex", String.valueOf(sex));
      this.cipherParams.put("adr", String.valueOf(address));
      this.cipherParams.put("job", String.valueOf(job));
      this.cipherParams.put("zipcode", "0");
      this.cipherParams.put("uid", CommonUtils.getUniqueKey(context));
   }

   /**
    * The kind decides how param is used: as a log value, the loader password, or the agreed
    * version.
    */
   public ApiRequest(Context context, String url, String target, String key, String param, int kind) {
      super(context, url, target);
      this.kind = kind;
      switch (kind) {
         // param is sent as sendlog, and parse reads the reply as AgreementResponse.
         case 10:
            this.key = key;
            this.secret = "00000000";
            this.password = "sample_papers_android/";
            this.loaded = false;
            this.cached = true;
            this.keyed = true;
            this.encrypted = true;
            this.cipherParams = new HashMap();
            this.cipherParams.put("pkg", context.getPackageName());
            this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
            this.cipherParams.put("buildno", "0");
            this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
            this.cipherParams.put("devmodel", Build.MODEL);
            FileUtils.addStamp(this.cipherParams, "devtime");
            this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
            this.cipherParams.put("locale", Locale.getDefault().toString());
            this.cipherParams.put("osver", Build.VERSION.RELEASE);
            this.cipherParams.put("devtype", "3");
            FileUtils.addStamp(this.cipherParams, "reqtoken");
            this.cipherParams.put("sendlog", param);
            break;
         // This is a plain download: loaded is true, encrypted is false, param becomes the
         // password, and no cipherParams map is built. parse reads the reply as NewsFeed.
         case 7:
            this.key = key;
            this.secret = "00000000";
            this.password = param;
            this.loaded = true;
            // Only the last dot-separated piece of the url is tested. For example, ".../feed.jzd"
            // gives "jzd", which turns on cached and zipped, while ".../feed.json" gives "json",
            // which turns both off. The match is case-sensitive, so "JZD" fails.
            if (url.split("\\.")[url.split("\\.").length - 1].equals("jzd")) {
               this.cached = true;
               this.zipped = true;
            } else {
               this.cached = false;
               this.zipped = false;
            }

            this.encrypted = false;
            break;
         // The setup is the same as case 7, but parse reads the reply as ContentInfo.
         case 4:
            this.key = key;
            this.secret = "00000000";
            this.password = param;
            this.loaded = true;
            if (url.split("\\.")[url.split("\\.").length - 1].equals("jzd")) {
               this.cached = true;
               this.zipped = true;
            } else {
               this.cached = false;
               this.zipped = false;
            }

            this.encrypted = false;
            break;
         // param becomes the password, and the common block is built without the devtype entry.
         // parse has no case 12, so the reply falls to the AppSettings default.
         case 12:
            this.key = key;
            this.secret = "00000000";
            this.password = param;
            this.loaded = false;
            this.cached = true;
            this.keyed = true;
            this.encrypted = true;
            this.cipherParams = new HashMap();
            this.cipherParams.put("pkg", context.getPackageName());
            this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
            this.cipherParams.put("buildno", "0");
            this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
            this.cipherParams.put("devmodel", Build.MODEL);
            FileUtils.addStamp(this.cipherParams, "devtime");
            this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
            this.cipherParams.put("locale", Locale.getDefault().toString());
            this.cipherParams.put("osver", Build.VERSION.RELEASE);
            FileUtils.addStamp(this.cipherParams, "reqtoken");
            break;
         // param is sent as agreedver. What parse builds depends on the number the caller passed;
         // for example, 3 gives ContentListResponse and 1 gives StatusOnlyResponse.
         default:
            this.key = key;
            this.secret = "00000000";
            this.password = "sample_papers_android/";
            this.loaded = false;
            this.cached = true;
            this.keyed = true;
            this.encrypted = true;
            this.cipherParams = new HashMap();
            this.cipherParams.put("pkg", context.getPackageName());
            this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
            this.cipherParams.put("buildno", "0");
            this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
            this.cipherParams.put("devmodel", Build.MODEL);
            FileUtils.addStamp(this.cipherParams, "devtime");
            this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
            this.cipherParams.put("locale", Locale.getDefault().toString());
            this.cipherParams.put("osver", Build.VERSION.RELEASE);
            this.cipherParams.put("devtype", "3");
            FileUtils.addStamp(this.cipherParams, "reqtoken");
            this.cipherParams.put("agreedver", param);
      }
   }

   /**
    * Account-linking requests carry userid, authtoken and thirduid after the common block. The
    * default label comes first but is still matched last, after 9 and 11 are tried.
    */
   public ApiRequest(Context context, String url, String target, String key, String userId, String authToken, String thirdUid, int kind) {
      super(context, url, target);
      this.kind = kind;
      switch (kind) {
         default:
            this.key = key;
            this.secret = "00000000";
            this.password = "sample_papers_android/";
            this.loaded = false;
            this.cached = true;
            this.keyed = true;
            this.encrypted = true;
            this.cipherParams = new HashMap();
            this.cipherParams.put("pkg", context.getPackageName());
            this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
            this.cipherParams.put("buildno", "0");
            this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
            this.cipherParams.put("devmodel", Build.MODEL);
            FileUtils.addStamp(this.cipherParams, "devtime");
            this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
            this.cipherParams.put("locale", Locale.getDefault().toString());
            this.cipherParams.put("osver", Build.VERSION.RELEASE);
            this.cipherParams.put("devtype", "3");
            FileUtils.addStamp(this.cipherParams, "reqtoken");
            this.cipherParams.put("userid", userId);
            this.cipherParams.put("authtoken", authToken);
            this.cipherParams.put("thirduid", thirdUid);
            break;
         // Identical to the default branch; parse reads the reply as StatusResponse.
         case 9:
            this.key = key;
            this.secret = "00000000";
            this.password = "sample_papers_android/";
            this.loaded = false;
            this.cached = true;
            this.keyed = true;
            this.encrypted = true;
            this.cipherParams = new HashMap();
            this.cipherParams.put("pkg", context.getPackageName());
            this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
            this.cipherParams.put("buildno", "0");
            this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
            this.cipherParams.put("devmodel", Build.MODEL);
            FileUtils.addStamp(this.cipherParams, "devtime");
            this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
            this.cipherParams.put("locale", Locale.getDefault().toString());
            this.cipherParams.put("osver", Build.VERSION.RELEASE);
            this.cipherParams.put("devtype", "3");
            FileUtils.addStamp(this.cipherParams, "reqtoken");
            this.cipherParams.put("userid", userId);
            this.cipherParams.put("authtoken", authToken);
            this.cipherParams.put("thirduid", thirdUid);
            break;
         // Adds apitype "20" on top of the default fields, and parse reads the reply as
         // MediaCodesResponse. As the last case, it needs no break.
         case 11:
            this.key = key;
            this.secret = "00000000";
            this.password = "sample_papers_android/";
            this.loaded = false;
            this.cached = true;
            this.keyed = true;
            this.encrypted = true;
            this.cipherParams = new HashMap();
            this.cipherParams.put("pkg", context.getPackageName());
            this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
            this.cipherParams.put("buildno", "0");
            this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
            this.cipherParams.put("devmodel", Build.MODEL);
            FileUtils.addStamp(this.cipherParams, "devtime");
            this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
            this.cipherParams.put("locale", Locale.getDefault().toString());
            this.cipherParams.put("osver", Build.VERSION.RELEASE);
            this.cipherParams.put("devtype", "3");
            FileUtils.addStamp(this.cipherParams, "reqtoken");
            this.cipherParams.put("userid", userId);
            this.cipherParams.put("authtoken", authToken);
            this.cipherParams.put("thirduid", thirdUid);
            this.cipherParams.put("apitype", "20");
      }
   }

   /**
    * For kind 8, name and value are an account and password. For any other kind, name is the
    * loader password and value is a media code.
    */
   public ApiRequest(Context context, String url, String target, String key, String name, String value, int kind) {
      super(context, url, target);
      this.kind = kind;
      switch (kind) {
         // The credentials travel inside cipherParams with authtype "20", and parse reads the
         // reply as LoginResponse.
         case 8:
            this.key = key;
            this.secret = "00000000";
            this.password = "sample_papers_android/";
            this.loaded = false;
            this.cached = true;
            this.keyed = true;
            this.encrypted = true;
            this.cipherParams = new HashMap();
            this.cipherParams.put("pkg", context.getPackageName());
            this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
            this.cipherParams.put("buildno", "0");
            this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
            this.cipherParams.put("devmodel", Build.MODEL);
            FileUtils.addStamp(this.cipherParams, "devtime");
            this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
            this.cipherParams.put("locale", Locale.getDefault().toString());
            this.cipherParams.put("osver", Build.VERSION.RELEASE);
            this.cipherParams.put("devtype", "3");
            FileUtils.addStamp(this.cipherParams, "reqtoken");
            this.cipherParams.put("account", name);
            this.cipherParams.put("password", value);
            this.cipherParams.put("authtype", "20");
            break;
         // Unlike case 8, name becomes the inherited password and value is sent as mediacd.
         default:
            this.key = key;
            this.secret = "00000000";
            this.password = name;
            this.loaded = false;
            this.cached = true;
            this.keyed = true;
            this.encrypted = true;
            this.cipherParams = new HashMap();
            this.cipherParams.put("pkg", context.getPackageName());
            this.cipherParams.put("appver", CommonUtils.getAppVersionName(context));
            this.cipherParams.put("buildno", "0");
            this.cipherParams.put("devid", CommonUtils.getUniqueKey(context));
            this.cipherParams.put("devmodel", Build.MODEL);
            FileUtils.addStamp(this.cipherParams, "devtime");
            this.cipherParams.put("timezone", TimeZone.getDefault().getDisplayName());
            this.cipherParams.put("locale", Locale.getDefault().toString());
            this.cipherParams.put("osver", Build.VERSION.RELEASE);
            this.cipherParams.put("devtype", "3");
            FileUtils.addStamp(this.cipherParams, "reqtoken");
            this.cipherParams.put("mediacd", value);
      }
   }

   /**
    * The search checks feed.pages in order and returns the first Category whose title equals the
    * given one. It returns null if no page matches or pages is empty. A page with a null title
    * throws NullPointerException before any later page is checked.
    */
   public static Category findItem(NewsFeed feed, String title) {
      for (int i = 0; i < feed.pages.size(); i++) {
         if (((Category)feed.pages.get(i)).title.equals(title)) {
            return (Category)feed.pages.get(i);
         }
      }

      return null;
   }

   /**
    * Builds the response class matched to this request's kind from the raw reply. Any exception,
    * including NumberFormatException thrown from inside a response constructor, is printed and
    * turned into null, so callers must null-check the result.
    */
   @Override
   public final ContentAction parse(String json) {
      switch (this.kind) {
         case 0:
            AreaMapResponse areaMap;
            try {
               areaMap = new AreaMapResponse(json);
            } catch (Exception e) {
               e.printStackTrace();
               areaMap = null;
            }

            return areaMap;
         case 1:
            StatusOnlyResponse statusOnly;
            try {
               statusOnly = new StatusOnlyResponse(json);
            } catch (Exception e) {
               e.printStackTrace();
               statusOnly = null;
            }

            return statusOnly;
         case 2:
            AgreementTextResponse agreementText;
            try {
               agreementText = new AgreementTextResponse(json);
            } catch (Exception e) {
               e.printStackTrace();
               agreementText = null;
            }

            return agreementText;
         case 3:
            ContentListResponse contentList;
            try {
               contentList = new ContentListResponse(json);
            } catch (Exception e) {
               e.printStackTrace();
               contentList = null;
            }

            return contentList;
         case 4:
            ContentInfo contentInfo;
            try {
               contentInfo = new ContentInfo(json);
            } catch (Exception e) {
               e.printStackTrace();
               contentInfo = null;
            }

            return contentInfo;
         case 5:
            StatusResponse2 status2;
            try {
               status2 = new StatusResponse2(json);
            } catch (Exception e) {
               e.printStackTrace();
               status2 = null;
            }

            return status2;
         case 6:
            UserProfileResponse userProfile;
            try {
               userProfile = new UserProfileResponse(json);
            } catch (Exception e) {
               e.printStackTrace();
               userProfile = null;
            }

            return userProfile;
         case 7:
            NewsFeed newsFeed;
            try {
               newsFeed = new NewsFeed(json);
            } catch (Exception e) {
               e.printStackTrace();
               newsFeed = null;
            }

            return newsFeed;
         case 8:
            LoginResponse login;
            try {
               login = new LoginResponse(json);
            } catch (Exception e) {
               e.printStackTrace();
               login = null;
            }

            return login;
         case 9:
            StatusResponse status;
            try {
               status = new StatusResponse(json);
            } catch (Exception e) {
               e.printStackTrace();
               status = null;
            }

            return status;
         case 10:
            AgreementResponse agreement;
            try {
               agreement = new AgreementResponse(json);
            } catch (Exception e) {
               e.printStackTrace();
               agreement = null;
            }

            return agreement;
         case 11:
            MediaCodesResponse mediaCodes;
            try {
               mediaCodes = new MediaCodesResponse(json);
            } catch (Exception e) {
               e.printStackTrace();
               mediaCodes = null;
            }

            return mediaCodes;
         // Any kind without its own case, such as 12, is read as AppSettings.
         default:
            AppSettings settings;
            try {
               settings = new AppSettings(json);
            } catch (Exception e) {
               e.printStackTrace();
               settings = null;
            }

            return settings;
      }
   }
}
