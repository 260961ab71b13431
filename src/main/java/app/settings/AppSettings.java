/*
 * Turns a JSON settings response into public fields holding endpoint strings and lists of parsed
 * entries. The string constructor reads everything from the setting_info object in one fixed pass.
 * It throws JSONException when the response carries resultstatus or lacks a required key, and
 * fills defaults for optional keys. When setting_info has an extra object, a second instance is
 * built through the no-argument constructor; each of its fields takes the extra value if present
 * and otherwise this instance's value. Callers read the fields directly once construction returns.
 */
package app.settings;

import app.contents.ContentAction;
import app.clock.Clock;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and mutable with no accessors, so every value set during parsing can be
 * overwritten by any holder of a reference.
 */
public final class AppSettings extends ContentAction  {
    /**
     * Built only when setting_info contains extra, otherwise null. On that nested instance,
     * extraSettings, firebaseDefaultPushTopic and iapSubscriptionData are never assigned here, so
     * they stay null.
     */
    public AppSettings extraSettings;


    /**
     * Required in setting_info; in the extra instance it falls back to this value when extra omits
     * content_dl_url.
     */
    public String contentDlUrl;

    /**
     * Never null after the string constructor: it is empty when tv_list is absent or not an array,
     * and otherwise holds one Clock(22) per array element.
     */
    public ArrayList tvList;

    public String logUrl;

    /**
     * Unlike most optional URLs, this stays null rather than empty when download_scrap_url is
     * absent. heatmapLogUrl and uploadScrapUrl behave the same way.
     */
    public String downloadScrapUrl;

    /**
     * Empty string when search_db_url is absent, so callers can test length instead of null.
     */
    public String searchDbUrl;

    /**
     * TopicInfo entries whose topicId is the element's code. Each element must also carry text and
     * media, or construction fails.
     */
    public ArrayList firebaseDownTopic;

    /**
     * Empty string when viewable_medias_url is absent.
     */
    public String viewableMediasUrl;

    /**
     * Filled only from the main setting_info; the extra block never reads
     * firebase_default_push_topic.
     */
    public ArrayList firebaseDefaultPushTopic;

    public String authUrl;

    public String backnumberUrl;

    public String agreeTextUrl;

    public String subMediaUrl;

    public String uploadScrapUrl;

    public String logoutUrl;

    public String heatmapLogUrl;

    /**
     * One TopicEntry per sub_baitai_list element, keeping the element's area as name and its
     * contents strings as mediaCodes, in array order.
     */
    public ArrayList subBaitaiList;

    public String loginForgotUrl;

    public String startUrl;

    /**
     * Never null after the string constructor: any failure while reading iap_subscription_data
     * leaves it as an empty list instead of aborting construction.
     */
    public ArrayList iapSubscriptionData;

    /**
     * Empty string when user_agent_plus is absent.
     */
    public String userAgentPlus;

    public String scrapWebPageUrl;

    public String adUrl;

    public ArrayList firebasePushTopic;

    public String mediaUrl;

    public String getAttributeUrl;

    public ArrayList inquiryService;

    public String agreeUrl;

    /**
     * One Clock(22) per regional_list element; the element's code, name and url values are read
     * but not stored in the entry.
     */
    public ArrayList regionalList;

