package app.settings;

/**
 * One FCM topic of the setting document ("code").
 */
public final class TopicInfo {
    public String topicId;
}
