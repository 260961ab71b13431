package app.support;

/**
 * ViewerActionDialog の (int, Entry[]) コンストラクタが受け取る項目です。
 */
public class Entry {
}