    /**
     * Parses the whole response in one pass. A malformed string, a resultstatus key, or a missing
     * required key or array field throws JSONException out of the constructor, so no partly built
     * object escapes to the caller. The only failure absorbed internally is in
     * iap_subscription_data parsing.
     */
    public AppSettings(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        // Created before any parsing so the sub_baitai_list loop below can append to it, and so
        // the field is an empty list when that key is absent.
        subBaitaiList = new ArrayList();

        // Only the presence of the key is tested, not its value. For example,
        // {"resultstatus":0,"setting_info":{...}} still throws. The empty message gives callers no
        // way to tell this case apart from a parse error.
        if (jsonObject.has("resultstatus")) {
            throw new JSONException("");
        }

        // getJSONObject throws when setting_info is absent or not an object. The unguarded reads
        // that follow make these keys required: start_url, agree_url, auth_url, get_attribute_url,
        // scrap_url, agree_text_url, viewable_url, content_dl_url, media_url, sub_media_url,
        // bookshelf_url, backnumber_url, ad_url, word_url, push_token_url, push_type_url,
        // logdata_comment_url, log_url, advertise_log_url and logout_url.
        JSONObject ja = jsonObject.getJSONObject("setting_info");
        startUrl = ja.getString("start_url");
        agreeUrl = ja.getString("agree_url");
        authUrl = ja.getString("auth_url");
        // Optional keys are read only inside a has check, so their absence never throws.
        if (ja.has("attribute_url")) {
                ja.getString("attribute_url");
        }
        getAttributeUrl = ja.getString("get_attribute_url");
        // The result is discarded, but getString throws on a missing key, so scrap_url is still
        // required. The same holds for the other unguarded reads whose values are not stored.
        ja.getString("scrap_url");
        agreeTextUrl = ja.getString("agree_text_url");
        ja.getString("viewable_url");
        // Optional URLs that callers use get an empty-string default here, keeping the field
        // non-null.
        if (ja.has("viewable_medias_url")) {
            viewableMediasUrl = ja.getString("viewable_medias_url");
        } else {
            viewableMediasUrl = "";
        }
        contentDlUrl = ja.getString("content_dl_url");
        mediaUrl = ja.getString("media_url");
        subMediaUrl = ja.getString("sub_media_url");
        ja.getString("bookshelf_url");
        backnumberUrl = ja.getString("backnumber_url");
        adUrl = ja.getString("ad_url");
        ja.getString("word_url");
        ja.getString("push_token_url");
        if (ja.has("search_db_url")) {
            searchDbUrl = ja.getString("search_db_url");
        } else {
            searchDbUrl = "";
        }
        if (ja.has("headline_link_url")) {
                ja.getString("headline_link_url");
        }
        ja.getString("push_type_url");
        ja.getString("logdata_comment_url");
        logUrl = ja.getString("log_url");
        ja.getString("advertise_log_url");
        logoutUrl = ja.getString("logout_url");
        if (ja.has("info_help_url")) {
                ja.getString("info_help_url");
        }
        if (ja.has("hospitality_url")) {
                ja.getString("hospitality_url");
        }
        if (ja.has("service_url")) {
                ja.getString("service_url");
        }
        if (ja.has("service_site_url")) {
                ja.getString("service_site_url");
        }
        if (ja.has("inquiry_nonmember_url")) {
                ja.getString("inquiry_nonmember_url");
        }
        if (ja.has("inquiry_member_url")) {
                ja.getString("inquiry_member_url");
        }
        // Empty default rather than null, so the value can be appended to another string without a
        // null check.
        if (ja.has("user_agent_plus")) {
            userAgentPlus = ja.getString("user_agent_plus");
        } else {
            userAgentPlus = "";
        }
        if (ja.has("scrap_web_page_url")) {
            scrapWebPageUrl = ja.getString("scrap_web_page_url");
        } else {
            scrapWebPageUrl = "";
        }
        if (ja.has("login_forgot_url")) {
            loginForgotUrl = ja.getString("login_forgot_url");
        } else {
            loginForgotUrl = "";
        }
        if (ja.has("login_regist_url")) {
                ja.getString("login_regist_url");
        }
        if (ja.has("login_forgot_account_url")) {
                ja.getString("login_forgot_account_url");
        }
        if (ja.has("login_detail_url")) {
                ja.getString("login_detail_url");
        }
        // No else branch: when heatmap_log_url is absent the field keeps its initial null. The two
        // scrap URLs below follow the same rule.
        if (ja.has("heatmap_log_url")) {
            heatmapLogUrl = ja.getString("heatmap_log_url");
        }
        if (ja.has("upload_scrap_url")) {
            uploadScrapUrl = ja.getString("upload_scrap_url");
        }
        if (ja.has("download_scrap_url")) {
            downloadScrapUrl = ja.getString("download_scrap_url");
        }
        // Guarded only by has, not by an array type check, so a non-array sub_baitai_list throws.
        // Each element needs area and contents. For example, [{"area":"A","contents":["m1","m2"]}]
        // yields one entry named A with mediaCodes [m1, m2].
        if (ja.has("sub_baitai_list")) {
            JSONArray jsonArray = ja.getJSONArray("sub_baitai_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = jsonArray.getJSONObject(i);
                TopicEntry topicEntry = new TopicEntry();
                topicEntry.name = job.getString("area");
                JSONArray jsonArray1 = job.getJSONArray("contents");
                // A fresh list per entry, so entries never share their media codes.
                topicEntry.mediaCodes = new ArrayList();

                for (int j = 0; j < jsonArray1.length(); j++) {
                    topicEntry.mediaCodes.add(jsonArray1.getString(j));
                }

                subBaitaiList.add(topicEntry);
            }
        }

        if (ja.has("ask_mail_addr")) {
                ja.getString("ask_mail_addr");
        }

        if (ja.has("ask_tel_num")) {
                ja.getString("ask_tel_num");
        }

        // Always created, so the field is non-null even when the key is missing.
        regionalList = new ArrayList();

        // The instanceof check lets a null, string or object value produce an empty list instead
        // of throwing. Inside the loop, each element still needs code and name.
        if (ja.has("regional_list") && ja.get("regional_list") instanceof JSONArray) {
            JSONArray jsonArray = ja.getJSONArray("regional_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = jsonArray.getJSONObject(i);
                // One entry is added per element whatever its contents, so the list length always
                // equals the array length.
                Clock childInfo = new Clock(22);
                job.getString("code");
                job.getString("name");
                if (job.has("url")) {
                            job.getString("url");
                }

                regionalList.add(childInfo);
            }
        }

        // Same pattern as regionalList: an empty list unless tv_list is an array whose elements
        // each carry code and name.
        tvList = new ArrayList();

        if (ja.has("tv_list") && ja.get("tv_list") instanceof JSONArray) {
            JSONArray jarry = ja.getJSONArray("tv_list");
            for (int i = 0; i < jarry.length(); i++) {
                JSONObject job = jarry.getJSONObject(i);
                Clock childInfo = new Clock(22);
                job.getString("code");
                job.getString("name");
                tvList.add(childInfo);
            }
        }

        if (ja.has("app_top_web_url")) {
                ja.getString("app_top_web_url");
        }
        if (ja.has("app_top_web2_url")) {
                ja.getString("app_top_web2_url");
        }
        if (ja.has("web_cookie_api_url")) {
                ja.getString("web_cookie_api_url");
        }
        if (ja.has("ex_url1")) {
                ja.getString("ex_url1");
        }
        if (ja.has("ex_url2")) {
                ja.getString("ex_url2");
        }
        if (ja.has("ex_url3")) {
                ja.getString("ex_url3");
        }
        if (ja.has("ex_url4")) {
                ja.getString("ex_url4");
        }
        if (ja.has("ex_url5")) {
                ja.getString("ex_url5");
        }
        if (ja.has("webpage_auth_key")) {
                ja.getString("webpage_auth_key");
        }
        if (ja.has("webpage_auth_pass")) {
                ja.getString("webpage_auth_pass");
        }
        if (ja.has("info_message_list_api_url")) {
                ja.getString("info_message_list_api_url");
        }
        if (ja.has("push_message_list_api_url")) {
                ja.getString("push_message_list_api_url");
        }
        if (ja.has("faq_url")) {
                ja.getString("faq_url");
        }
        if (ja.has("voice_url")) {
                ja.getString("voice_url");
        }
        if (ja.has("sankei_start_api_url")) {
                ja.getString("sankei_start_api_url");
        }
        if (ja.has("sankei_push_api_url")) {
                ja.getString("sankei_push_api_url");
        }
        if (ja.has("vast_log_epaper_url")) {
                ja.getString("vast_log_epaper_url");
        }
        if (ja.has("news_app_pkg")) {
                ja.getString("news_app_pkg");
        }

        // The read value is tested by Integer.valueOf. A non-numeric value such as "abc" or "" is
        // caught and ignored, so it cannot abort construction.
        if (ja.has("region_select_interval_sec")) {
            String s1 = ja.getString("region_select_interval_sec");
            try {
                Integer.valueOf(s1);
            } catch (Exception ex) {
            }
        }

        // Non-null after this point. Elements use Clock(21) instead of Clock(22), and each array
        // element must have code and name.
        inquiryService = new ArrayList();

        if (ja.has("inquiry_service") && ja.get("inquiry_service") instanceof JSONArray) {
            JSONArray jsonArray = ja.getJSONArray("inquiry_service");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = jsonArray.getJSONObject(i);
                Clock childInfo = new Clock(21);
                job.getString("code");
                job.getString("name");
                inquiryService.add(childInfo);
            }
        }

