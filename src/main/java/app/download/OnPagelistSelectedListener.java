package app.download;

/**
 * ページ一覧(PageListView)の選択を受け取る画面が実装します。
 */
public interface OnPagelistSelectedListener {
}
