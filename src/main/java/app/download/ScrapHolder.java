package app.download;

import java.util.ArrayList;

/**
 * 画面遷移で戻り先とする Intent を積んでおくスタックです。
 * 最後に積まれた Intent が finish 時に取り出されて起動されます。
 */
public final class ScrapHolder {

    public static ArrayList intents = new ArrayList();
}