        if (ja.has("inquiry_web_url")) {
                ja.getString("inquiry_web_url");
        }
        if (ja.has("kinou_url")) {
                ja.getString("kinou_url");
        }

        // Each element needs text and code, and code becomes topicId. For example,
        // {"text":"Sports","code":"sports"} adds a TopicInfo with topicId "sports".
        firebaseDefaultPushTopic = new ArrayList();
        if (ja.has("firebase_default_push_topic") && ja.get("firebase_default_push_topic") instanceof JSONArray) {
            JSONArray jsonArray = ja.getJSONArray("firebase_default_push_topic");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = jsonArray.getJSONObject(i);
                TopicInfo topicInfo = new TopicInfo();
                job.getString("text");
                topicInfo.topicId = job.getString("code");
                firebaseDefaultPushTopic.add(topicInfo);
            }
        }

        // Parsed the same way as the default topics; extraSettings may replace this list when
        // extra holds its own firebase_push_topic array.
        firebasePushTopic = new ArrayList();
        if (ja.has("firebase_push_topic") && ja.get("firebase_push_topic") instanceof JSONArray) {
            JSONArray jsonArray = ja.getJSONArray("firebase_push_topic");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject io = jsonArray.getJSONObject(i);
                TopicInfo topicInfo = new TopicInfo();
                io.getString("text");
                topicInfo.topicId = io.getString("code");
                firebasePushTopic.add(topicInfo);
            }
        }

        // In addition to text and code, every element must carry media, or the constructor throws.
        firebaseDownTopic = new ArrayList();
        if (ja.has("firebase_down_topic") && ja.get("firebase_down_topic") instanceof JSONArray) {
            JSONArray jsonArray = ja.getJSONArray("firebase_down_topic");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject io = jsonArray.getJSONObject(i);
                TopicInfo topicInfo = new TopicInfo();
                io.getString("text");
                topicInfo.topicId = io.getString("code");
                io.getString("media");
                firebaseDownTopic.add(topicInfo);
            }
        }

        // Every remaining optional URL key is skipped silently when absent.
        if (ja.has("dairiten_api_url")) {
                ja.getString("dairiten_api_url");
        }
        if (ja.has("receipt_check_url")) {
                ja.getString("receipt_check_url");
        }
        if (ja.has("privacy_policy_url")) {
                ja.getString("privacy_policy_url");
        }
        if (ja.has("purchase_info_url")) {
                ja.getString("purchase_info_url");
        }
        if (ja.has("session_check_url")) {
                ja.getString("session_check_url");
        }
        if (ja.has("reg_history_api_url")) {
                ja.getString("reg_history_api_url");
        }
        if (ja.has("get_token_api_url")) {
                ja.getString("get_token_api_url");
        }
        if (ja.has("token_auth_api_url")) {
                ja.getString("token_auth_api_url");
        }
        if (ja.has("code_to_token_url")) {
                ja.getString("code_to_token_url");
        }
        if (ja.has("web_signout_endpoint_url")) {
                ja.getString("web_signout_endpoint_url");
        }
        if (ja.has("web_signin_endpoint_url")) {
                ja.getString("web_signin_endpoint_url");
        }
        if (ja.has("purchase_page_url")) {
                ja.getString("purchase_page_url");
        }

        // Any parse failure here leaves an empty subscription list
        try {
            if (ja.has("iap_subscription_data")) {
                JSONArray jsonArray = ja.getJSONArray("iap_subscription_data");
                // The list is assigned before the loop. If an element fails midway, the catch
                // replaces it with a new empty list. For example, three entries where the second
                // lacks media_code end with zero entries, not one.
                iapSubscriptionData = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // mediaCodes is appended to without being assigned here, so it must already be
                    // a list after new Catalog(0). Otherwise the resulting exception lands in the
                    // catch and empties the whole list.
                    Catalog catalog = new Catalog(0);
                    JSONObject jo = jsonArray.getJSONObject(i);
                    jo.getString("product_id");
                    JSONArray jsonArray1 = jo.getJSONArray("media_code");
                    for (int j = 0; j < jsonArray1.length(); j++) {
                        catalog.mediaCodes.add(jsonArray1.getString(j));
                    }
                    // name is optional, but product_id and media_code are required per entry; a
                    // missing one empties the list via the catch.
                    if (jo.has("name")) {
                            jo.getString("name");
                    }
                    iapSubscriptionData.add(catalog);
                }
            } else {
                iapSubscriptionData = new ArrayList();
            }
        } catch (Exception ex) {
            iapSubscriptionData = new ArrayList();
        }

        // The main settings are fully parsed before this point, so every fallback below can copy a
        // finished value from this instance.
        if (ja.has("extra")) {
            JSONObject job = ja.getJSONObject("extra");
            // The no-argument constructor leaves every field null; each field assigned below is
            // set to either the extra value or this instance's value.
            extraSettings = new AppSettings();

            // Override-or-inherit pattern used for each stored string. For example, extra
            // {"log_url":"L2"} gives extraSettings.logUrl "L2" while every other stored URL copies
            // this instance's value.
            if (job.has("start_url")) {
                extraSettings.startUrl = job.getString("start_url");
            } else {
                extraSettings.startUrl = startUrl;
            }

            if (job.has("agree_url")) {
                extraSettings.agreeUrl = job.getString("agree_url");
            } else {
                extraSettings.agreeUrl = this.agreeUrl;
            }

            if (job.has("auth_url")) {
                extraSettings.authUrl = job.getString("auth_url");
            } else {
                extraSettings.authUrl = authUrl;
            }

            // Keys whose values this class does not keep are read only when present, so none of
            // them is required inside extra.
            if (job.has("attribute_url")) {
                job.getString("attribute_url");
            }

            if (job.has("get_attribute_url")) {
                extraSettings.getAttributeUrl = job.getString("get_attribute_url");
            } else {
                extraSettings.getAttributeUrl = getAttributeUrl;
            }

            if (job.has("scrap_url")) {
                job.getString("scrap_url");
            }

            if (job.has("agree_text_url")) {
                extraSettings.agreeTextUrl = job.getString("agree_text_url");
            } else {
                extraSettings.agreeTextUrl = agreeTextUrl;
            }

            if (job.has("viewable_url")) {
                job.getString("viewable_url");
            }

            if (job.has("viewable_medias_url")) {
                extraSettings.viewableMediasUrl = job.getString("viewable_medias_url");
            } else {
                extraSettings.viewableMediasUrl = viewableMediasUrl;
            }

            if (job.has("content_dl_url")) {
                extraSettings.contentDlUrl = job.getString("content_dl_url");
            } else {
                extraSettings.contentDlUrl = contentDlUrl;
            }

            if (job.has("media_url")) {
                extraSettings.mediaUrl = job.getString("media_url");
            } else {
                extraSettings.mediaUrl = mediaUrl;
            }

            if (job.has("sub_media_url")) {
                extraSettings.subMediaUrl = job.getString("sub_media_url");
            } else {
                extraSettings.subMediaUrl = subMediaUrl;
            }

            if (job.has("bookshelf_url")) {
                job.getString("bookshelf_url");
            }

            if (job.has("backnumber_url")) {
                extraSettings.backnumberUrl = job.getString("backnumber_url");
            } else {
                extraSettings.backnumberUrl = backnumberUrl;
            }

            if (job.has("ad_url")) {
                extraSettings.adUrl = job.getString("ad_url");
            } else {
                extraSettings.adUrl = adUrl;
            }

            if (job.has("word_url")) {
                job.getString("word_url");
            }

            if (job.has("push_token_url")) {
                job.getString("push_token_url");
            }

            if (job.has("search_db_url")) {
                extraSettings.searchDbUrl = job.getString("search_db_url");
            } else {
                extraSettings.searchDbUrl = searchDbUrl;
            }

            if (job.has("headline_link_url")) {
                job.getString("headline_link_url");
            }

            if (job.has("push_type_url")) {
                job.getString("push_type_url");
            }

            if (job.has("logdata_comment_url")) {
                job.getString("logdata_comment_url");
            }

            if (job.has("log_url")) {
                extraSettings.logUrl = job.getString("log_url");
            } else {
                extraSettings.logUrl = logUrl;
            }

            if (job.has("advertise_log_url")) {
                job.getString("advertise_log_url");
            }

            if (job.has("logout_url")) {
                extraSettings.logoutUrl = job.getString("logout_url");
            } else {
                extraSettings.logoutUrl = logoutUrl;
            }

            if (job.has("info_help_url")) {
                job.getString("info_help_url");
            }

            if (job.has("hospitality_url")) {
                job.getString("hospitality_url");
            }

            if (job.has("service_url")) {
                job.getString("service_url");
            }

            if (job.has("service_site_url")) {
                job.getString("service_site_url");
            }

            if (job.has("inquiry_nonmember_url")) {
                job.getString("inquiry_nonmember_url");
            }

            if (job.has("inquiry_member_url")) {
                job.getString("inquiry_member_url");
            }

            if (job.has("user_agent_plus")) {
                extraSettings.userAgentPlus = job.getString("user_agent_plus");
            } else {
                extraSettings.userAgentPlus = userAgentPlus;
            }

            if (job.has("scrap_web_page_url")) {
                extraSettings.scrapWebPageUrl = job.getString("scrap_web_page_url");
            } else {
                extraSettings.scrapWebPageUrl = scrapWebPageUrl;
            }

            if (job.has("login_forgot_url")) {
                extraSettings.loginForgotUrl = job.getString("login_forgot_url");
            } else {
                extraSettings.loginForgotUrl = loginForgotUrl;
            }

            if (job.has("login_regist_url")) {
                job.getString("login_regist_url");
            }

            if (job.has("login_forgot_account_url")) {
                job.getString("login_forgot_account_url");
            }

            if (job.has("login_detail_url")) {
                job.getString("login_detail_url");
            }

            // When both extra and the main settings lack heatmap_log_url, this copies null. The
            // two scrap URLs below inherit null the same way.
            if (job.has("heatmap_log_url")) {
                extraSettings.heatmapLogUrl = job.getString("heatmap_log_url");
            } else {
                extraSettings.heatmapLogUrl = heatmapLogUrl;
            }

            if (job.has("upload_scrap_url")) {
                extraSettings.uploadScrapUrl = job.getString("upload_scrap_url");
            } else {
                extraSettings.uploadScrapUrl = uploadScrapUrl;
            }

            if (job.has("download_scrap_url")) {
                extraSettings.downloadScrapUrl = job.getString("download_scrap_url");
            } else {
                extraSettings.downloadScrapUrl = downloadScrapUrl;
            }

            // Only has is checked, so a non-array sub_baitai_list inside extra throws and aborts
            // the whole constructor, including the main settings already parsed.
            if (job.has("sub_baitai_list")) {
                extraSettings.subBaitaiList = new ArrayList();

                JSONArray jsonArray = job.getJSONArray("sub_baitai_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job1 = jsonArray.getJSONObject(i);
                    TopicEntry topicEntry = new TopicEntry();
                    topicEntry.name = job1.getString("area");
                    JSONArray jsonArray1 = job1.getJSONArray("contents");
                    topicEntry.mediaCodes = new ArrayList();

                    for (int j = 0; j < jsonArray1.length(); j++) {
                        topicEntry.mediaCodes.add(jsonArray1.getString(j));
                    }

                    extraSettings.subBaitaiList.add(topicEntry);
                }
            } else {
                // This assigns the same ArrayList object, not a copy, so adding to or removing
                // from either instance's list is visible through both.
                extraSettings.subBaitaiList = subBaitaiList;
            }

            if (job.has("ask_mail_addr")) {
                job.getString("ask_mail_addr");
            }

            if (job.has("ask_tel_num")) {
                job.getString("ask_tel_num");
            }

            // Unlike the main parse, a regional_list that is present but not an array falls back
            // to this instance's list instead of producing an empty one.
            if (job.has("regional_list") && job.get("regional_list") instanceof JSONArray) {
                extraSettings.regionalList = new ArrayList();

                JSONArray jsonArray = job.getJSONArray("regional_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job1 = jsonArray.getJSONObject(i);
                    Clock childInfo = new Clock(22);
                    job1.getString("code");
                    job1.getString("name");

                    if (job1.has("url")) {
                        job1.getString("url");
                    }

                    extraSettings.regionalList.add(childInfo);
                }
            } else {
                // Shares the main instance's list object, as with subBaitaiList.
                extraSettings.regionalList = regionalList;
            }

            // An array in extra replaces the inherited list entirely; elements are not merged with
            // the main tv_list.
            if (job.has("tv_list") && job.get("tv_list") instanceof JSONArray) {
                extraSettings.tvList = new ArrayList();
                JSONArray jsonArray = job.getJSONArray("tv_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job1 = jsonArray.getJSONObject(i);
                    Clock childInfo = new Clock(22);
                    job1.getString("code");
                    job1.getString("name");
                    extraSettings.tvList.add(childInfo);
                }
            } else {
                extraSettings.tvList = tvList;
            }

            if (job.has("app_top_web_url")) {
                job.getString("app_top_web_url");
            }

            if (job.has("app_top_web2_url")) {
                job.getString("app_top_web2_url");
            }

            if (job.has("faq_url")) {
                job.getString("faq_url");
            }

            if (job.has("voice_url")) {
                job.getString("voice_url");
            }

            if (job.has("sankei_start_api_url")) {
                job.getString("sankei_start_api_url");
            }

            if (job.has("sankei_push_api_url")) {
                job.getString("sankei_push_api_url");
            }

            if (job.has("vast_log_epaper_url")) {
                job.getString("vast_log_epaper_url");
            }

            if (job.has("news_app_pkg")) {
                job.getString("news_app_pkg");
            }

            // As in the main parse, a non-numeric interval is caught and has no effect on either
            // instance.
            if (job.has("region_select_interval_sec")) {
                String s1 = job.getString("region_select_interval_sec");
                try {
                    Integer.valueOf(s1);
                } catch (Exception ex) {
                }
            }

            // An inquiry_service array in extra builds a new list of Clock(21) entries; otherwise
            // the main list object is shared.
            if (job.has("inquiry_service") && job.get("inquiry_service") instanceof JSONArray) {
                extraSettings.inquiryService = new ArrayList();

                JSONArray jsonArray = job.getJSONArray("inquiry_service");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job1 = jsonArray.getJSONObject(i);

                    Clock childInfo = new Clock(21);
                    job1.getString("code");
                    job1.getString("name");
                    extraSettings.inquiryService.add(childInfo);
                }
            } else {
                extraSettings.inquiryService = inquiryService;
            }

            if (job.has("inquiry_web_url")) {
                job.getString("inquiry_web_url");
            }

            if (job.has("kinou_url")) {
                job.getString("kinou_url");
            }

            // Only firebase_push_topic and firebase_down_topic are taken from extra.
            // extraSettings.firebaseDefaultPushTopic is never assigned and stays null.
            if (job.has("firebase_push_topic") && job.get("firebase_push_topic") instanceof JSONArray) {
                extraSettings.firebasePushTopic = new ArrayList();

                JSONArray jsonArray = job.getJSONArray("firebase_push_topic");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject job1 = jsonArray.getJSONObject(i);
                    TopicInfo topicInfo = new TopicInfo();
                    job1.getString("text");
                    topicInfo.topicId = job1.getString("code");
                    extraSettings.firebasePushTopic.add(topicInfo);
                }
            } else {
                extraSettings.firebasePushTopic = firebasePushTopic;
            }

            // Each element of extra's firebase_down_topic must have text, code and media, the same
            // as in the main parse.
            if (job.has("firebase_down_topic") && job.get("firebase_down_topic") instanceof JSONArray) {
                extraSettings.firebaseDownTopic = new ArrayList();

                JSONArray jsonArray = job.getJSONArray("firebase_down_topic");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject job1 = jsonArray.getJSONObject(i);
                    TopicInfo topicInfo = new TopicInfo();
                    job1.getString("text");
                    topicInfo.topicId = job1.getString("code");
                    job1.getString("media");
                    extraSettings.firebaseDownTopic.add(topicInfo);
                }
            } else {
                // Shares the main list object when extra has no firebase_down_topic array.
                extraSettings.firebaseDownTopic = firebaseDownTopic;
            }
        }
    }

    /**
     * Leaves every field declared in this class null. The string constructor relies on this when
     * building extraSettings and then fills it field by field.
     */
    public AppSettings() {
    }
}
